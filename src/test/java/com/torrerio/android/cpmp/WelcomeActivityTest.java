/*
 * Drives the splash screen on the device and Server that JobCase prepares. When an update is
 * offered, the app must land on MainActivity's tabs with a prompt showing. When the SD card is
 * unmounted, it must show the error dialog and start nothing.
 */
package com.torrerio.android.cpmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.torrerio.android.cpmp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import host.Start;
import server.Server;

public class WelcomeActivityTest extends JobCase {

	@Test
	public void splashLandsOnTheTabsAndTheVersionIsChecked() throws Exception {
		// Offers version "1.1" with a one-byte package, so the version check has an offer to find.
		Server.offerUpdate("1.1", new byte[] { 1 });
		Activity main = Start.launch(3000);

		assertTrue(main instanceof MainActivity);
		TabHost tabs = ((TabActivity) main).getTabHost();
		// All five tabs must be present by tag.
		for (String tag : new String[] { "index", "message", "center", "square", "more" }) {
			assertTrue(tag, shadowOf(tabs).getSpecByTag(tag) != null);
		}
		// The message tab is expected to be current, and its page must hold lv_my_up_list.
		assertEquals("message", tabs.getCurrentTabTag());
		ViewGroup page = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		assertTrue(page.getChildAt(0).findViewById(R.id.lv_my_up_list) != null);
		// The latest alert dialog, still showing, is the prompt from the version check.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt != null && prompt.isShowing());
	}

	@Test
	public void withoutAnSdCardTheSplashShowsTheError() throws Exception {
		// Overrides the mounted state that JobCase sets before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity splash = open(WelcomeActivity.class);
		idle(3000);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error != null && error.isShowing());
		assertEquals("SD卡不存在，本程序需要SD卡支持!", shadowOf(error).getMessage().toString());
		// No activity started means the splash stopped at the error.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
