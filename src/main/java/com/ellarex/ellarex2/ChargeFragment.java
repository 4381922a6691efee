/*
 * Drives a charger control screen whose four sub-panels each start or stop one function: charge,
 * boost, power supply or engine start. createSubContentView inflates the four panels once, and
 * showSubContentView swaps the chosen one into a container. Status pushed from outside arrives
 * through the public setters. They post work to the UI thread, where setChargerStatusUI and the
 * set…StartUI helpers update buttons, texts and the started flags. User presses read those flags
 * to decide between a start call and a stop call on subChargeListener. Engine start can also send
 * the command over the charger API when the listener declines it.
 */
package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellarex.ellarex2.api.ApiConfiguration;
import com.wilinktech.utils.AndroidUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the charge screen: four top buttons choose one of four sub-panels, which are swapped into
 * R.id.subcontentView. Charger status pushed from outside is mirrored into the panels, and user
 * presses are forwarded to subChargeListener.
 */
public class ChargeFragment extends Fragment {
    /**
     * Root layout from onCreateView; the top buttons and the panel container are looked up inside
     * it.
     */
    private View view;
    /**
     * Created in onCreateView, so it is bound to the thread that builds the view; setBoostCoolDown
     * posts to it.
     */
    private Handler handler;

    private Button subChargeButton;
    private Button subBoostButton;
    private Button subMemButton;
    private Button subEngineStartButton;

    /**
     * Shows the connected name, and its left and right compound drawables act as back or
     * disconnect zones (see onTopDisconnectTouch).
     */
    private Button btnTopDisconnect;

    /**
     * Inflates all four panels with no parent and wires each panel's listeners. The panels are
     * kept in fields and reused, so each panel keeps its checked radio buttons and texts while it
     * is hidden. It must run before the started-flag reset in onCreateView, because that reset
     * uses startChargeBtn.
     */
    public void createSubContentView(){
        // Inflated with a null root, so the panel is not attached until showSubContentView adds it
        // to R.id.subcontentView.
        subChargeContentView = View.inflate(getActivity(), R.layout.fragment_subcharge, null);

        radioButton_mode_car = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_mode_car);
        radioButton_mode_marine = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_mode_marine);
        radioButton_mode_moto = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_mode_moto);
        modeRadioGroup = (RadioGroup)subChargeContentView.findViewById(R.id.RadioGroup_mode);
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onModeChecked(group, checkedId);
            }
        });

        radioBtn_battype_AGM = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_battype_AGM);
        radioBtn_battype_CA = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_battype_CA);
        radioBtn_battype_LI = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_battype_LI);
        radioBtn_battype_STANDARD = (RadioButton)subChargeContentView.findViewById(R.id.radioButton_battype_STANDARD);
        // The battery-type group is a MyRadioGroup, so it uses that class's own listener interface
        // rather than RadioGroup's.
        batTypeRadioGroup = (MyRadioGroup)subChargeContentView.findViewById(R.id.RadioGroup_batType);
        batTypeRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                onBatTypeChecked(group, checkedId);
            }
        });

        btnAdvanceMode = (Button)subChargeContentView.findViewById(R.id.btnAdvanceMode);
        btnAdvanceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAdvanceMode(v);
            }
        });

        startChargeBtn = (Button)subChargeContentView.findViewById(R.id.btn_start_charge_subcharge);
        startChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChargeButtonClicked(v);
            }
        });

        // The boost panel's countdown uses the digital font and starts at 1:00, the same text
        // setBoostStartUI(false) restores.
        subBoostContentView = View.inflate(getActivity(), R.layout.fragment_subboost, null);
        boostMsgTxt = (TextView)subBoostContentView.findViewById(R.id.txtBoostMsg);
        countDownBoostTxt = (TextView)subBoostContentView.findViewById(R.id.txt_CountDown);
        // Loads the digital font from assets; it is loaded again for the engine countdown.
        Typeface tp = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DS-DIGI.TTF");
        countDownBoostTxt.setTypeface(tp);
        countDownBoostTxt.setText("1:00");
        txtBoostMsgTips = (TextView)subBoostContentView.findViewById(R.id.txtBoostMsgTips);
        boostBtn = (Button)subBoostContentView.findViewById(R.id.btn_start_charge_subboost);
        boostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBoostButtonClicked(v);
            }
        });

        // The power-supply panel has only its start/stop button; its state is memStarted.
        subMemContentView = View.inflate(getActivity(), R.layout.fragment_subpowersupply, null);
        memBtn = (Button)subMemContentView.findViewById(R.id.btn_start_charge_submem);
        memBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMemButtonClicked(v);
            }
        });

        // The engine panel has several status texts, and setChargerStatusUI and
        // setEngineStartStartUI keep exactly one of them visible for each state.
        subEngineStartContentView = View.inflate(getActivity(), R.layout.fragment_subenginestart, null);
        engineStartBtn = (Button)subEngineStartContentView.findViewById(R.id.btn_start_charge_subEnginstart);
        engineStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEngineStartButtonClicked(v);
            }
        });

        txt_CountDownEnginestart = (TextView)subEngineStartContentView.findViewById(R.id.txt_CountDownEnginestart);
        tp =Typeface.createFromAsset(getActivity().getAssets(),"fonts/DS-DIGI.TTF");
        txt_CountDownEnginestart.setTypeface(tp);
        txt_ScanCompleteEnginestart = (TextView)subEngineStartContentView.findViewById(R.id.txt_ScanCompleteEnginestart);
        txtEnginstartMsg = (TextView)subEngineStartContentView.findViewById(R.id.txtEnginstartMsg);
        txt_EngineStartNotReady = (TextView)subEngineStartContentView.findViewById(R.id.txt_EngineStartNotReady);
        txt_EngineStartInit = (TextView)subEngineStartContentView.findViewById(R.id.txt_EngineStartInit);
    }

    /**
     * Hides only; the panel stays in the container until showSubContentView's removeAllViews
     * detaches it.
     */
    public void hideSubContentView(View contentView){
        contentView.setVisibility(View.GONE);
    }
    /**
     * The hidden subBoostButton also serves as a flag: onTopDisconnectTouch checks isShown() on it
     * to tell the menu from an open panel.
     */
    public void hideTopView(){
        subBoostButton.setVisibility(View.GONE);
        subChargeButton.setVisibility(View.GONE);
        subMemButton.setVisibility(View.GONE);
        subEngineStartButton.setVisibility(View.GONE);
        view.findViewById(R.id.textView1).setVisibility(View.GONE);
    }

    private View subChargeContentView;
    private RadioButton radioButton_mode_car;
    private RadioButton radioButton_mode_marine;
    private RadioButton radioButton_mode_moto;
    private RadioGroup modeRadioGroup;

    private RadioButton radioBtn_battype_AGM;
    private RadioButton radioBtn_battype_CA;
    private RadioButton radioBtn_battype_LI;
    private RadioButton radioBtn_battype_STANDARD;
    private MyRadioGroup batTypeRadioGroup;

    private Button btnAdvanceMode;

    private Button startChargeBtn;
    /**
     * True while charging; onChargeButtonClicked uses it to choose between the start call and the
     * stop call.
     */
    private boolean chargeStarted;

    private View subBoostContentView;
    private TextView boostMsgTxt;
    private TextView countDownBoostTxt;
    private TextView txtBoostMsgTips;
    private Button boostBtn;
    /**
     * True from a BOOST status, and kept true on BOOST_COMPLETE, so a press after completion still
     * sends stop. setBoostStartUI(false) clears it.
     */
    private boolean boostStarted;
    /**
     * Set on BOOST_COMPLETE and cleared on BOOST; while it is true, setBoostVoltage drops voltage
     * updates.
     */
    private boolean isBoostComplete = false;

    private View subMemContentView;
    private Button memBtn;
    private boolean memStarted;

    private View subEngineStartContentView;
    private Button engineStartBtn;
    private TextView txtEnginstartMsg;
    private TextView txt_ScanCompleteEnginestart;
    private TextView txt_CountDownEnginestart;
    private TextView txt_EngineStartNotReady;
    private TextView txt_EngineStartInit;

    /**
     * True while engine start is running or waiting, so the next press sends the stop call.
     */
    private boolean enginestartStarted;

    /**
     * Reset to 60 each time a boost is started, and a stop is sent only while it is at least 0.
     */
    private int countDownBoost = 180;
    private int countDownEngine = 5;
    /**
     * Set by the ENGINE_START status; nothing in this class clears it.
     */
    private boolean isEngineStartOn = false;

    /**
     * True while a boost cooldown countdown (values below 255) is running. It suppresses normal
     * boost countdown updates and keeps setEngineStartStartUI(false) from resetting the engine
     * panel.
     */
    private boolean isBoostCooling = false;
    /**
     * True while an engine cooldown runs; it stops the engine countdown from overwriting the
     * cooldown text, and stops setBoostStartUI from resetting the boost timer.
     */
    private boolean isEngineCooling = false;

    /**
     * isTypeSet and isModeSet both start false, and startChargeBtn is enabled only after both
     * radio groups have been checked once.
     */
    private boolean isTypeSet;
    private boolean isModeSet;
    private MQTTService.BatteryType batteryType;
    /**
     * Last mode code sent by onModeChecked; the value depends on isAdvanceMode.
     */
    private int currentType;
    /**
     * Toggled by the advanced button; it selects which of the two code tables onModeChecked uses.
     */
    private boolean isAdvanceMode = false;

    /**
     * Set when the engine panel is opened and cleared on every ACTION_UP on the top button.
     */
    private boolean openedEngineStartUI = false;

    /**
     * A view can have only one parent, so the container is emptied before the panel is added. This
     * lets the same panel be shown again without addView failing, and leaves one panel at a time
     * in the container.
     */
    public void showSubContentView(View viewGroup){
        RelativeLayout rlayout = (RelativeLayout)view.findViewById(R.id.subcontentView);
        rlayout.removeAllViews();
        rlayout.addView(viewGroup);
        viewGroup.setVisibility(View.VISIBLE);
    }
    /**
     * Restores the menu; onTopDisconnectTouch calls it when a panel is closed with the top button.
     */
    public void showTopView(){
        subBoostButton.setVisibility(View.VISIBLE);
        subChargeButton.setVisibility(View.VISIBLE);
        subMemButton.setVisibility(View.VISIBLE);
        subEngineStartButton.setVisibility(View.VISIBLE);
        view.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
    }

    /**
     * Engine start is the only place this class reads a return value: false means the listener
     * did not handle the press, and the fragment then sends the command itself. The other results
     * are ignored.
     */
    public interface subChargeListener{
        void onClickDisconnect();
        boolean onModeRadioGroupChecked(int mode);
        boolean onBatTypeRadioGroupChecked(MQTTService.BatteryType batteryType);
        boolean onPressStartBoostButton();
        boolean onPressStopBoostButton();

        boolean onPressStartChargeButton();
        boolean onPressStopChargeButton();
        boolean onPressStartMemButton();
        boolean onPressStopMemButton();
        boolean onPressStarEngineButton();
        boolean onPressStopEngineButton();

    }

    /**
     * Must be set before any panel button is pressed, because every press handler calls it without
     * a null check.
     */
    private subChargeListener subChargeListener;

    public void setSubChargeListener(ChargeFragment.subChargeListener subChargeListener) {
        this.subChargeListener = subChargeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.fragment_charge, container, false);
        // Built on the thread that runs onCreateView, the main thread, so posts to it reach the
        // views.
        handler = new Handler();

        subChargeButton = (Button)view.findViewById(R.id.btnCharge_ChargeMaintain);
        subBoostButton = (Button)view.findViewById(R.id.btnCharge_Boost);
        subMemButton = (Button)view.findViewById(R.id.btnCharge_PowerSupply);
        subEngineStartButton = (Button)view.findViewById(R.id.btnCharge_EngineStart);

        subChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showChargeSubContent(v);
            }
        });
        subBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoostSubContent(v);
            }
        });
        subMemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemSubContent(v);
            }
        });
        subEngineStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngineStartSubContent(v);
            }
        });

        btnTopDisconnect = (Button)view.findViewById(R.id.btnTopDisconnect);
        // A touch listener is used instead of a click listener, because the action depends on
        // where the finger lifts: the left or right drawable zone.
        btnTopDisconnect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTopDisconnectTouch(v, event);
            }
        });

        // Panels are built here, so every panel field is non-null once onCreateView returns.
        createSubContentView();

        // Resets all flags for a fresh view; the start button stays disabled until mode and
        // battery type have both been chosen.
        isModeSet = false;
        isTypeSet = false;
        startChargeBtn.setEnabled(false);
        boostStarted = false;
        chargeStarted = false;
        enginestartStarted = false;
        memStarted = false;

        Activity fragmentActivity = getActivity();
        // Sets the font on the root and on each detached panel, since the panels are not yet
        // inside the root view's hierarchy.
        AndroidUtils.changeFont(fragmentActivity, (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        AndroidUtils.changeFont(fragmentActivity, (ViewGroup) subChargeContentView, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        AndroidUtils.changeFont(fragmentActivity, (ViewGroup) subBoostContentView, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        AndroidUtils.changeFont(fragmentActivity, (ViewGroup) subEngineStartContentView, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        AndroidUtils.changeFont(fragmentActivity, (ViewGroup) subMemContentView, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

        return view;
    }


    /**
     * Each show method hides the menu and the other three panels, then shows its own panel.
     */
    void showChargeSubContent(View v){
        hideTopView();
        hideSubContentView(subBoostContentView);
        hideSubContentView(subMemContentView);
        hideSubContentView(subEngineStartContentView);
        showSubContentView(subChargeContentView);
        // Restores full opacity on the right (index 2) and left (index 0) drawables of the top
        // button, which are the tap zones.
        btnTopDisconnect.getCompoundDrawables()[2].setAlpha(255);
        btnTopDisconnect.getCompoundDrawables()[0].setAlpha(255);
    }

    /**
     * Unlike the charge panel, this does not touch the top button's drawables.
     */
    void showBoostSubContent(View v){
        hideTopView();
        hideSubContentView(subChargeContentView);
        hideSubContentView(subMemContentView);
        hideSubContentView(subEngineStartContentView);
        showSubContentView(subBoostContentView);
    }

    void showMemSubContent(View v){
        hideTopView();
        hideSubContentView(subChargeContentView);
        hideSubContentView(subBoostContentView);
        hideSubContentView(subEngineStartContentView);
        showSubContentView(subMemContentView);
    }

    /**
     * Only the engine panel records that it was opened, in openedEngineStartUI.
     */
    private void showEngineStartSubContent(View v){
        hideTopView();
        hideSubContentView(subChargeContentView);
        hideSubContentView(subBoostContentView);
        hideSubContentView(subMemContentView);
        showSubContentView(subEngineStartContentView);
        openedEngineStartUI = true;
    }

    /**
     * Maps a charger status to panel state. A start helper called with true clears the other
     * functions through their false paths, and those false paths never call another helper, so the
     * calls cannot loop. The caller must be on the UI thread; setDefaultChargeStatu posts here.
     */
    void setChargerStatusUI(MQTTService.ChargerStatus status) {
        switch(status) {
            case BOOST:
                setBoostStartUI(true);
                boostMsgTxt.setText("Boost Countdown");
                isBoostComplete = false;
                isEngineCooling = false;
                break;
            // On completion the other functions are cleared, but boostStarted stays true so the
            // button still sends stop.
            case BOOST_COMPLETE:
                setChargeStartUI(false);
                setPowerSupplyStartUI(false);
                setEngineStartStartUI(false);
                boostStarted = true;
                boostBtn.setBackgroundResource(R.drawable.button_boost_dark);
                boostBtn.setEnabled(true);

                // Blocks further voltage text, so the "Boost Complete" tip is not overwritten.
                isBoostComplete = true;
                txtBoostMsgTips.setText("Boost Complete");
                isEngineCooling = false;
                break;
            // Only clears the other functions; the boost panel's own cooldown display comes from
            // setBoostCoolDown.
            case BOOST_COOLDOWN:
                setChargeStartUI(false);
                setPowerSupplyStartUI(false);
                setEngineStartStartUI(false);
                isEngineCooling = false;

                break;
            // Shows the cooldown text and countdown, and disables the button until
            // setEngineCoolDown(255) enables it again.
            case ENGINESTART_COOLDOWN:
                engineStartBtn.setBackgroundResource(R.drawable.button_cooling_please_wait_dark);
                txtEnginstartMsg.setText("COOLING-PLEASE WAIT TO TRY AGAIN");
                txt_CountDownEnginestart.setVisibility(View.VISIBLE);
                txt_EngineStartNotReady.setVisibility(View.GONE);
                txt_ScanCompleteEnginestart.setVisibility(View.GONE);
                txt_EngineStartInit.setVisibility(View.GONE);
                engineStartBtn.setEnabled(false);

                setChargeStartUI(false);
                setBoostStartUI(false);
                setPowerSupplyStartUI(false);
                isEngineCooling = true;
                break;
            // Not ready and ready both set enginestartStarted, so the button, shown as cancel,
            // sends the stop call; only the visible status text differs.
            case ENGINESTART_NOTREADY:
                engineStartBtn.setBackgroundResource(R.drawable.button_cancel_engine_start);
                txtEnginstartMsg.setText("   ");
                txt_ScanCompleteEnginestart.setVisibility(View.GONE);
                txt_CountDownEnginestart.setVisibility(View.GONE);
                txt_EngineStartNotReady.setVisibility(View.VISIBLE);
                txt_EngineStartInit.setVisibility(View.GONE);
                engineStartBtn.setEnabled(true);
                enginestartStarted = true;

                setChargeStartUI(false);
                setBoostStartUI(false);
                setPowerSupplyStartUI(false);
                isEngineCooling = false;
                break;
            case ENGINESTART_READY:

                engineStartBtn.setBackgroundResource(R.drawable.button_cancel_engine_start);
                txt_ScanCompleteEnginestart.setVisibility(View.VISIBLE);
                txt_CountDownEnginestart.setVisibility(View.GONE);
                txtEnginstartMsg.setText("SCAN COMPLETE-START YOUR ENGINE");
                txt_EngineStartNotReady.setVisibility(View.GONE);
                txt_EngineStartInit.setVisibility(View.GONE);
                engineStartBtn.setEnabled(true);
                enginestartStarted = true;

                setChargeStartUI(false);
                setBoostStartUI(false);
                setPowerSupplyStartUI(false);
                isEngineCooling = false;
                break;
            // Goes through setEngineStartStartUI(true), which also clears isEngineCooling and
            // shows the scan-complete text.
            case ENGINE_START:
                setEngineStartStartUI(true);
                isEngineStartOn = true;
                break;
            // All four false paths run; each one resets its panel only if that function was marked
            // started.
            case OFF:
                setChargeStartUI(false);
                setBoostStartUI(false);
                setPowerSupplyStartUI(false);
                setEngineStartStartUI(false);
                isEngineCooling = false;
                break;
            // Starting charge also disables the battery and mode choices through
            // enableBatteryClick(false).
            case ON:
                setChargeStartUI(true);
                isEngineCooling = false;
                break;
            // Power supply clears charge, engine and boost through setPowerSupplyStartUI(true).
            case POWER_SUPPLY:
                setPowerSupplyStartUI(true);
                isEngineCooling = false;
                break;
        }
    }

    /**
     * Callable off the UI thread; the view change is posted with runOnUiThread.
     */
    public void setDefaultBatterySpeed(String s) {

        getActivity().runOnUiThread(() -> setBatterySpeedUI(s));
    }

    /**
     * Only the exact string "1.25A" hides the advanced-mode button; any other value, including an
     * empty one, shows it. s must not be null, because equals is called on it.
     */
    void setBatterySpeedUI(String s) {
        if (s.equals("1.25A")) {
            btnAdvanceMode.setVisibility(View.GONE);
        } else {
            btnAdvanceMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the selection to the UI thread so it can be called from a background thread.
     */
    public void setDefaultBatteryType(MQTTService.BatteryType batteryType) {
        getActivity().runOnUiThread(() -> setBatteryTypeUI(batteryType));
    }

    /**
     * Checking a radio button fires onBatTypeChecked, so a default set here is also reported to
     * the listener and sets isTypeSet.
     */
    void setBatteryTypeUI(MQTTService.BatteryType batteryType) {
        switch (batteryType) {
            case AGM:
                batTypeRadioGroup.check(R.id.radioButton_battype_AGM);
                break;
            case CALCIUM:
                batTypeRadioGroup.check(R.id.radioButton_battype_CA);
                break;
            case LITHIUM:
                batTypeRadioGroup.check(R.id.radioButton_battype_LI);
                break;
            case STANDARD:
                batTypeRadioGroup.check(R.id.radioButton_battype_STANDARD);
                break;
        }
    }

    /**
     * Posts the status to the UI thread, where setChargerStatusUI updates the panels.
     */
    public void setDefaultChargeStatu(MQTTService.ChargerStatus status) {
        getActivity().runOnUiThread(() -> {
            setChargerStatusUI(status);
        });
    }


    /**
     * isStop true means boost is running: the other functions are cleared and the button shows
     * stop.
     */
    private void setBoostStartUI(boolean isStop){
        if (isStop) {
            setChargeStartUI(false);
            setPowerSupplyStartUI(false);
            setEngineStartStartUI(false);
            boostStarted = true;
            boostBtn.setBackgroundResource(R.drawable.button_stop_to_boost_bright);
            isBoostCooling = false;
            boostBtn.setEnabled(true);
            txtBoostMsgTips.setText("Boosting To 14V\n");
        } else {
            // Swaps the button image back only if boost had been running, so repeated false calls
            // do not redraw it.
            if (boostStarted) {
                boostStarted = false;
                boostBtn.setBackgroundResource(R.drawable.button_press_to_boost_bright);
            }
            // While the engine cools down, the boost timer text is left as it is rather than reset
            // to 1:00.
            if(!isEngineCooling)
                countDownBoostTxt.setText("1:00");

            txtBoostMsgTips.setText("Ready To Boost");
        }
    }

    /**
     * Chooses start or stop from boostStarted, which only status updates change, so two quick
     * presses before a status arrives both send start.
     */
    void onBoostButtonClicked(View v){
        if (!boostStarted) {
            // Reset before the start call, so the stop condition below holds once boost is
            // running.
            countDownBoost = 60;
            subChargeListener.onPressStartBoostButton();


        }else {
            // Stop is sent only while countDownBoost is 0 or more; at -1 the press does nothing.
            if (countDownBoost >= 0) {
                subChargeListener.onPressStopBoostButton();
            }
        }
    }

    /**
     * memStarted changes only through setPowerSupplyStartUI, so the choice follows the last
     * reported status.
     */
    void onMemButtonClicked(View v){
        if (!memStarted) {
            subChargeListener.onPressStartMemButton();
        } else {
            subChargeListener.onPressStopMemButton();
        }
    }

    /**
     * The command is sent with true and 120; stopEngineStartCommand sends false and 100. Retrofit
     * calls onResponse for any HTTP response, error codes included, so the panel switches to
     * running only on a successful status. On an error status or a failure the UI is left as it
     * was.
     */
    void startEngineStartCommand(){
        // Sends the charger command for the selected device with the user's token;
        // ConnectData.selectedDevice must be set before this runs.
        Call call = ApiConfiguration.getConfiguredChargerApi().sendCommand(MyApplication.getApplicationState().getUser().token, ConnectData.selectedDevice.deviceId, "engine_start", true, 120);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful())
                    setEngineStartStartUI(true);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * When engine start is not running, the listener is asked first. If it returns false, the
     * command goes straight to the charger API. In both cases a confirmation dialog is then shown.
     */
    void onEngineStartButtonClicked(View v){
        if (!enginestartStarted) {

            boolean ret = subChargeListener.onPressStarEngineButton();
            if(!ret) {
                // the listener did not handle it, so send the command directly
                getActivity().runOnUiThread(() -> startEngineStartCommand());
            }
            // The dialog's listener is the same onPressStarEngineButton method, passed as a method
            // reference to the field.
            StartEngineDialogFragment startEngineDialog = new StartEngineDialogFragment();
            startEngineDialog.setStartEngineListener(subChargeListener::onPressStarEngineButton);
            startEngineDialog.show(getFragmentManager(), "StartEngineDialogFragment");
        } else {
            // Stopping uses the same pattern, without a dialog: the API stop command is sent only
            // when the listener returns false.
            boolean ret = subChargeListener.onPressStopEngineButton();
            if(!ret) {
                getActivity().runOnUiThread(() -> stopEngineStartCommand());
            }
        }
    }

    /**
     * The stop counterpart sends false and 100. A successful response resets the engine panel,
     * unless a boost cooldown is running, in which case setEngineStartStartUI(false) does nothing.
     */
    void stopEngineStartCommand(){
        Call call = ApiConfiguration.getConfiguredChargerApi().sendCommand(MyApplication.getApplicationState().getUser().token, ConnectData.selectedDevice.deviceId, "engine_start", false, 100);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful())
                    setEngineStartStartUI(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Restores the boost panel after a cooldown. isBoostCooling is cleared after setBoostStartUI,
     * so isBoostCooling is still true while that call runs.
     */
    void resetBoostUI() {
        boostBtn.setBackgroundResource(R.drawable.button_press_to_boost_bright);
        boostBtn.setEnabled(true);
        setBoostStartUI(false);
        isBoostCooling = false;
        boostMsgTxt.setText("Boost Countdown");
    }

    /**
     * Must run on the UI thread; setBoostCountDownUI posts it there.
     */
    void showBoostCountDown(int seconds) {
        // Minutes are not padded and seconds use two digits: 75 gives "1:15", 180 gives "3:00" and
        // 5 gives "0:05".
        String text = String.format(Locale.US, "%1d:%02d", seconds / 60, seconds % 60);
        countDownBoostTxt.setText(text);
    }

    /**
     * Any value of 0 or more is added on a new line, so 13.2 shows "Boosting To 14V" and then
     * "13.2V". A negative value leaves only the heading.
     */
    void showBoostVoltage(float voltage) {
        String s = "Boosting To 14V\n";
        if (voltage >= 0) {
            s += String.valueOf(voltage) + "V";
        }
        txtBoostMsgTips.setText(s);
    }



    /**
     * Kept as one field so that the same Runnable instance is posted each time.
     */
    Runnable boostCoolingDoneUIRunnable = this::onBoostCoolingDone;

    public void setBoostCoolDown(int seconds) {
        // 255 means the boost cooldown is over
        if (seconds == 255 && isBoostCooling) {
            // handler was created on the main thread in onCreateView, so the reset runs there.
            // isBoostCooling is not cleared until resetBoostUI runs, so it is still true when the
            // check below runs, and a 255 that ends a cooldown does not also trigger
            // showBoostReadyUI.
            handler.postDelayed(boostCoolingDoneUIRunnable, 0);
        } else if (seconds < 255) {
            // Every value below 255, including negative ones, starts or continues cooling. Only
            // values of 0 or more change the countdown text, because setBoostCountDownUI skips
            // negatives.
            isBoostCooling = true;
            getActivity().runOnUiThread(() -> showBoostCoolingCountDown(seconds));
        }

        if (seconds == 255 && !isBoostCooling) {
            getActivity().runOnUiThread(() -> showBoostReadyUI());
        }
    }

    /**
     * The runnable already runs on the handler's thread, but the reset is still posted through
     * runOnUiThread.
     */
    void onBoostCoolingDone() {
        getActivity().runOnUiThread(() -> resetBoostUI());
    }

    /**
     * Shows the cooldown time in the boost countdown text and locks the button until resetBoostUI
     * enables it.
     */
    void showBoostCoolingCountDown(int seconds) {
        setBoostCountDownUI(seconds);
        boostBtn.setBackgroundResource(R.drawable.button_cooling_please_wait_dark);
        boostBtn.setEnabled(false);
        boostMsgTxt.setText("Cooling Countdown");
    }

    /**
     * Unlike resetBoostUI, this does not clear isBoostCooling; it is reached only when that flag
     * is already false.
     */
    void showBoostReadyUI() {
        boostBtn.setBackgroundResource(R.drawable.button_press_to_boost_bright);
        boostBtn.setEnabled(true);
        setBoostStartUI(false);
        boostMsgTxt.setText("Boost Countdown");
    }


    /**
     * Boost countdown ticks are dropped during a cooldown, so they do not overwrite the cooldown
     * time.
     */
    public void setBoostCountDown(int seconds) {
        if (!isBoostCooling) {
            setBoostCountDownUI(seconds);
        }
    }

    /**
     * Negative seconds are ignored, and so are ticks that arrive while the fragment has no
     * activity.
     */
    private void setBoostCountDownUI(int seconds) {
        if (seconds >= 0) {
            if(getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> showBoostCountDown(seconds));
        }
    }

    /**
     * Voltage is shown only while boost is running and not complete; otherwise the update is
     * dropped.
     */
    public void setBoostVoltage(float voltage) {
        if(!boostStarted)
            return;
        if (isBoostComplete)
            return;
        getActivity().runOnUiThread(() -> showBoostVoltage(voltage));
    }

    /**
     * Same format as the boost timer: 5 seconds shows "0:05".
     */
    void showEngineCountDownText(int seconds) {
        String text = String.format(Locale.US, "%1d:%02d", seconds / 60, seconds % 60);
        txt_CountDownEnginestart.setText(text);
    }

    /**
     * The countdown text is posted, while the button is changed directly, so the caller must be on
     * the UI thread.
     */
    void showEngineCoolingUI(int seconds) {
        setEngineCountDownUI(seconds);
        engineStartBtn.setBackgroundResource(R.drawable.button_cooling_please_wait_dark);
        engineStartBtn.setEnabled(false);
    }

    /**
     * Like setBoostCountDownUI, it skips negative values and returns when there is no activity.
     */
    private void setEngineCountDownUI(int seconds) {
        if (seconds >= 0) {
            if(getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> showEngineCountDownText(seconds));
        }
    }

    /**
     * Called with cooldown seconds; 255 marks the end.
     */
    public void setEngineCoolDown(int seconds) {
        // Engine cooldown reports are ignored while charge, boost or power supply is running, so
        // those panels keep priority.
        if (chargeStarted || boostStarted || memStarted) {
            return;
        }
        // At 255 the button is enabled again, but isEngineCooling stays true until a status update
        // or setEngineStartStartUI(true) clears it.
        if (seconds == 255 && isEngineCooling) {
            getActivity().runOnUiThread(() -> engineStartBtn.setEnabled(true));
        } else if (seconds < 255) {
            isEngineCooling = true;
            getActivity().runOnUiThread(() -> showEngineCoolingUI(seconds));
        }
    }

    /**
     * Engine start countdown ticks are dropped during a cooldown, so the cooldown time shown is
     * not replaced.
     */
    public void setEngineStartCountDown(int seconds) {
        if (!isEngineCooling) {
            setEngineCountDownUI(seconds);
        }
    }




    /**
     * The choice follows chargeStarted, which changes only when ON or OFF statuses arrive.
     */
    void onChargeButtonClicked(View v){
        if (!chargeStarted) {
            subChargeListener.onPressStartChargeButton();
        } else {
            subChargeListener.onPressStopChargeButton();
        }
    }
    /**
     * Converts the checked radio button into one of two code tables, picked by isAdvanceMode. An
     * id that matches no button leaves type at 0, and that 0 is still sent.
     */
    void onModeChecked(RadioGroup radioGroup, int checkId){
        // charge mode codes sent to the charger
        int type = 0;
        // Toggling advanced mode does not resend the code; the other table is used only from the
        // next check change.
        if (isAdvanceMode) {
            switch (checkId) {
                case R.id.radioButton_mode_car:
                    type = 0x10;
                    break;
                case R.id.radioButton_mode_moto:
                    type = 0x1;
                    break;
                case R.id.radioButton_mode_marine:
                    type = 0xc;
                    break;
            }
        } else {
            switch (checkId) {
                case R.id.radioButton_mode_car:
                    type = 0xd;
                    break;

                case R.id.radioButton_mode_moto:
                    type = 0xe;
                    break;
                case R.id.radioButton_mode_marine:
                    type = 0xf;
                    break;
            }
        }

        // Once both groups have been set, the start button is enabled and shows stop or start
        // according to chargeStarted.
        isModeSet = true;
        if (isModeSet && isTypeSet) {
            startChargeBtn.setEnabled(true);
            if(chargeStarted) {
                startChargeBtn.setBackgroundResource(R.drawable.button_stop_charging_bright);
            } else{
                startChargeBtn.setBackgroundResource(R.drawable.button_press_to_charge_bright);
            }
        }

        // The listener gets the code before currentType is updated.
        subChargeListener.onModeRadioGroupChecked(type);
        currentType = type;

    }
    /**
     * Maps the checked id to a battery type and falls back to STANDARD for an unknown id.
     * isTypeSet is set even when checkId is 0.
     */
    void onBatTypeChecked(MyRadioGroup radioGroup, int checkId){

        // Same enable rule as onModeChecked: the start button becomes usable only after both
        // groups have been set.
        MQTTService.BatteryType batteryType = MQTTService.BatteryType.STANDARD;
        switch (checkId){
            case R.id.radioButton_battype_STANDARD: {
                batteryType = MQTTService.BatteryType.STANDARD;
                break;
            }

            case R.id.radioButton_battype_AGM:{
                batteryType = MQTTService.BatteryType.AGM;
                break;
            }
            case R.id.radioButton_battype_CA:{
                batteryType = MQTTService.BatteryType.CALCIUM;
                break;
            }
            case R.id.radioButton_battype_LI:{
                batteryType = MQTTService.BatteryType.LITHIUM;
                break;
            }
        }

        isTypeSet = true;
        if (isModeSet && isTypeSet) {
            startChargeBtn.setEnabled(true);
            if (chargeStarted) {
                startChargeBtn.setBackgroundResource(R.drawable.button_stop_charging_bright);
            }else {
                startChargeBtn.setBackgroundResource(R.drawable.button_press_to_charge_bright);
            }
        }
        // An id of 0 is not reported to the listener, but STANDARD is still stored in batteryType.
        if (checkId != 0) {
            subChargeListener.onBatTypeRadioGroupChecked(batteryType);
        }
        this.batteryType  = batteryType;
    }

    // handles taps on the left and right compound drawables of the top button
    boolean onTopDisconnectTouch(View v, MotionEvent event){

        // Only the finger lift acts; other actions fall through and also return false.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (btnTopDisconnect.getCompoundDrawables()[2] != null) {
                // The right zone starts 10 pixels left of the padding that holds the drawable.
                // With width 600 and total right padding 80, x must be above 510.
                boolean tappedX = event.getX() > (btnTopDisconnect.getWidth() - (btnTopDisconnect.getTotalPaddingRight() + 10));
                if (tappedX) {
                    // With the menu visible, the right zone asks the listener to disconnect; with
                    // a panel open, it goes back to the menu.
                    if(subBoostButton.isShown()) {
                        subChargeListener.onClickDisconnect();
                    }else{
                        showTopView();
                        hideSubContentView(subChargeContentView);
                        hideSubContentView(subBoostContentView);
                        hideSubContentView(subMemContentView);
                        hideSubContentView(subEngineStartContentView);
                    }

                }
            }
            if (btnTopDisconnect.getCompoundDrawables()[0] != null) {
                // The left zone spans the left padding plus 10 pixels; with padding 70, x must be
                // below 80. It acts like the right zone.
                boolean tappedX = (event.getX() < (btnTopDisconnect.getTotalPaddingLeft() + 10));
                if (tappedX) {
                    if(subBoostButton.isShown()) {
                        subChargeListener.onClickDisconnect();
                    }else{
                        showTopView();
                        hideSubContentView(subChargeContentView);
                        hideSubContentView(subBoostContentView);
                        hideSubContentView(subMemContentView);
                        hideSubContentView(subEngineStartContentView);
                    }
                }
            }

            // Cleared on every lift, whether or not a zone was hit.
            openedEngineStartUI = false;
            // Returning false leaves the touch unconsumed, so the button's own press handling
            // still runs.
            return false;
        }

        return false;
    }
    /**
     * setChargeStartUI calls it with false while charging and with true when charging stops, so
     * battery type, mode and advanced mode cannot be changed during a charge.
     */
    private void enableBatteryClick(boolean isEnable){
        if(isEnable){
            radioBtn_battype_AGM.setEnabled(true);
            radioBtn_battype_LI.setEnabled(true);
            radioBtn_battype_CA.setEnabled(true);
            radioBtn_battype_STANDARD.setEnabled(true);
            radioButton_mode_car.setEnabled(true);
            radioButton_mode_marine.setEnabled(true);
            radioButton_mode_moto.setEnabled(true);
            btnAdvanceMode.setEnabled(true);
        }
        else{
            radioBtn_battype_AGM.setEnabled(false);
            radioBtn_battype_LI.setEnabled(false);
            radioBtn_battype_CA.setEnabled(false);
            radioBtn_battype_STANDARD.setEnabled(false);
            radioButton_mode_car.setEnabled(false);
            radioButton_mode_marine.setEnabled(false);
            radioButton_mode_moto.setEnabled(false);
            btnAdvanceMode.setEnabled(false);
        }
    }

    /**
     * Shows the SSID from ConnectData, with leading spaces, or a fixed label when there is none,
     * and invalidates the button so it redraws.
     */
    public void setConnectedName(){
        String apName = ConnectData.getConnectedSSID();
        if (apName != null) {
            btnTopDisconnect.setText("      " + apName);
        } else {
            btnTopDisconnect.setText("" +
                    "      BMW 435i");
        }
        btnTopDisconnect.invalidate();

    }
    public void settingWorkingTypeOK(){
    }

    /**
     * Only swaps the mode button images and the flag; the current mode is not resent until the
     * checked button changes.
     */
    void toggleAdvanceMode(View v) {
        if (!isAdvanceMode) {

            btnAdvanceMode.setBackgroundResource(R.drawable.button_advanced_mode_bright);
            radioButton_mode_car.setBackgroundResource(R.drawable.btn_charge_speed_medium);
            radioButton_mode_marine.setBackgroundResource(R.drawable.btn_charge_speed_slow);
            radioButton_mode_moto.setBackgroundResource(R.drawable.btn_charge_speed_fast);

            isAdvanceMode = true;
        } else {

            btnAdvanceMode.setBackgroundResource(R.drawable.button_advanced_mode_dark);

            radioButton_mode_car.setBackgroundResource(R.drawable.btn_charge_speed_car);
            radioButton_mode_marine.setBackgroundResource(R.drawable.btn_charge_speed_marine);
            radioButton_mode_moto.setBackgroundResource(R.drawable.btn_charge_speed_moto);
            isAdvanceMode = false;
        }

    }

    /**
     * Posts the mode selection to the UI thread.
     */
    public void setChargerType(String type) {
        getActivity().runOnUiThread(() -> setModeUI(type));
    }

    /**
     * Both names and current values are accepted: "car" or "10A", "moto" or "6A", "marine" or
     * "2A". Any other string leaves the group unchanged. Checking a different button fires
     * onModeChecked, which reports a code to the listener.
     */
    void setModeUI(String mode) {

        if (mode.equals("car") || mode.equals("10A")) {
            modeRadioGroup.check(R.id.radioButton_mode_car);
        } else if (mode.equals("moto") || mode.equals("6A")) {
            modeRadioGroup.check(R.id.radioButton_mode_moto);
        } else if (mode.equals("marine") || mode.equals("2A")) {
            modeRadioGroup.check(R.id.radioButton_mode_marine);
        }
    }


    /**
     * Starting clears boost, power supply and engine start through their false paths and locks the
     * battery choices.
     */
    private void setChargeStartUI(boolean isStart) {
        if (isStart) {
            chargeStarted = true;
            startChargeBtn.setBackgroundResource(R.drawable.button_stop_charging_bright);
            enableBatteryClick(false);
            setBoostStartUI(false);
            setPowerSupplyStartUI(false);
            setEngineStartStartUI(false);
        } else {
            // The reset runs only if charging had started, so the battery choices are unlocked
            // only after a real stop.
            if (chargeStarted) {
                chargeStarted = false;
                startChargeBtn.setBackgroundResource(R.drawable.button_press_to_charge_bright);
                enableBatteryClick(true);
            }
        }
    }

    /**
     * Same pattern as charge: start clears the other three functions, and stop redraws only if
     * power supply was running.
     */
    private void setPowerSupplyStartUI(boolean isStart){
        if (isStart) {
            memBtn.setBackgroundResource(R.drawable.button_stop_to_power);
            memStarted = true;
            setChargeStartUI(false);
            setEngineStartStartUI(false);
            setBoostStartUI(false);
        } else {
            if (memStarted) {
                memStarted = false;
                memBtn.setBackgroundResource(R.drawable.button_press_to_power);
            }
        }
    }

    /**
     * Public, so a caller off the UI thread must post it there. Starting shows cancel and the
     * scan-complete text and ends any engine cooldown state.
     */
    public void setEngineStartStartUI(boolean isStart){
        if (isStart) {
            engineStartBtn.setBackgroundResource(R.drawable.button_cancel_engine_start);
            enginestartStarted = true;
            setChargeStartUI(false);
            setPowerSupplyStartUI(false);
            setBoostStartUI(false);

            isEngineCooling = false;
            txt_ScanCompleteEnginestart.setVisibility(View.VISIBLE);
            txt_CountDownEnginestart.setVisibility(View.GONE);
            txt_EngineStartNotReady.setVisibility(View.GONE);
            txt_EngineStartInit.setVisibility(View.GONE);
        } else if (!isBoostCooling) {
            enginestartStarted = false;
            engineStartBtn.setBackgroundResource(R.drawable.button_engine_start_dark);
            engineStartBtn.setEnabled(true);
            txtEnginstartMsg.setText("   ");
            txt_EngineStartNotReady.setVisibility(View.GONE);
            txt_ScanCompleteEnginestart.setVisibility(View.GONE);

            // After a stop, the cooldown countdown is shown if cooling is still marked, and the
            // init text is shown otherwise.
            if (isEngineCooling) {
                txt_CountDownEnginestart.setVisibility(View.VISIBLE);
                txt_EngineStartInit.setVisibility(View.GONE);
            } else {
                txt_EngineStartInit.setVisibility(View.VISIBLE);
                txt_CountDownEnginestart.setVisibility(View.GONE);
            }
        }
    }
}
