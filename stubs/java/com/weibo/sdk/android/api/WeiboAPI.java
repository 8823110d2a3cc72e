/*
 * Part of the stand-in for the Sina Weibo SDK's API classes, written for this project; not the
 * real SDK.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * The calls answer asynchronously, on a worker thread, and only to a valid token.
 */
abstract class WeiboAPI {

	private final Oauth2AccessToken mToken;

	WeiboAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	boolean isSessionValid() {
		return mToken != null && mToken.isSessionValid();
	}

	void reply(final String response, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (isSessionValid()) {
					listener.onComplete(response);
				} else {
					listener.onError(new WeiboException("invalid_access_token"));
				}
			}
		}.start();
	}
}
