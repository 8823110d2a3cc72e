/*
 * Stand-in for the Tencent Weibo SDK's TAPI (posting), written for this project from its callers;
 * not the real SDK.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.util.List;
import java.util.Vector;

/**
 * Posting only records what was posted, for a run or a test to see.
 */
public class TAPI {

	/** What was posted with an authorized OAuth: {text, picture path or null}, oldest first. */
	public static final List<String[]> posted = new Vector<String[]>();

	public TAPI(String version) {
	}

	/** @return {"ret":0,...}, or null unless the OAuth is authorized */
	public String add(OAuthV1 oAuth, String format, String content, String clientip) {
		return addPic(oAuth, format, content, clientip, null);
	}

	public String addPic(OAuthV1 oAuth, String format, String content, String clientip,
			String picpath) {
		if (oAuth == null || oAuth.getOauthToken() == null) {
			return null;
		}
		posted.add(new String[] { content, picpath });
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + posted.size() + "\"}}";
	}

	public void shutdownConnection() {
	}
}
