/*
 * Shows the splash layout for two seconds, then opens the main screen when a stored user with a
 * token exists, and the account screen otherwise. With a token, it also re-authenticates in the
 * background; on success it merges the returned user into the application state and persists it.
 * The timer does not wait for that call, so the main screen may open before the call returns.
 */
package com.ellarex.ellarex2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ellarex.ellarex2.MyApplication;
import com.ellarex.ellarex2.R;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.api.UserApi;
import com.ellarex.ellarex2.model.ApplicationState;
import com.ellarex.ellarex2.model.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before the chosen screen opens.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000; //set the timer to 2sec
    private UserApi userApi;
    private Intent mainIntent;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);


        ApplicationState applicationState = MyApplication.getApplicationState();
        // Both the user and its token must be present; a stored user without a token goes to the
        // account screen.
        if(applicationState.getUser() != null && applicationState.getUser().token != null) {
            mainIntent = new Intent(Splash.this, MainActivity.class);

            userApi = ApiConfiguration.getConfiguredUserApi();
            userApi.authenticate(applicationState.getUser().token).enqueue(new Callback<User>() {

                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if(response.isSuccessful()) {
                        // Only a successful response changes stored state; an error status or a
                        // network failure leaves the saved user as it was.
                        MyApplication.getApplicationState().getUser().update(response.body());
                        MyApplication.persistApplicationState();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Log.i("ContentValues", "onFailure: " + t.getCause());
                }
            });
        }
        else {
            mainIntent = new Intent(Splash.this, Account.class);
        }

        handler.postDelayed (new Runnable(){
            public void run() {
                startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return to it.
                finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * A splash screen left before its delay opens nothing.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
