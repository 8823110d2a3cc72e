/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken, written for this project from its callers;
 * not the real SDK.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * An access token and the time (ms) at which it expires.
 */
public class Oauth2AccessToken {

	private String mToken = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	/**
	 * @param expiresIn the seconds from now the token lasts, as the authorization gives them
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** Valid while there is a token and its expiry time is still ahead. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
