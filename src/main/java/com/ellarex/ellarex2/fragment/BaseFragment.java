package com.ellarex.ellarex2.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.ellarex.ellarex2.activity.BaseActivity;

/**
 * Base for fragments hosted in a BaseActivity, with shared progress dialog and back-stack helpers.
 */
public class BaseFragment extends Fragment {

    public static final String ADD_TO_BACK_STACK = "add_to_back_stack";

    public ProgressDialog progressDialog;

    /**
     * The cast throws ClassCastException if the host is not a BaseActivity. Before attach,
     * getActivity() is null and so is the result.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * @return The fragment tag, the simple name of the fragment class.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /**
     * Hide the currently displayed progress dialog
     */
    public void hideProgress() {
        // dismiss() releases the dialog's window, which a finished activity would leak; the object
        // is kept, so showProgress can reuse it. Without an activity the dialog is left alone:
        // dismissing one whose activity is destroyed throws.
        if (progressDialog != null && getActivity() != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * @return The flag indicating if the current fragment should be added to the activity back stack.
     */
    public boolean isBackStack() {
        // False when there are no arguments or the key is absent.
        return getArguments() != null ? getArguments().getBoolean(ADD_TO_BACK_STACK, false) : false;
    }

    /**
     * Back press hook for subclasses.
     *
     * @return false by default.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Does nothing when the host has no support action bar.
     */
    public void setBackStackEnabled(boolean isEnable) {
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isEnable);
            actionBar.setHomeButtonEnabled(isEnable);
            actionBar.setDefaultDisplayHomeAsUpEnabled(isEnable);
        }
    }

    /**
     * Show a progress dialog with a title and a message.
     * The dialog is created once and reused afterwards.
     */
    public void showProgress(String title, String message) {
        // Created lazily against the current host activity, then retitled and shown again on each
        // call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getBaseActivity());
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
