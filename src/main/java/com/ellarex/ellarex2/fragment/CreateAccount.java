/*
 * Registration screen fragment. It checks the email format, that the two passwords match and that
 * both names are filled in, then sends a new User through the shared user API. On success it
 * merges the returned user into application state, persists it, shows a toast and replaces the
 * host activity with MainActivity. A server error or network failure shows a message in errorMsg.
 * It also opens the privacy statement and terms of use in a browser.
 */
package com.ellarex.ellarex2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccount extends BaseFragment {

    private static final String TAG = "Create Account";

    EditText email, fName, lName, password, passwordConfirm;
    TextView errorMsg;
    View view; //The inflated layout of this fragment

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_acct, container, false);
        AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

        return view;
    }

    /**
     * Initialize clickListeners for buttons
     */
    private void initClickListeners(View view) {

        //Create a new account button
        view.findViewById(R.id.createAcctJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Clears the last error so only the message from this attempt shows.
                errorMsg.setText("");

                // Checks stop at the first failure, in this order: email format, matching
                // passwords, then first and last name. Example: a bad email with mismatched
                // passwords shows only the email message.
                if(isEmailValid()) {
                    // equals on two empty strings is true, so two empty password fields pass this
                    // check.
                    if(passwordsMatch()) {
                        if(requiredFields()) {

                            showProgress("Creating account", "Please wait while we create your account");
                            // The request body is filled straight from the form; the password and
                            // its confirmation are both sent as entered.
                            User user = new User();
                            user.email = email.getText().toString();
                            user.firstName = fName.getText().toString();
                            user.lastName = lName.getText().toString();
                            user.password = password.getText().toString();
                            user.passwordConfirmation = passwordConfirm.getText().toString();

                            Call<User> call = ApiConfiguration.getConfiguredUserApi().signup(user);
                            // call.request() builds the HTTP request without sending it, so its
                            // URL can be logged before enqueue.
                            Log.i(TAG, call.request().url().toString());

                            call.enqueue(new Callback<User>() {
                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {
                                    // Nothing to show once the user has left this screen.
                                    if(getActivity() == null) {
                                        return;
                                    }
                                    if(response.isSuccessful()) {

                                        Log.i(TAG, "Response Message: " + response.message());
                                        Log.i(TAG, "Code:" + response.code());
                                        Log.i(TAG, "Id: " + response.body().channelId);
                                        Log.i(TAG, "First Name:" + response.body().firstName);
                                        Log.i(TAG, "Last Name:" + response.body().lastName);
                                        Log.i(TAG, "Email:" + response.body().email);

                                        // The server's user is merged into the stored one and
                                        // saved at once, so it survives a restart and Splash finds
                                        // it at start-up.
                                        MyApplication.getApplicationState().getUser().update(response.body());
                                        MyApplication.persistApplicationState();

                                        // The dialog is hidden after state is saved and before the
                                        // activity finishes, so no dialog outlives the screen on
                                        // success.
                                        hideProgress();
                                        Toast.makeText(getContext(), "Account successfully created.", Toast.LENGTH_LONG).show();

                                        //Create an intent and navigate to Main Activity
                                        Intent intent = new Intent(getContext(), MainActivity.class);
                                        getBaseActivity().startActivity(intent);
                                        // Finishing the host activity keeps back from MainActivity
                                        // from returning to registration.
                                        getBaseActivity().finish();
                                    }
                                    else {
                                        hideProgress();
                                        Log.i(TAG, "Response Message: " + response.message());
                                        Log.i(TAG, "Code:" + response.code());
                                        // Example: a 422 with message Unprocessable Entity shows
                                        // "Oops, we have a 422:Unprocessable Entity".
                                        String errorText = "Oops, we have a " + response.code() + ":" + response.message();
                                        errorMsg.setText(errorText);

                                    }
                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    // hideProgress skips the dialog when no activity is attached,
                                    // so it is called here without a check.
                                    hideProgress();
                                    Log.i(TAG, "onFailure: " + t.getCause());
                                    errorMsg.setText("Unexpected error, please try again.");
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Create an instance of this fragment
     * @return an instance of this fragment
     */
    public static CreateAccount newInstance() {
        // An empty argument bundle makes isBackStack read false for this fragment.
        Bundle args = new Bundle();
        CreateAccount myFragment = new CreateAccount();
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Check if an email is of a valid format
     * @return True if valid format of email is valid.
     */
    public boolean isEmailValid() {

        // matches() needs the whole text to fit the pattern, so an empty field or surrounding
        // spaces fail.
        if(!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            errorMsg.setText("Please enter a valid email address format");
            return false;
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached before the fields are bound, which works because the join handler
        // reads the fields only when clicked, after this method has returned.
        initClickListeners(view);

        // The fields are bound here, after the join listener, and before any click can reach it.
        email = (EditText) view.findViewById(R.id.createAcctEmail);
        fName = (EditText) view.findViewById(R.id.createAcctFirstName);
        lName = (EditText) view.findViewById(R.id.createAcctLastName);
        password = (EditText) view.findViewById(R.id.createAcctPassword);
        passwordConfirm = (EditText) view.findViewById(R.id.createAcctPasswordConfirm);
        errorMsg = (TextView) view.findViewById(R.id.createAcctError);


        //When user wants to view the Privacy statement
        view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // ACTION_VIEW with an http URI hands the page to whichever app handles web links.
                String uri = "http://www.vendor-site.example/privacy-statement";

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(i);
            }
        });

        //When user presses Terms of Service
        view.findViewById(R.id.tos).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String uri = "http://www.vendor-site.example/terms-of-use";

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(i);
            }
        });
    }

    /**
     * Determine if two password fields match
     * @return True if passwords match.
     */
    public boolean passwordsMatch() {
        // An exact string comparison, so case and trailing spaces count; "abc" and "abc " do not
        // match.
        if(!password.getText().toString().equals(passwordConfirm.getText().toString())) {
            errorMsg.setText("Passwords do not match");
            return false;
        }

        return true;
    }

    /**
     * Determine if the user has entered first and last names
     * @return True if both of these fields are non-empty
     */
    public boolean requiredFields() {
        // Only a length of zero fails; a name of spaces passes, because length counts the spaces.
        if(fName.getText().toString() == null || fName.getText().length() < 1) {
            errorMsg.setText("Please enter a first name");
            return false;
        }
        else if(lName.getText().toString() == null || lName.getText().length() < 1) {
            errorMsg.setText("Please enter a last name");
            return false;
        }

        return true;
    }
}
