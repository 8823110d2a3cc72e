/*
 * Tests MainActivity's tabs, its update prompt and download, and its options menu against the
 * local server. update() gives the installed package and the downloaded archive the signatures
 * passed to it, makes the server offer version 1.1, accepts the prompt and idles. Results are then
 * read from toasts, the APK file and the started intents. makeCard and clearCard create and remove
 * the relative "sdcard" folders around each test. shownDialog and toast poll with Start.idleFor.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import host.Start;
import server.Server;

public class MainActivityTest extends JobCase {
	/** Where MainActivity and SysSetting write the update, relative to the working directory. */
	static final File APK = new File("sdcard/urban_problems_support/download/urban_problems.apk");
	/**
	 * The offered bytes begin with the zip signature "PK\3\4", which is how an APK starts.
	 */
	static final byte[] UPDATE = { 'P', 'K', 3, 4 };

	@Before
	public void card() {
		makeCard();
	}

	@After
	public void cleanCard() {
		clearCard();
	}

	/** The app folder on the card, which the start has made on a device. */
	static void makeCard() {
		// Creates the folder two levels above the APK, not the download folder itself.
		APK.getParentFile().getParentFile().mkdirs();
	}

	/** Removes the update and the folders, if nothing else is in them. */
	static void clearCard() {
		// Walks up from the APK to "sdcard", whose parent is null. File.delete fails on a folder
		// that still has content, so such folders stay.
		for (File f = APK; f != null; f = f.getParentFile()) {
			f.delete();
		}
	}

	@Test
	public void tabsFollowTheRadioGroupAndAnUpToDateAppIsNotPrompted() throws Exception {
		TabActivity main = (TabActivity) open(MainActivity.class);
		idle(500);
		// No update is offered in this test, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		TabHost tabs = main.getTabHost();
		int[] radios = { R.id.radio_news, R.id.radio_topic, R.id.radio_pic, R.id.radio_follow, R.id.radio_vote };
		String[] tags = { "index", "message", "center", "square", "more" };
		// Clicks from the last radio to the first, so each click changes the tab. tags[i] is the
		// tab for radios[i].
		for (int i = radios.length - 1; i >= 0; i--) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
		}
		main.findViewById(R.id.radio_vote).performClick();
		ViewGroup page = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		// The "more" tab holds the settings list.
		assertTrue(page.getChildAt(0).findViewById(R.id.lv_sys_setting) != null);
	}

	@Test
	public void anUpdateSignedLikeTheAppGoesToTheInstaller() throws Exception {
		// The signatures match, so the file is kept and handed to the installer with its file URI
		// and the APK MIME type.
		Activity main = update(new Signature("0a0b"), new Signature("0a0b"));

		assertEquals("下载成功!", ShadowToast.getTextOfLatestToast());
		Intent install = installer(main);
		assertEquals(Uri.fromFile(APK), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] got = new byte[UPDATE.length];
		FileInputStream in = new FileInputStream(APK);
		in.read(got);
		in.close();
		assertArrayEquals(UPDATE, got);
	}

	@Test
	public void anUpdateSignedOtherwiseIsDeleted() throws Exception {
		// The signatures differ, so the file is deleted and no installer is started.
		Activity main = update(new Signature("0a0b"), new Signature("0c0d"));

		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(APK.exists());
		assertNull(installer(main));
	}

	@Test
	public void aLaterReleaseIsOfferedWhateverItsParts() throws Exception {
		Server.offerUpdate("1.0.1", UPDATE);
		open(MainActivity.class);
		AlertDialog first = shownDialog();
		assertTrue(first != null && first.isShowing());
		first.dismiss();

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// Versions are compared part by part as numbers. "1.10" is later than "1.9", although it
		// sorts lower as text.
		Server.offerUpdate("1.10", UPDATE);
		open(MainActivity.class);
		// A new prompt, not the one dismissed above.
		assertTrue(shownDialog() != first);
		assertTrue(shownDialog().isShowing());
	}

	@Test
	public void aFailedDownloadIsReportedAndNotOfferedAgain() throws Exception {
		// The download answers 500. This shows a failure toast, and the prompt is left closed.
		Server.failNext("/download_app_url", 500, "");
		update(new Signature("0a0b"), new Signature("0a0b"));
		assertEquals("下载失败!", toast("下载失败!"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowToast.reset();
		open(MainActivity.class);
		AlertDialog prompt = shownDialog();
		// With the server down, accepting the prompt again ends in the same toast.
		Server.stop();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("下载失败!", toast("下载失败!"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theMenuOpensAboutAndExitsAtOnce() throws Exception {
		final Activity main = open(MainActivity.class);
		// Clears earlier started intents so next() finds the About screen.
		drain(main);
		shadowOf(main).clickMenuItem(R.id.setting_about);
		Activity about = next(main, 500);
		assertTrue(about instanceof AboutUs);
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		// SysSettingTest.exits runs the menu click. Exiting finishes main and starts the home
		// screen.
		assertTrue(SysSettingTest.exits(new Runnable() {
			public void run() {
				shadowOf(main).clickMenuItem(R.id.setting_exit);
			}
		}));
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** The installed app and the offered file signed as given; the user accepts the update prompt. */
	private Activity update(Signature installed, Signature download) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { installed };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { download };
		pm.setPackageArchiveInfo(APK.getAbsolutePath(), archive);
		Server.offerUpdate("1.1", UPDATE);

		Activity main = open(MainActivity.class);
		AlertDialog prompt = shownDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(800);
		return main;
	}

	/** The dialog shown last, once one is showing (5 s at most). */
	static AlertDialog shownDialog() throws InterruptedException {
		AlertDialog d;
		// d is assigned in the condition. The loop runs until the latest dialog exists and is
		// showing, at most 50 × 100 ms.
		for (int i = 0; i < 50 && ((d = ShadowAlertDialog.getLatestAlertDialog()) == null || !d.isShowing()); i++) {
			Start.idleFor(100);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of the latest toast, once it reads text (5 s at most). */
	static String toast(String text) throws InterruptedException {
		for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Start.idleFor(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The installer's intent among the screens started so far, or null. */
	static Intent installer(Activity from) {
		Intent i;
		// Consumes queued intents until one is ACTION_VIEW. Any intents before it are dropped.
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static void drain(Activity from) {
		// The body is empty: each call of the condition removes one queued intent.
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
	}
}
