package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Preferences as the screens share them: one file per name, seen at once by the next reader. */
@RunWith(RobolectricTestRunner.class)
public class SmSharedPreferTest {

	@Test
	public void screensShareValuesAndTellMissingKeys() {
		Activity login = Robolectric.buildActivity(Activity.class).get();
		Activity list = Robolectric.buildActivity(Activity.class).get();
		SmSharedPrefer userData = new SmSharedPrefer(login, "initUserData");

		// nobody logged in yet: screens test getVal("uname") == null, splash treats firstLogin as true
		assertNull(new SmSharedPrefer(list, "initUserData").getVal("uname"));
		assertEquals("匿名用户", userData.getVal("name", "匿名用户"));
		assertTrue(userData.getBool("firstLogin", true));
		assertNull(new SmSharedPrefer(list, "appConfig").getBool("isList"));

		userData.putVal("uname", "u1");
		userData.putBool("firstLogin", false);
		SmSharedPrefer seen = new SmSharedPrefer(list, "initUserData");
		assertEquals("u1", seen.getVal("uname"));
		assertFalse(seen.getBool("firstLogin", true));
		assertNull(new SmSharedPrefer(list, "appConfig").getVal("uname"));

		// logout removes the key again
		seen.removeVal("uname");
		assertNull(userData.getVal("uname"));

		// App's stored sizes: unset is 0 and becomes WRAP_CONTENT
		assertEquals(LayoutParams.WRAP_CONTENT, App.getWidth(list));
		App.setWidth(login, 480);
		assertEquals(480, App.getWidth(list));
	}
}
