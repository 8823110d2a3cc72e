/*
 * Shows a popup through Alert.popup with the broadcast's action plus fixed text, and logs a
 * verbose line for each broadcast.
 */
package com.torrerio.android.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestBroadReceier extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Alert.popup(context, intent.getAction()+"  one 收到通知");
		Log.v("TestBroadReceier", "接受通知");
	}

}
