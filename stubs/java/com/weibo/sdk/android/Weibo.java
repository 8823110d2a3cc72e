/*
 * Stand-in for the Sina Weibo SDK's Weibo (the sign-in entry), written for this project from its
 * callers; not the real SDK. It shows no sign-in page: every authorization is granted.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {

	/** The seconds a granted token lasts (one day). */
	private static final String EXPIRES_IN = "86400";

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	/**
	 * Grants the authorization as if the user had signed in and allowed the app: the listener
	 * gets "access_token" and "expires_in" on the main thread, as after the sign-in page.
	 */
	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "sina-" + System.currentTimeMillis());
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}
}
