/*
 * Edits the signed-in user's names and e-mail. onViewCreated fills the fields from the user in
 * MyApplication's state and wires Save to save(), which sends the edited values with the stored
 * token through UserApi.update. On success the server's answer is copied into the stored user and
 * persisted, and MainActivity replaces the hosting activity. On an HTTP error or a failed call,
 * the form stays and the reason appears in errorMsg.
 */
package com.ellarex.ellarex2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * Shows the stored user's first name, last name and e-mail. Save sends them to the server; its
 * answer becomes the stored user, and the main screen opens again.
 */
public class EditAccount extends BaseFragment {

    EditText email, fName, lName;
    TextView errorMsg;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
        AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

        return view;
    }

    /**
     * The Bundle stays empty; nothing in this class reads its arguments.
     */
    public static EditAccount newInstance() {
        Bundle args = new Bundle();
        EditAccount myFragment = new EditAccount();
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fName = (EditText) view.findViewById(R.id.editAcctFirstName);
        lName = (EditText) view.findViewById(R.id.editAcctLastName);
        email = (EditText) view.findViewById(R.id.editAcctEmail);
        errorMsg = (TextView) view.findViewById(R.id.editAcctError);

        // getApplicationState never returns null and ApplicationState starts with a User, so this
        // reference exists even when signed out, though its token is then null.
        User user = MyApplication.getApplicationState().getUser();
        fName.setText(user.firstName);
        lName.setText(user.lastName);
        email.setText(user.email);

        view.findViewById(R.id.editAcctSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                save();
            }
        });
    }

    private void save() {
        // Clears the message from an earlier attempt before the new request starts.
        errorMsg.setText("");
        showProgress("Saving account", "Please wait while we save your account");

        // A fresh User carries only the three edited fields; the others keep User's defaults, and
        // the token travels in the Authorization header instead.
        User changes = new User();
        changes.firstName = fName.getText().toString();
        changes.lastName = lName.getText().toString();
        changes.email = email.getText().toString();

        ApiConfiguration.getConfiguredUserApi().update(MyApplication.getApplicationState().getUser().token, changes)
                .enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Closed first so that both the success branch and the error branch leave no
                // progress dialog behind.
                hideProgress();
                if (response.isSuccessful()) {
                    // Copies into the existing User rather than replacing it, so listeners
                    // subscribed to that instance are told; password fields are not touched.
                    MyApplication.getApplicationState().getUser().update(response.body());
                    // Writes the updated state to SharedPreferences so the change survives a
                    // restart of the app.
                    MyApplication.persistApplicationState();

                    Toast.makeText(getContext(), "Account successfully updated.", Toast.LENGTH_LONG).show();
                    // The main screen starts anew and finish() removes the current activity, so
                    // Back does not return to this form.
                    getBaseActivity().startActivity(new Intent(getContext(), MainActivity.class));
                    getBaseActivity().finish();
                }
                else {
                    // For example, a 401 answer reads "Oops, we have a 401:Unauthorized".
                    errorMsg.setText("Oops, we have a " + response.code() + ":" + response.message());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Reached when no HTTP answer could be obtained or read, for example with no
                // network; nothing stored is changed.
                hideProgress();
                errorMsg.setText("Unexpected error, please try again.");
            }
        });
    }
}
