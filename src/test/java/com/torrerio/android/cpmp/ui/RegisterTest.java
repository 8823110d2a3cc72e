/*
 * Drives registration from the login screen's register button and checks what a sign-up leaves
 * behind: the toast, the tab screen started next, the locally stored user name and the server's
 * own account records. The helper register() fills the four fields and submits, so each test
 * differs only in its inputs and in the user data it seeds first. The last test covers a taken
 * name, a taken email and a mismatched confirmation, each reported its own way.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends JobCase {

	/**
	 * Each call opens a fresh login screen, so repeated calls in one test start from scratch; the
	 * waits given to next and idle let the screen switch and the submit's reply finish before the
	 * caller reads toasts or stored values.
	 */
	private Activity register(String uname, String pwd, String again, String email) throws Exception {
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.btn_reg).performClick();
		Activity reg = next(login, 500);
		((EditText) reg.findViewById(R.id.txtUserName)).setText(uname);
		((EditText) reg.findViewById(R.id.txtPassword)).setText(pwd);
		((EditText) reg.findViewById(R.id.txtVerifyUserPasswrod)).setText(again);
		((EditText) reg.findViewById(R.id.txtUserEmailAddress)).setText(email);
		reg.findViewById(R.id.btnRegisterSubmit).performClick();
		idle(600);
		return reg;
	}

	@Test
	public void registeredAccountSignsInAndOpensTheTabs() throws Exception {
		Activity reg = register("carol", "abc123", "abc123", "c@example.com");

		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("carol", new SmSharedPrefer(app, "initUserData").getVal("uname"));
		// A login with the MD5 of the password answers "0", the reply the password tests also
		// expect after a working change.
		assertEquals("0", post(R.string.login_url, "uname", "carol", "pswd", MD5Util.toMD5("abc123")));
		assertEquals("c@example.com", new JSONObject(post(R.string.accinfourl, "uname", "carol")).getString("email"));
	}

	@Test
	public void localAccountAfterAWeiboSignInIsLocal() throws Exception {
		// Seeds a third-party sign-in type and a qq value; registering a local account must set
		// uname and drop both.
		SmSharedPrefer user = new SmSharedPrefer(app, "initUserData");
		user.putVal("type", "sina");
		user.putVal("qq", "qq");
		register("carol", "abc123", "abc123", "c@example.com");

		assertEquals("carol", user.getVal("uname"));
		assertNull(user.getVal("type"));
		assertNull(user.getVal("qq"));
	}

	@Test
	public void takenNameOrEmailAndAMismatchedPassword() throws Exception {
		signIn("carol", "Carol");
		register("carol", "abc123", "abc123", "x@example.com");
		assertEquals("账户已经存在？", ShadowToast.getTextOfLatestToast());
		register("dave", "abc123", "abc123", "carol@example.com");
		assertEquals("邮箱已注册？", ShadowToast.getTextOfLatestToast());

		// Clearing toasts lets the last assertion show that a password mismatch gives only a
		// dialog and no toast.
		ShadowToast.reset();
		register("dave", "abc123", "abc124", "d@example.com");
		assertEquals("两次密码不一致！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(ShadowToast.getLatestToast());
	}
}
