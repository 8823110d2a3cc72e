/*
 * Stand-in for the Tencent Weibo SDK's OAuthV1, written for this project from its callers; not
 * the real SDK.
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/**
 * The state of an OAuth 1.0 sign-in. It travels in Intents (extra "oauth") and is kept by the
 * app, so it is Serializable.
 */
public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	String oauthCallback;
	String oauthConsumerKey;
	String oauthConsumerSecret;
	/** set by the authorization page */
	String oauthVerifier;
	/** the access token: null until OAuthV1Client.accessToken has changed a verifier for it */
	String oauthToken;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public OAuthV1(String oauthConsumerKey, String oauthConsumerSecret, String oauthCallback) {
		this(oauthCallback);
		this.oauthConsumerKey = oauthConsumerKey;
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	public String getOauthToken() {
		return oauthToken;
	}
}
