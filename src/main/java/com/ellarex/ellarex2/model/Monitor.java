package com.ellarex.ellarex2.model;

/**
 * A battery monitor of the user's account. Callers tell the kinds apart by class.
 */
public class Monitor extends Device {
}
