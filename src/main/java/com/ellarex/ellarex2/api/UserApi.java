package com.ellarex.ellarex2.api;

import com.ellarex.ellarex2.model.User;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Accounts. Every call that succeeds answers the account as a User (with its token); calls for a
 * signed-in user carry its token in the Authorization header.
 */
public interface UserApi {

    @FormUrlEncoded
    @POST("users/login")
    Call<User> login(@Field("email") String email, @Field("password") String password);

    @POST("users")
    Call<User> signup(@Body User user);

    @GET("users/me")
    Call<User> authenticate(@Header("Authorization") String token);

    /**
     * Asks the server to send a password reset to the e-mail address.
     */
    @FormUrlEncoded
    @POST("users/password")
    Call<ResponseBody> reset(@Field("email") String email);

    /**
     * Saves the names and e-mail of the account that the token belongs to.
     */
    @PUT("users/me")
    Call<User> update(@Header("Authorization") String token, @Body User user);
}
