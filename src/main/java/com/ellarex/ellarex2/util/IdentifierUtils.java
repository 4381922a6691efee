package com.ellarex.ellarex2.util;

import java.util.Locale;

/**
 * Device and user ids are numbers on the server and 12 hex digits (a MAC) on the devices and topics.
 */
public class IdentifierUtils {

    /**
     * @return id as 12 upper-case hex digits, e.g. 0x5CCF7F0A1B2CL -> "5CCF7F0A1B2C".
     */
    public static String identifierForLong(long id) {
        return String.format(Locale.US, "%012X", id);
    }

    /**
     * @return the number that the hex digits name, either case.
     */
    public static long longForIdentifier(String identifier) {
        return Long.parseLong(identifier, 16);
    }
}
