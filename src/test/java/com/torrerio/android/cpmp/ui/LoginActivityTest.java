/*
 * Drives LoginActivity against the local server. It covers local accounts registered with an
 * MD5-hashed password; the toasts for an unknown account, a wrong password or empty fields; Weibo
 * sign-in through Sina and Tencent; and switching user from SysSetting. login() types the name and
 * password, taps the button and idles 800 ms. Results are read from toasts, the next started
 * activity, the "initUserData" preferences and the server's account info.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.weibo.sdk.android.api.UsersAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.Start;

public class LoginActivityTest extends JobCase {

	private Activity login(Activity login, String uname, String pwd) throws Exception {
		((EditText) login.findViewById(R.id.txt_login_user_name)).setText(uname);
		((EditText) login.findViewById(R.id.txt_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Gives the request and its reply time to run before the caller checks the outcome.
		idle(800);
		return login;
	}

	/**
	 * The server's account record for uname, parsed as JSON.
	 */
	private JSONObject account(String uname) throws Exception {
		return new JSONObject(post(R.string.accinfourl, "uname", uname));
	}

	private SmSharedPrefer user() {
		return new SmSharedPrefer(app, "initUserData");
	}

	/** A picture on the server: the Weibo stand-ins' avatar URLs point at media 1. */
	private void uploadAvatar() throws Exception {
		File f = new File(app.getCacheDir(), "head.png");
		FileOutputStream os = new FileOutputStream(f);
		// Writes a 40×40 PNG to the cache and uploads it. The server must answer "1", so this has
		// to be the first upload in the test.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		assertEquals("1", upMedia(f));
	}

	@Test
	public void localLoginKeepsTheAccountAndOpensTheTabs() throws Exception {
		// The server holds the MD5 of the password. The typed plain password logs in, and its hash
		// is what gets kept under "pwd".
		post(R.string.register_url, "uname", "alice", "pswd", MD5Util.toMD5("abc123"), "name", "爱丽丝", "sex", "1", "email", "a@example.com");
		Activity login = login(open(LoginActivity.class), "alice", "abc123");

		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("爱丽丝", user().getVal("name"));
		// The registered sex "1" is kept as "女".
		assertEquals("女", user().getVal("sex"));
		assertEquals("a@example.com", user().getVal("email"));
		// An account with no icon keeps a single space as "acciconid".
		assertEquals(" ", user().getVal("acciconid"));
		assertEquals(MD5Util.toMD5("abc123"), user().getVal("pwd"));
	}

	@Test
	public void unknownAccountWrongPasswordAndEmptyNameOrPassword() throws Exception {
		signIn("alice", "Alice");
		login(open(LoginActivity.class), "bob", "abc123");
		assertEquals("账户不存在？", ShadowToast.getTextOfLatestToast());
		login(open(LoginActivity.class), "alice", "abc124");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		// an empty password is caught before any request
		login(open(LoginActivity.class), "alice", "");
		assertEquals("输入信息不完整！", ShadowToast.getTextOfLatestToast());
		assertFalse(Alert.isProgressShow());
		login(open(LoginActivity.class), "", "abc123");
		assertEquals("输入信息不完整！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaSignInRegistersFirstThenUpdates() throws Exception {
		uploadAvatar();
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.btn_login_sina_weibo).performClick();
		// Waits up to 3000 ms for the next started activity.
		Intent next = Start.waitForNext(login, 3000);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The Sina uid, as text, is the account name.
		String uname = UsersAPI.uid + "";
		JSONObject acc = account(uname);
		assertEquals(UsersAPI.screenName, acc.getString("name"));
		// The icon id kept locally matches the one the server stores for the account.
		assertEquals(user().getVal("acciconid"), acc.getString("acciconid"));
		assertEquals("sina", user().getVal("type"));
		// the tabs take the kept token: they ask for no new sign-in
		assertNull(shadowOf(open(next)).getNextStartedActivity());

		// Changes the name on the server. The second Sina sign-in writes the Weibo screen name
		// back over it.
		post(R.string.editaccinfourl, "uname", uname, "name", "改过的名字");
		login = open(LoginActivity.class);
		login.findViewById(R.id.btn_login_sina_weibo).performClick();
		assertTrue(Start.waitForNext(login, 3000) != null);
		assertEquals(UsersAPI.screenName, account(uname).getString("name"));
		assertFalse(Alert.isProgressShow());
	}

	@Test
	public void tencentSignInRegistersWithTheAvatar() throws Exception {
		uploadAvatar();
		// Saved here and restored in finally, so the changed head URL never outlives this test.
		String head = UserAPI.head;
		// the app adds the size ("/100") to the head URL
		UserAPI.head = app.getString(R.string.root) + "/media/1?size=";
		Activity login = open(LoginActivity.class);
		Intent next;
		try {
			login.findViewById(R.id.btn_login_tencent_weibo).performClick();
			Intent authorize = shadowOf(login).getNextStartedActivity();
			// Builds the authorize page from the started intent and feeds its result back to the
			// login screen, as a returning activity would.
			Activity page = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, authorize).create().get();
			shadowOf(login).receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
			next = Start.waitForNext(login, 3000);
		} finally {
			UserAPI.head = head;
		}

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		JSONObject acc = account(UserAPI.name);
		assertEquals(UserAPI.nick, acc.getString("name"));
		// The account's icon is a new media id "2", after the picture uploaded as "1".
		assertEquals("2", acc.getString("acciconid"));
		assertEquals("qq", user().getVal("type"));
		// The Tencent token is kept through OauthHelper.
		assertTrue(OauthHelper.readOAuth(app).getOauthToken() != null);
		assertNull(shadowOf(open(next)).getNextStartedActivity());
	}

	@Test
	public void switchingUserClearsTheListCursors() throws Exception {
		signIn("alice", "Alice");
		signIn("bob", "Bob");
		SmSharedPrefer lists = new SmSharedPrefer(app, "appConfig");
		// Sets the list cursors that a user switch must clear.
		for (String k : new String[] { "myUpStartIded", "myUpEndIded", "hisCollectEndIded" }) {
			lists.putVal(k, "7");
		}
		Activity more = open(SysSetting.class);
		ListView items = (ListView) more.findViewById(R.id.lv_sys_setting);
		// The first settings item leads to the login screen, which next() returns.
		items.performItemClick(null, 0, items.getAdapter().getItemId(0));
		login(next(more, 500), "alice", "abc123");

		assertEquals("alice", user().getVal("uname"));
		// After signing in as alice over bob, all three cursors are gone.
		assertNull(lists.getVal("myUpStartIded"));
		assertNull(lists.getVal("myUpEndIded"));
		assertNull(lists.getVal("hisCollectEndIded"));
	}
}
