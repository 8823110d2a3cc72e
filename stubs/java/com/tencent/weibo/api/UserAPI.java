/*
 * Stand-in for the Tencent Weibo SDK's UserAPI, written for this project from its callers; not
 * the real SDK.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

/**
 * The signed-in user's profile. A run or a test sets who the user is through the static fields
 * before signing in.
 */
public class UserAPI {

	/** the account name */
	public static String name = "qquser";
	public static String nick = "腾讯用户";
	/** "1" male, "2" female, anything else unknown */
	public static String sex = "1";
	/** the avatar's base URL: the app replaces "app" by "t2" in it and adds "/100" (the size) */
	public static String head = "http://127.0.0.1:8686/media/1";

	public UserAPI(String version) {
	}

	/**
	 * @return {"ret":0,"data":{"name","nick","sex","head"}}, or null unless the OAuth is
	 *         authorized
	 */
	public String info(OAuthV1 oAuth, String format) {
		if (oAuth == null || oAuth.getOauthToken() == null) {
			return null;
		}
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"name\":" + JSONObject.quote(name)
				+ ",\"nick\":" + JSONObject.quote(nick) + ",\"sex\":" + JSONObject.quote(sex)
				+ ",\"head\":" + JSONObject.quote(head) + "}}";
	}

	public void shutdownConnection() {
	}
}
