/*
 * Inflates the home layout, applies the condensed font to its text views and passes connect-button
 * taps to a listener that the host supplies.
 */
package com.ellarex.ellarex2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wilinktech.utils.AndroidUtils;

/**
 * The start screen; its connect button asks the host to open the connect view.
 */
public class HomeFragment extends Fragment {

	public interface subHomeListener {
		void onConnectBtnClick();
	}

	/**
	 * Read when the button is tapped, not when the view is built, so it may be set after
	 * onCreateView but must be set before the first tap.
	 */
	private subHomeListener homeListener;

	public void setSubHomeListener(subHomeListener listener) {
		this.homeListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false, the view is only returned and the fragment framework attaches
		// it to the container.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		view.findViewById(R.id.btnHomeConnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeListener.onConnectBtnClick();
			}
		});

		// setup font for this view
		AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
		return view;
	}
}
