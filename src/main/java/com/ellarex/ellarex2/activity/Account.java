/*
 * Chooses the first account screen from the launching intent. Extras open the account editor when
 * TYPE is EDIT_ACCOUNT; no extras open the login screen.
 */
package com.ellarex.ellarex2.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ellarex.ellarex2.R;
import com.ellarex.ellarex2.fragment.AuthenticateAccount;
import com.ellarex.ellarex2.fragment.EditAccount;

public class Account extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_base);

        //If extras is not null, then determine the type.
        if(extras != null) {
            // Only the value EDIT_ACCOUNT is matched; extras carrying another TYPE leave the
            // layout with no fragment.
            if(extras.getString("TYPE").equals("EDIT_ACCOUNT")) {
                replaceFragment(EditAccount.newInstance(), false);
            }
        } else {
            //No type, display login.
            replaceFragment(AuthenticateAccount.newInstance(), false);
        }
    }
}
