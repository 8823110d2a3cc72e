/*
 * Changes the signed-in user's password through the update screen and checks the server login, the
 * stored MD5 hash and the toasts. The screen takes a field's value when that field loses focus, so
 * change() focuses each field before typing and then moves focus back to the first, while
 * typeAndSend() leaves the last typed field focused to show its value is still sent. A status 200
 * reply holding HTML counts as failure and leaves the stored hash unchanged.
 */
package com.torrerio.android.cpmp.ui.my_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class UpdatePasswordTest extends JobCase {

	/** Types each field in turn: the screen takes a value when its field loses the focus. */
	private Activity change(String old, String pwd) throws Exception {
		Activity screen = open(UpdatePassword.class);
		// texts pairs with ids by index; the new password fills both the new and the confirm
		// field.
		int[] ids = { R.id.txtOldPassword, R.id.txtNewPassword, R.id.txtVerifyNewPasswrod };
		String[] texts = { old, pwd, pwd };
		for (int i = 0; i < 3; i++) {
			EditText field = (EditText) screen.findViewById(ids[i]);
			field.requestFocus();
			field.setText(texts[i]);
		}
		// Moving focus off the confirm field makes the screen take its value before the button is
		// pressed.
		screen.findViewById(R.id.txtOldPassword).requestFocus();
		screen.findViewById(R.id.btn_update_password).performClick();
		idle(600);
		return screen;
	}

	@Test
	public void newPasswordIsSavedOnTheServerAndKept() throws Exception {
		signIn("alice", "Alice");
		Activity screen = change("abc123", "abcd1234");

		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The stored pwd is the MD5 of the new password.
		assertEquals(MD5Util.toMD5("abcd1234"), new SmSharedPrefer(app, "initUserData").getVal("pwd"));
		assertEquals("0", post(R.string.login_url, "uname", "alice", "pswd", MD5Util.toMD5("abcd1234")));
	}

	@Test
	public void theSamePasswordIsRefused() throws Exception {
		signIn("alice", "Alice");
		change("abc123", "abc123");
		assertEquals("新密码与原始密码一样，无法修改！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOddReplyIsNoSuccess() throws Exception {
		signIn("alice", "Alice");
		// Only the next call to this path gets the HTML body with status 200.
		Server.failNext("/editaccpwdurl", 200, "<html>error</html>");
		Activity screen = change("abc123", "abcd1234");
		assertEquals("服务器连接失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The old hash stays stored when the change fails.
		assertEquals(MD5Util.toMD5("abc123"), new SmSharedPrefer(app, "initUserData").getVal("pwd"));
	}

	/** Types the fields in the order given and taps the button while the last one keeps the focus. */
	private void typeAndSend(int[] ids, String... texts) throws Exception {
		Activity screen = open(UpdatePassword.class);
		for (int i = 0; i < ids.length; i++) {
			EditText field = (EditText) screen.findViewById(ids[i]);
			field.requestFocus();
			field.setText(texts[i]);
		}
		screen.findViewById(R.id.btn_update_password).performClick();
		idle(600);
	}

	@Test
	public void theFieldTypedLastIsTheOneSent() throws Exception {
		signIn("alice", "Alice");
		// The new password field is typed last and still has the focus when the button is pressed.
		typeAndSend(new int[] { R.id.txtOldPassword, R.id.txtVerifyNewPasswrod, R.id.txtNewPassword },
				"abc123", "abcd1234", "abcd1234");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", post(R.string.login_url, "uname", "alice", "pswd", MD5Util.toMD5("abcd1234")));

		// Here the old password field is typed last and keeps the focus, and the change from
		// abcd1234 to abcd5678 still goes through.
		typeAndSend(new int[] { R.id.txtNewPassword, R.id.txtVerifyNewPasswrod, R.id.txtOldPassword },
				"abcd5678", "abcd5678", "abcd1234");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", post(R.string.login_url, "uname", "alice", "pswd", MD5Util.toMD5("abcd5678")));
	}
}
