package com.ellarex.ellarex2.model;

/**
 * A charger of the user's account. Callers tell the kinds apart by class.
 */
public class Charger extends Device {
}
