/*
 * Login screen fragment. It checks the email format and non-empty fields, posts the credentials
 * through the shared user API, and on success merges the returned user into application state,
 * persists it and replaces the host activity with MainActivity. It also opens the registration
 * fragment, a password reset dialog for the entered email, and the privacy policy in a browser.
 * Views are looked up in onViewCreated before the listeners are attached, because every handler
 * reads loginEmail, loginPassword and errorMsg. Validation and server errors are shown in
 * errorMsg.
 */
package com.ellarex.ellarex2.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarex.ellarex2.MyApplication;
import com.ellarex.ellarex2.R;
import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.User;
import com.wilinktech.utils.AndroidUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticateAccount extends BaseFragment {

    private static final String TAG = "Authenticate Account";

    /**
     * Holds the most recent reset dialog; showResetPasswordDialog builds a new one on each
     * forgot-password click.
     */
    AlertDialog resetPassword;
    TextView errorMsg;
    EditText loginEmail, loginPassword;
    /**
     * Root view inflated in onCreateView; the listeners are attached through the view passed to
     * onViewCreated instead.
     */
    View view;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        // Applies the bundled font file to the inflated view tree before it is returned.
        AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

        return view;
    }

    /**
     * Initialize clickListeners
     */
    private void initClickListeners(View view) {

        //When a user wants to register a new account, proceed to create account fragment
        view.findViewById(R.id.registerNewAcct).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { getBaseActivity().replaceFragment(CreateAccount.newInstance(), true); }
        });

        //When a user wants to request for a password, when it is forgotten
        view.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A reset needs only a well-formed email, so the password field is not checked
                // here. A malformed email shows its message in errorMsg and no dialog opens.
                if(isEmailValid()) {
                    showResetPasswordDialog();
                }

            }
        });

        //When a user wants to view the privacy statement
        view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String uri = "http://www.vendor-site.example/app-privacy-policy";

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // ACTION_VIEW with an http URI hands the page to whichever app handles web links.
                startActivity(i);

            }
        });

        //Do authentication when user clicks the login/sign-in button
        view.findViewById(R.id.loginSignIn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clears the last error first so an old message does not stay next to a new
                // result.
                errorMsg.setText("");
                // Checks run in order and stop at the first failure, so only one message shows:
                // email format, then empty email, then empty password. Example: an empty email
                // fails the format check and shows the format message, not the empty-email one.
                if(isEmailValid()) {
                    if(requiredFields()) {

                        // The dialog stays up until one of the callbacks hides it.
                        showProgress("Authenticating user.", "Please wait while we log you into your account.");

                        String email = loginEmail.getText().toString();
                        String password = loginPassword.getText().toString();

                        // enqueue sends the request off the main thread, and Retrofit on Android
                        // delivers the callbacks on the main thread, so views can be changed
                        // inside them.
                        Call<User> call = ApiConfiguration.getConfiguredUserApi().login(email, password);

                        call.enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                // Nothing to show once the user has left this screen.
                                if(getActivity() == null) {
                                    return;
                                }
                                if(response.isSuccessful()) {

                                    hideProgress();
                                    Log.i(TAG, "Response Message: " + response.message());
                                    Log.i(TAG, "Code:" + response.code());
                                    Log.i(TAG, "Id: " + response.body().channelId);
                                    Log.i(TAG, "First Name:" + response.body().firstName);
                                    Log.i(TAG, "Last Name:" + response.body().lastName);
                                    Log.i(TAG, "Email:" + response.body().email);
                                    Log.i(TAG, "channelId: " + response.body().channelId);

                                    // The server's user is merged into the stored one and saved at
                                    // once, so the stored user survives a restart; Splash reads it
                                    // at start-up.
                                    MyApplication.getApplicationState().getUser().update(response.body());
                                    MyApplication.persistApplicationState();


                                    //Create an intent to navigate to the main activity
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    getBaseActivity().startActivity(intent);
                                    // Finishing the host activity keeps back from MainActivity
                                    // from returning to the login screen.
                                    getBaseActivity().finish();
                                }
                                else {
                                    hideProgress();
                                    Log.i(TAG, "Response Message: " + response.message());
                                    Log.i(TAG, "Code:" + response.code());
                                    // Example: a 401 with message Unauthorized shows "Oops, we
                                    // have a 401:Unauthorized".
                                    String errorText = "Oops, we have a " + response.code() + ":" + response.message();
                                    errorMsg.setText(errorText);

                                }
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                // hideProgress itself skips the dialog when no activity is
                                // attached, so this call needs no check of its own.
                                hideProgress();
                                Log.i(TAG, "onFailure: " + t.getCause());
                                errorMsg.setText("Unexpected error, please try again.");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Create an instance of this fragment
     * @return a new instance of this fragment
     */
    public static AuthenticateAccount newInstance() {
        // An empty argument bundle makes isBackStack read false for this fragment.
        Bundle args = new Bundle();
        AuthenticateAccount myFragment = new AuthenticateAccount();
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Alert Dialog for resetting a password. When a user confirms, a password reset is requested for the
     * entered email; upon a user pressing "cancel", nothing happens.
     */
    private void showResetPasswordDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getBaseActivity());
        // The entered email is put into the message string, so the user sees which address the
        // reset is requested for.
        String message = String.format(getResources().getString(R.string.reset_pwd_dialog_msg), loginEmail.getText().toString());
        builder.setTitle(R.string.reset_pwd_dialog_title)
            .setMessage(message);

        //When a person wants to proceed
        builder.setPositiveButton(R.string.btn_reset_password, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                errorMsg.setText("");
                showProgress("Reseting password","Please ...");
                // The email is read again when the button is pressed, not when the dialog was
                // built.
                Call<ResponseBody> call = ApiConfiguration.getConfiguredUserApi().reset(loginEmail.getText().toString());

                Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Skips all UI work when the fragment is no longer attached; the progress
                        // dialog is left as it was.
                        if(getActivity() == null) {
                            return;
                        }
                        hideProgress();
                        // Only status 200 counts as success; any other code, including other 2xx
                        // codes, shows the error toast with that code.
                        if(response.code() == 200) {
                            Log.i(TAG, "Reset password successful");
                            Toast.makeText(getContext(), R.string.reset_pwd_confirm, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getContext(), "Error processing your request, code: " + response.code(), Toast.LENGTH_LONG).show();
                            Log.i(TAG, "Reset password error: " + response.code() +  response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure hides the progress dialog, logs and tells the user.
                        hideProgress();
                        Log.i(TAG, "Reset password error, cancelled operation");
                        errorMsg.setText("Unexpected error, please try again.");
                    }
                };

                call.enqueue(callback);

            }
        });

        //If a user does not want to do anything, the dialog box disappears.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Do nothing
            }
        });

        // A new dialog is built on every call; this field keeps only the latest one.
        resetPassword = builder.create();

        resetPassword.show();
    }

    /**
     * Check if an email is of a valid format
     *
     * @return True if email is valid.
     */
    public boolean isEmailValid() {

        // matches() needs the whole text to fit the pattern, so an empty field or surrounding
        // spaces fail.
        if(!Patterns.EMAIL_ADDRESS.matcher(loginEmail.getText().toString()).matches()) {
            errorMsg.setText("Please enter a valid email address.");
            return false;
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound before initClickListeners so that every handler finds these fields set.
        loginEmail = (EditText) view.findViewById(R.id.loginEmail);
        loginPassword =  (EditText) view.findViewById(R.id.loginPassword);
        errorMsg = (TextView) view.findViewById(R.id.loginError);

        initClickListeners(view);
    }

    /**
     *Checks if email and password fields have something on them.
     * @return true if both fields are non-empty
     */
    public boolean requiredFields() {
        // On the login path isEmailValid runs first, so an empty email has already been rejected
        // there with the format message.
        if(loginEmail.getText().toString() == null || loginEmail.getText().toString().length() < 1) {
            errorMsg.setText("Please enter an email address.");
            return false;
        }
        else if(loginPassword.getText().toString() == null || loginPassword.getText().length() < 1) {
            errorMsg.setText("Please enter a password.");
            return false;
        }

        return true;
    }
}
