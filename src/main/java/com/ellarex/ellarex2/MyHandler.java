package com.ellarex.ellarex2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Main-thread handler for short messages to the user: a message with what 100 carries the text
 * in obj, which is shown as a toast.
 */
public class MyHandler extends Handler {
	private final Context context;

	public MyHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
