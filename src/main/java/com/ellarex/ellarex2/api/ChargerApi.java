package com.ellarex.ellarex2.api;

import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The chargers of an account. Adding and removing answer the whole account.
 */
public interface ChargerApi {

    @POST("chargers")
    Call<User> addCharger(@Body DeviceRequest device);

    @DELETE("chargers/{id}")
    Call<User> removeCharger(@Header("Authorization") String token, @Path("id") long deviceId);

    /**
     * Has the server pass a command to the charger, e.g. "engine_start" on (true) for 120 seconds.
     */
    @FormUrlEncoded
    @POST("chargers/{id}/commands")
    Call<ResponseBody> sendCommand(@Header("Authorization") String token, @Path("id") long deviceId,
                                   @Field("command") String command, @Field("on") boolean on,
                                   @Field("seconds") int seconds);
}
