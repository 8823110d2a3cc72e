/*
 * Tests the settings list, whose rows item() taps by position: sign-in, update check, feedback,
 * about and exit. Update tests use the storage card made and cleared around each test and a test
 * server that offers or withholds a new version. Feedback tests take the request the settings or
 * square screen makes to Faq, fill and submit it, then hand Faq's result back to the caller
 * through send(). Exit tests run the confirming click inside exits(), which refuses System.exit so
 * the JVM survives and reports whether the app tried to end.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.SqliteHelp;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.entity.Problem;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class SysSettingTest extends JobCase {
	/**
	 * Row positions of the settings list as item() taps them; they must follow the list's order.
	 */
	static final int LOGIN = 0, CHECK = 1, FEEDBACK = 2, ABOUT = 3, EXIT = 4;

	@Before
	public void card() {
		// Shared with MainActivityTest, so the update download here has the same storage set-up as
		// there.
		MainActivityTest.makeCard();
	}

	@After
	public void cleanCard() {
		MainActivityTest.clearCard();
	}

	@Test
	public void checkSaysUpToDateOrDownloadsTheNewVersion() throws Exception {
		Activity sys = open(SysSetting.class);
		item(sys, CHECK);
		idle(500);
		// With no update offered, the check shows only a toast and no dialog.
		assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The server now offers version 1.1 with the UPDATE bytes; accepting the prompt downloads
		// them, and the stored file's length must equal UPDATE.length.
		Server.offerUpdate("1.1", MainActivityTest.UPDATE);
		item(sys, CHECK);
		idle(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(800);
		assertEquals("下载成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivityTest.UPDATE.length, MainActivityTest.APK.length());
		assertTrue(MainActivityTest.installer(sys) != null);
	}

	@Test
	public void aThreePartVersionIsCheckedAndAFailedDownloadSaysSo() throws Exception {
		// A three-part version still leads to a prompt, so the check copes with more than two
		// parts.
		Server.offerUpdate("1.0.1", MainActivityTest.UPDATE);
		Activity sys = open(SysSetting.class);
		item(sys, CHECK);
		AlertDialog prompt = MainActivityTest.shownDialog();
		assertTrue(prompt != null && prompt.isShowing());

		// Stopping the server after the prompt but before OK makes the download itself fail, and
		// the prompt must then be closed.
		Server.stop();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("下载失败!", MainActivityTest.toast("下载失败!"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void feedbackFromSettingsIsPublishedUnderTopic23() throws Exception {
		signIn("zhang3", "张三");
		Activity sys = open(SysSetting.class);
		item(sys, FEEDBACK);
		send(sys, faq(sys, 6), "路灯不亮");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Feedback is posted under type 23 as the #问题反馈# tag, the text, a bar and the app version.
		assertTrue(post(R.string.new_list, "type", "23").contains("#问题反馈#路灯不亮 | 软件版本：1.0"));
	}

	@Test
	public void feedbackThatCannotBeSentIsKeptAsADraft() throws Exception {
		// on a device the problem list tab has opened the local cache by now
		DataCurlBiz.initData(app);
		Activity sys = open(SysSetting.class);
		item(sys, FEEDBACK);
		Activity faq = faq(sys, 6);
		// The server goes down only after Faq has opened, so submitting fails and the post is kept
		// locally under category 101.
		Server.stop();
		send(sys, faq, "井盖丢失");
		assertEquals("发布失败,已经存入草稿箱。", ShadowToast.getTextOfLatestToast());
		boolean kept = false;
		// Any draft row whose tag starts with the feedback tag and the typed text counts as kept.
		for (Problem p : new SqliteHelp<Problem>(Problem.class).findByWhere("where category = '101'")) {
			kept |= p.getTag().startsWith("#问题反馈#井盖丢失");
		}
		assertTrue(kept);

		// a blank answer gives no id either
		Server.start(Uri.parse(app.getString(R.string.root)).getPort());
		// A 200 with an empty body also counts as failure, so a second draft is stored, making two
		// in category 101.
		Server.failNext("/up", 200, "");
		item(sys, FEEDBACK);
		send(sys, faq(sys, 6), "路灯不亮");
		assertEquals("发布失败,已经存入草稿箱。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new SqliteHelp<Problem>(Problem.class).findByWhere("where category = '101'").size());
	}

	@Test
	public void feedbackFromTheSquareNeedsText() throws Exception {
		signIn("li4", "李四");
		Activity square = open(Main.class);
		AdapterView<?> grid = (AdapterView<?>) square.findViewById(R.id.gvMainMenu);
		// Position 5 of the square grid asks Faq for a result under code 5, where the settings row
		// uses 6.
		grid.performItemClick(null, 5, 5);
		Activity faq = faq(square, 5);
		// Submitting with no text shows a toast and leaves Faq open; send() then checks that the
		// filled form does finish.
		faq.findViewById(R.id.btn_submit).performClick();
		assertEquals("您没有输入任何内容？", ShadowToast.getTextOfLatestToast());
		assertFalse(faq.isFinishing());
		send(square, faq, "垃圾满了");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post(R.string.new_list, "type", "23").contains("#问题反馈#垃圾满了"));
	}

	@Test
	public void settingsOpenLoginAndAbout() throws Exception {
		Activity sys = open(SysSetting.class);
		item(sys, LOGIN);
		ShadowActivity.IntentForResult login = shadowOf(sys).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login is started for a result with code 5, while About is started without one.
		assertEquals(5, login.requestCode);
		item(sys, ABOUT);
		assertEquals(AboutUs.class.getName(), shadowOf(sys).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitFromSettingsOrBackAsksFirst() throws Exception {
		final SmSharedPrefer cursors = new SmSharedPrefer(app, "appConfig");
		final Activity sys = open(SysSetting.class);
		item(sys, EXIT);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(ask).getMessage());
		// Cancel leaves the settings screen running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(sys.isFinishing());

		// startId is seeded so the test can see that exiting removes it from appConfig.
		cursors.putVal("startId", "7");
		item(sys, EXIT);
		assertTrue(exits(confirm()));
		assertNull(cursors.getVal("startId"));
		assertTrue(sys.isFinishing());
		// Besides finishing, exiting starts the home screen.
		assertTrue(shadowOf(sys).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		Activity again = open(SysSetting.class);
		// Back asks with another message than the exit row but ends the app the same way.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(exits(confirm()));
	}

	/** OK on the dialog shown last. */
	private static Runnable confirm() {
		// Idling the main looper after the click runs whatever the button posts, so an exit queued
		// there still happens inside exits().
		return new Runnable() {
			public void run() {
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		};
	}

	/**
	 * Runs a click and tells whether it ended the app: App.exit's System.exit(0) would end the test
	 * JVM, so a SecurityManager stops it for the time of the click.
	 */
	static boolean exits(Runnable click) {
		// The manager in place before is put back in finally, even when the click throws something
		// else.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission check is allowed, so only exit is refused while this manager is
			// set.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			click.run();
			// Reaching here means the click returned without calling System.exit.
			return false;
		} catch (SecurityException e) {
			// Only status 0 gives the message "System.exit(0)"; any other status, or another
			// SecurityException, returns false.
			return "System.exit(0)".equals(e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static void item(Activity sys, int position) {
		AdapterView<?> list = (AdapterView<?>) sys.findViewById(R.id.lv_sys_setting);
		// A null view is passed with the position as both index and id.
		list.performItemClick(null, position, position);
	}

	/** The Faq screen that the activity asked for, for a result under the code given. */
	private Activity faq(Activity from, int code) throws Exception {
		// Takes the next start-for-result recorded on the caller, so each feedback tap is paired
		// with the faq() call that follows it.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(code, asked.requestCode);
		Activity faq = open(asked.intent);
		// The title check confirms that the intent opened the feedback screen.
		assertEquals("问题反馈", ((TextView) faq.findViewById(R.id.task_title)).getText().toString());
		return faq;
	}

	/** Writes the feedback, submits it and hands Faq's result back to its caller. */
	private void send(Activity from, Activity faq, String text) throws Exception {
		((EditText) faq.findViewById(R.id.edit_val)).setText(text);
		faq.findViewById(R.id.btn_submit).performClick();
		assertTrue(faq.isFinishing());
		// Faq's result is handed to the caller's result handling by hand, and the wait lets the
		// caller act on it before the toast is read.
		shadowOf(from).receiveResult(faq.getIntent(), shadowOf(faq).getResultCode(), shadowOf(faq).getResultIntent());
		idle(800);
	}
}
