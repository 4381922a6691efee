package com.ellarex.ellarex2.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ellarex.ellarex2.R;

/**
 * Base for activities that show one fragment at a time in activity_base's container.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the fragment in place of the current one. With addToBackStack, Back brings the
     * current one back.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
