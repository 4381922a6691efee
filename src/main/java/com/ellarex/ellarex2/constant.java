/*
 * Holds the server host, port and a connect code.
 */
package com.ellarex.ellarex2;

public class constant {

    public static String SERVER_ADDRESS = "www.power-service.example";
    public static int SERVER_PORT = 1883;

    public static final int CONNECT = 10;
}
