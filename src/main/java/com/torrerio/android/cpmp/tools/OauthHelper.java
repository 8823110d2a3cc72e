package com.torrerio.android.cpmp.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.ui.LoginActivity;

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

	/**
	 * Asks the Tencent user API about the kept OAuth on a worker thread, as the call goes to the
	 * network. Only a null reply is taken as a lost authorization: the activity says so and goes
	 * to the login screen. An exception from the call is printed and the user stays.
	 */
	public static void checkOAuth(final Activity activity, final OAuthV1 oAuth) {
		final UserAPI userAPI = new UserAPI("1.0");
		new Thread(new Runnable() {
			public void run() {
				try {
					if (userAPI.info(oAuth, "json") == null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, "需要重新获取授权或者注册账号登录!",
										Toast.LENGTH_LONG).show();
								SmRedirect.forward(activity, LoginActivity.class, true);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				userAPI.shutdownConnection();
			}
		}).start();
	}
}
