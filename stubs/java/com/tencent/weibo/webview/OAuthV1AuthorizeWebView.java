/*
 * Stand-in for the Tencent Weibo SDK's OAuthV1AuthorizeWebView, written for this project from its
 * callers; not the real SDK. It shows no page: the user allows the app at once.
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;

/**
 * Started for a result with the extra "oauth"; returns result code 1 with the authorized OAuth in
 * the extra "oauth".
 */
public class OAuthV1AuthorizeWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 oAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		oAuth.setOauthVerifier(String.valueOf(System.currentTimeMillis()));
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(1, data);
		finish();
	}
}
