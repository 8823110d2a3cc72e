/*
 * Checks the password-recovery screen opened from login: a malformed email keeps it open with a
 * dialog, and a well-formed one, spaces around it included, returns to the login screen.
 */
package com.torrerio.android.cpmp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GetPasswordTest extends JobCase {

	@Test
	public void onlyAWellFormedEmailGoesBackToLogin() throws Exception {
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.btn_get_password).performClick();
		Activity get = next(login, 500);
		EditText email = (EditText) get.findViewById(R.id.txtUserEmailAddress);

		email.setText("alice@");
		get.findViewById(R.id.btn_get_password).performClick();
		assertEquals("邮箱格式不正确！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(get.isFinishing());

		// Leading and trailing spaces do not make the address fail the format check.
		email.setText(" alice@example.com ");
		get.findViewById(R.id.btn_get_password).performClick();
		// Even when the server cannot be reached, the screen shows a toast, starts login and
		// finishes.
		assertEquals("非常抱歉，服务器暂时不可用，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
		assertTrue(get.isFinishing());
	}
}
