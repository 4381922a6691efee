/*
 * Shows the signed-in user's name and email and wires four buttons. onCreateView inflates the
 * layout and applies a custom font; onViewCreated then reads the user from the shared application
 * state, fills the text views and attaches the handlers. Edit and sign-out both open Account and
 * finish the host activity, while About and Help hand web addresses to an app that views them.
 */
package com.ellarex.ellarex2;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.Account;
import com.ellarex.ellarex2.model.ApplicationState;
import com.ellarex.ellarex2.model.User;
import com.wilinktech.utils.AndroidUtils;

/**
 * Fragment which shows the signed-in user with controls to edit the account, sign out, and open the about and help pages.
 */

public class SettingFragment extends Fragment {
    private Button editPersonalInfo, signOut, aboutApp, help;
    private ApplicationState appState;
    private View view;
    private TextView name, email;

    /**
     * Looks each button up again by id in the given view, so it must run after the layout is
     * inflated.
     */
    private void initClickListeners(View view) {
        view.findViewById(R.id.btnEditPersonalInfo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getActivity(), Account.class);
                Bundle b = new Bundle();
                // The EDIT_ACCOUNT type is what separates this launch from the sign-out one, which
                // starts Account with no extras.
                b.putString("TYPE", "EDIT_ACCOUNT");
                in1.putExtras(b);
                startActivity(in1);
                // Finishing the host removes it from the back stack, so Back from Account does not
                // return to it.
                getActivity().finish();

            }
        });
        view.findViewById(R.id.btnSignOut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user is replaced with a blank one before persisting, so the cleared user,
                // not the old one, is what gets saved.
                MyApplication.getApplicationState().setUser(new User());
                MyApplication.persistApplicationState();

                Intent in1 = new Intent(getActivity().getBaseContext(), Account.class);
                getActivity().startActivity(in1);
                getActivity().finish();

            }
        });
        view.findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/About-Us/");
                // ACTION_VIEW lets the system pick an app, usually a browser, to open the address.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
        view.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/faq/wireless-products");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_tools, container, false);
        AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appState = MyApplication.getApplicationState();
        editPersonalInfo = (Button) view.findViewById(R.id.btnEditPersonalInfo);
        signOut = (Button) view.findViewById(R.id.btnSignOut);
        aboutApp = (Button) view.findViewById(R.id.btnAbout);
        help = (Button) view.findViewById(R.id.btnHelp);
        name = (TextView) view.findViewById(R.id.signedInName);
        email = (TextView) view.findViewById(R.id.signedInEmail);

        // A null first or last name shows as the word null, since string concatenation renders
        // nulls that way.
        name.setText(appState.getUser().firstName + " " + appState.getUser().lastName);
        email.setText(appState.getUser().email);

        initClickListeners(view);

    }

}
