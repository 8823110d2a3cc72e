/*
 * Stand-in for the Tencent Weibo SDK's OAuthV1Client, written for this project from its callers;
 * not the real SDK. It asks no server.
 */
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV1Client {

	private static QHttpClient sQHttpClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return sQHttpClient;
	}

	public static void setQHttpClient(QHttpClient qHttpClient) {
		sQHttpClient = qHttpClient;
	}

	/** The stand-in needs no request token: the OAuth goes on to the authorization page as is. */
	public static OAuthV1 requestToken(OAuthV1 oAuth) {
		return oAuth;
	}

	/** Changes the verifier that the authorization page gave for an access token. */
	public static OAuthV1 accessToken(OAuthV1 oAuth) {
		if (oAuth.oauthVerifier != null) {
			oAuth.oauthToken = "qq-" + oAuth.oauthVerifier;
		}
		return oAuth;
	}
}
