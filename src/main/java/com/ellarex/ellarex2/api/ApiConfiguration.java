/*
 * Builds one Retrofit instance on first use, with a Gson converter that parses Date fields through
 * DateDeserializer. It hands out one cached proxy per API interface created from that instance.
 * Each getter calls createRetrofit first, so the getters can be called in any order.
 */
package com.ellarex.ellarex2.api;

import com.ellarex.ellarex2.util.DateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// A single configured retrofit. Every api uses this configured retrofit.
public class ApiConfiguration {

    /**
     * Public and not final, but it is read only when the Retrofit is first built. A later change
     * has no effect on the instance or the cached APIs.
     */
    public static String BASE_URL = "https://api-host.example";

    // The shared, lazily configured retrofit instance
    private static Retrofit retrofit;
    private static UserApi userApi;
    private static ChargerApi chargerApi;
    private static MonitorApi monitorApi;

    private static void createRetrofit() {
        // The null check makes the Gson and Retrofit setup run once; later calls return at once.
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .setPrettyPrinting()
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
    }

    public static ChargerApi getConfiguredChargerApi() {
        createRetrofit();
        if (chargerApi == null) {
            chargerApi = retrofit.create(ChargerApi.class);
        }
        return chargerApi;
    }

    public static MonitorApi getConfiguredMonitorApi() {
        createRetrofit();
        if (monitorApi == null) {
            monitorApi = retrofit.create(MonitorApi.class);
        }
        return monitorApi;
    }

    public static UserApi getConfiguredUserApi() {
        createRetrofit();
        if (userApi == null) {
            userApi = retrofit.create(UserApi.class);
        }
        return userApi;
    }
}
