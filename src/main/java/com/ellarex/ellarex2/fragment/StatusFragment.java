package com.ellarex.ellarex2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellarex.ellarex2.ConnectData;
import com.ellarex.ellarex2.DeviceInfo.DeviceType;
import com.ellarex.ellarex2.MQTTService.BatteryType;
import com.ellarex.ellarex2.R;
import com.wilinktech.utils.AndroidUtils;

import java.util.Locale;

/**
 * Shows the connected device's readings from ConnectData: voltage, current, charge percent,
 * charged Ah and battery type. A monitor measures no current or charge, so its form hides those
 * rows.
 */
public class StatusFragment extends Fragment {
    private View view;
    private TextView txtVoltage, txtCurrent, txtPercent, txtCharged, txtBatteryType;
    private View currentRow, chargedRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status, container, false);
        txtVoltage = (TextView) view.findViewById(R.id.txtStatusVoltage);
        txtCurrent = (TextView) view.findViewById(R.id.txtStatusCurrent);
        txtPercent = (TextView) view.findViewById(R.id.txtStatusPercent);
        txtCharged = (TextView) view.findViewById(R.id.txtStatusCharged);
        txtBatteryType = (TextView) view.findViewById(R.id.txtStatusBatteryType);
        currentRow = view.findViewById(R.id.statusCurrentRow);
        chargedRow = view.findViewById(R.id.statusChargedRow);

        // setup font for this view
        AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        showStatus();
        return view;
    }

    /**
     * Can be called from any thread; the views are refreshed on the UI thread.
     */
    public void updateUI() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::showStatus);
    }

    /**
     * Runs before the view is shown: picks the form for the connected type and shows the latest
     * readings. A monitor chosen in the device list shows the battery type stored for it.
     */
    public void prepareForDisplay() {
        DeviceType type = ConnectData.getConnectedType();
        if (type == DeviceType.MONITOR && ConnectData.selectedDevice != null) {
            ConnectData.getConnectedStatus().batteryType = BatteryType.values()[ConnectData.selectedDevice.batteryType];
        }
        showForm(type);
        showStatus();
    }

    /**
     * Called once a device is connected. A monitor shows the battery type chosen for it; a charger
     * shows the one it reports, which may already have arrived.
     */
    public void setDeviceUI(DeviceType type, BatteryType batteryType) {
        if (type == DeviceType.MONITOR) {
            ConnectData.getConnectedStatus().batteryType = batteryType;
        }
        showForm(type);
        showStatus();
    }

    private void showForm(DeviceType type) {
        if (view == null || type == null) {
            return;
        }
        int chargerOnly = type == DeviceType.CHARGER ? View.VISIBLE : View.GONE;
        currentRow.setVisibility(chargerOnly);
        chargedRow.setVisibility(chargerOnly);
    }

    /**
     * Shows the latest readings.
     */
    void showStatus() {
        if (view == null) {
            return;
        }
        ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
        txtVoltage.setText(String.format(Locale.US, "%.1fV", status.voltage));
        txtCurrent.setText(String.format(Locale.US, "%.1fA", status.current));
        txtPercent.setText(String.format(Locale.US, "%d%%", status.soc));
        txtCharged.setText(String.format(Locale.US, "%.1fAh", status.charged));
        txtBatteryType.setText(status.batteryType == null ? "" : status.batteryType.name());
    }
}
