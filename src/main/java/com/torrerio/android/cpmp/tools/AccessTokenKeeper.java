package com.torrerio.android.cpmp.tools;

import android.content.Context;

import com.torrerio.android.commons.SmSharedPrefer;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博的Token: the token and its expiry time (ms), so that a token read back expires when
 * the kept one did.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sinaToken";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SmSharedPrefer prefer = new SmSharedPrefer(context, PREFERENCES_NAME);
		prefer.putVal("token", token.getToken());
		prefer.putVal("expiresTime", String.valueOf(token.getExpiresTime()));
	}

	/** Never null: with nothing kept, a token that is not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SmSharedPrefer prefer = new SmSharedPrefer(context, PREFERENCES_NAME);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(prefer.getVal("token", ""));
		token.setExpiresTime(Long.parseLong(prefer.getVal("expiresTime", "0")));
		return token;
	}
}
