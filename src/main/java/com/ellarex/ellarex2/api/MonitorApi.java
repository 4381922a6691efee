package com.ellarex.ellarex2.api;

import com.ellarex.ellarex2.model.Device;
import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The battery monitors of an account. Every call answers the whole account.
 */
public interface MonitorApi {

    @POST("monitors")
    Call<User> addMonitor(@Body DeviceRequest device);

    @DELETE("monitors/{id}")
    Call<User> removeMonitor(@Header("Authorization") String token, @Path("id") long deviceId);

    /**
     * Saves the monitor's name and battery type; the body's deviceId names the monitor.
     */
    @PUT("monitors")
    Call<User> updateMonitor(@Header("Authorization") String token, @Body Device monitor);
}
