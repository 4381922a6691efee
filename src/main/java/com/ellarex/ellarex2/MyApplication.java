package com.ellarex.ellarex2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellarex.ellarex2.model.ApplicationState;
import com.google.gson.Gson;

/**
 * Holds the ApplicationState (the signed-in user) for every screen. It is kept as JSON in
 * SharedPreferences, so it survives a restart of the app.
 */
public class MyApplication extends Application {

    private static final String PREFERENCES = "application_state";
    private static final String KEY_STATE = "state";

    private static MyApplication instance;
    private static ApplicationState applicationState;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new process starts from what was stored.
        applicationState = null;
    }

    /**
     * @return the state, read from storage on first use; a new one when nothing is stored.
     */
    public static ApplicationState getApplicationState() {
        if (applicationState == null) {
            String json = preferences().getString(KEY_STATE, null);
            applicationState = json == null ? null : new Gson().fromJson(json, ApplicationState.class);
            if (applicationState == null) {
                applicationState = new ApplicationState();
            }
        }
        return applicationState;
    }

    /**
     * Stores the current state.
     */
    public static void persistApplicationState() {
        preferences().edit().putString(KEY_STATE, new Gson().toJson(getApplicationState())).apply();
    }

    private static SharedPreferences preferences() {
        return instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
