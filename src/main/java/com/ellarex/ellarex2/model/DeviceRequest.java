package com.ellarex.ellarex2.model;

/**
 * Body of a request that adds a device to the account that the token belongs to.
 */
public class DeviceRequest {
    public String token;
    public long deviceId;
    public String name;
}
