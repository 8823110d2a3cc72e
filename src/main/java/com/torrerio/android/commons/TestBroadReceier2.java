/*
 * Answers any broadcast with a fixed popup through Alert.popup and a verbose log line, ignoring
 * the intent.
 */
package com.torrerio.android.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestBroadReceier2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Alert.popup(context, "**");
		Log.v("TestBroadReceier2", "msg");
	}
}
