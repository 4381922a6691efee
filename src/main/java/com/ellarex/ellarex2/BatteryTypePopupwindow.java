/*
 * Shows a full-width drop-down under an anchor view with four buttons, each tied to one
 * MQTTService.BatteryType. The constructor inflates the layout, wires each button through bind and
 * applies a font, so show can be called right after construction. A tap dismisses the window
 * first, so it is already closing when the listener receives the type.
 */
package com.ellarex.ellarex2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wilinktech.utils.AndroidUtils;

/**
 * Drop-down list of battery types; a choice is passed to the listener and closes the list.
 */
public class BatteryTypePopupwindow extends PopupWindow {

	public interface BatteryClickListener {
		void onBatteryTypeClicked(MQTTService.BatteryType type);
	}

	private final BatteryClickListener listener;

	public BatteryTypePopupwindow(Activity activity, BatteryClickListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.popupwindow_battery_type, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listener = listener;
		setOutsideTouchable(true);
		// PopupWindow needs a non-null background for outside touches to dismiss it on older
		// Android versions, and an empty BitmapDrawable supplies one.
		setBackgroundDrawable(new BitmapDrawable());

		View layout = getContentView();
		bind(layout, R.id.btnBatteryTypeStandard, MQTTService.BatteryType.STANDARD);
		bind(layout, R.id.btnBatteryTypeAgm, MQTTService.BatteryType.AGM);
		bind(layout, R.id.btnBatteryTypeCalcium, MQTTService.BatteryType.CALCIUM);
		bind(layout, R.id.btnBatteryTypeLithium, MQTTService.BatteryType.LITHIUM);

		// setup font for this view
		AndroidUtils.changeFont(activity, (ViewGroup) layout, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
	}

	/**
	 * If the layout has no view with this id, the constructor throws NullPointerException. Each
	 * button captures its own final type.
	 */
	private void bind(View layout, int id, final MQTTService.BatteryType type) {
		layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onBatteryTypeClicked(type);
			}
		});
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
