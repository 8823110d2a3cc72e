package com.torrerio.android.cpmp.tools;

import android.content.Context;
import android.util.Base64;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.torrerio.android.commons.SmSharedPrefer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 保存腾讯微博的OAuth: the whole (Serializable) OAuthV1, Base64 text in the preferences.
 */
public class OauthHelper {

	private static final String PREFERENCES_NAME = "qqOauth";

	public static void saveOAuth(Context context, OAuthV1 oAuth) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(oAuth);
			out.close();
			new SmSharedPrefer(context, PREFERENCES_NAME).putVal("oauth",
					Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The kept OAuth, or null if none was kept (or it cannot be read). */
	public static OAuthV1 readOAuth(Context context) {
		String saved = new SmSharedPrefer(context, PREFERENCES_NAME).getVal("oauth");
		if (saved == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(saved, Base64.DEFAULT)));
			OAuthV1 oAuth = (OAuthV1) in.readObject();
			in.close();
			return oAuth;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
