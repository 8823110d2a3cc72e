/*
 * Stand-in for the Sina Weibo SDK's UsersAPI, written for this project from its callers; not the
 * real SDK.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

/**
 * The signed-in user's profile. A run or a test sets who the user is through the static fields
 * before signing in.
 */
public class UsersAPI extends WeiboAPI {

	public static long uid = 1000001;
	public static String screenName = "微博用户";
	/** "m", "f" or "n" (unknown) */
	public static String gender = "m";
	/** the URL of the large avatar, which the app downloads */
	public static String avatarLarge = "http://127.0.0.1:8686/media/1";

	public UsersAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** Replies with the profile: "id", "screen_name", "gender", "avatar_large". */
	public void show(long uid, RequestListener listener) {
		reply("{\"id\":" + UsersAPI.uid + ",\"screen_name\":" + JSONObject.quote(screenName)
				+ ",\"gender\":" + JSONObject.quote(gender) + ",\"avatar_large\":"
				+ JSONObject.quote(avatarLarge) + "}", listener);
	}
}
