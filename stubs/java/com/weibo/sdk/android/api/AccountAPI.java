/*
 * Stand-in for the Sina Weibo SDK's AccountAPI, written for this project from its callers; not
 * the real SDK.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** Replies with the signed-in user's id ({@link UsersAPI#uid}) as "uid". */
	public void getUid(RequestListener listener) {
		reply("{\"uid\":" + UsersAPI.uid + "}", listener);
	}
}
