/*
 * Shows a dialog with a countdown and three buttons for starting an engine. It Started and Back
 * just dismiss; Try Again calls startEngine, which notifies the registered listener and dismisses.
 * A Handler-driven runnable ticks the countdown each second and, past zero, turns Try Again green,
 * enables it and shows a key icon, the reverse of startEngineUISet.
 */
package com.ellarex.ellarex2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

/**
* dialog fragment to control start of engine.
*/

public class StartEngineDialogFragment extends DialogFragment {

    private Button btnItStarted, btnTryAgain, btnBack;
    private View view;
    /**
     * Set in onCreateView; the runnable and click handlers dereference it, so none may run
     * earlier.
     */
    private StartEngineDialogFragment itself;
    private startEngineListener startEngineListener;
    private TextView countDownTxt;
    private int countDown;
    private Handler handler;

    Runnable coutDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the fragment is detached.
            if (itself.getActivity() == null)
                return;
            if (countDown >= 0) {
                // Post-decrement shows the current value first: starting at 3 the display reads
                // 003, 002, 001, 000, and the next tick finds -1 and takes the else branch.
                setCountDownUI(countDown--);
                handler.postDelayed(this, 1000);
            } else {
                btnTryAgain.setBackgroundResource(R.drawable.button_tryagain_green_width);
                btnTryAgain.setEnabled(true);
                countDownTxt.setBackgroundResource(R.drawable.key_icon);
                countDownTxt.setText("");
            }
        }
    };

    private void setCountDownUI(int countDown) {
        // Zero-pads to three digits, so 7 becomes 007; Locale.US keeps the digits ASCII.
        String countDownString = String.format(Locale.US, "%03d", countDown);
        countDownTxt.setText(countDownString);
    }

    private void startEngineUISet() {
        countDownTxt.setBackgroundResource(0);
        btnTryAgain.setEnabled(false);
        btnTryAgain.setBackgroundResource(R.drawable.button_tryagain_gray_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(350, 600);

        view = inflater.inflate(R.layout.dialogfrag_engine_start, container, false);
        itself = this;
        btnItStarted = (Button) view.findViewById(R.id.btnItStarted);
        btnItStarted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itself.dismiss();
            }
        });


        btnTryAgain = (Button) view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startEngine();
            }
        });

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itself.dismiss();
            }
        });
        countDownTxt = (TextView) view.findViewById(R.id.txtStartCountDown);
        // The Handler binds to the UI thread running onCreateView, so posted ticks may touch
        // views.
        handler = new Handler();
        return view;
    }

    public void setStartEngineListener(StartEngineDialogFragment.startEngineListener startEngineListener) {
        this.startEngineListener = startEngineListener;
    }


    public void startEngine() {
        // setStartEngineListener must be called first, as the listener is used without a null
        // check.
        startEngineListener.onPressStarEngineButton();
        dismissAllowingStateLoss();
    }

    public interface startEngineListener {
        void onPressStarEngineButton();
    }
}
