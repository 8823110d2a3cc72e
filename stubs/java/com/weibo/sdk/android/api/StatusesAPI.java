/*
 * Stand-in for the Sina Weibo SDK's StatusesAPI, written for this project from its callers; not
 * the real SDK.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Posting a status only records it, for a run or a test to see.
 */
public class StatusesAPI extends WeiboAPI {

	/** What was posted with a valid token: {text, picture path or null}, oldest first. */
	public static final List<String[]> posted = new Vector<String[]>();

	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		upload(content, null, lat, lon, listener);
	}

	public void upload(String content, String file, String lat, String lon,
			RequestListener listener) {
		if (isSessionValid()) {
			posted.add(new String[] { content, file });
		}
		reply("{\"id\":" + posted.size() + ",\"text\":" + JSONObject.quote(content) + "}",
				listener);
	}
}
