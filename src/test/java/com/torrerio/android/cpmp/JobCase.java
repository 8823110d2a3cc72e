package com.torrerio.android.cpmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.tools.LocationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import host.Start;
import server.Server;

/**
 * Base of the job tests: a device with its SD card in, nothing of the app on it yet, and the
 * server stand-in answering at R.string.root, emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobCase {
	protected Application app;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's folder on the card is left from the test before: a fresh device holds none
		delete(new File(FileUtils.APP_ROOT));
		Server.reset();
		Server.start(Uri.parse(app.getString(R.string.root)).getPort());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Posts a form to an endpoint named by its string id, as the screens do. */
	protected String post(int endpoint, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return SmRedirect.post(app.getString(R.string.root) + app.getString(endpoint), params);
	}

	/** Uploads a picture file as the screens do; gives its media id. */
	protected String upMedia(File f) {
		List<NameValuePair> media = new ArrayList<NameValuePair>();
		media.add(new BasicNameValuePair("media", f.getPath()));
		return SmRedirect.postMedia(app.getString(R.string.root) + app.getString(R.string.up_media), media);
	}

	/** A user registered on the server who signed in on this device before, as LoginActivity keeps it. */
	protected void signIn(String uname, String name) {
		String pswd = MD5Util.toMD5("abc123");
		post(R.string.register_url, "uname", uname, "pswd", pswd, "name", name, "sex", "0", "email", uname + "@example.com");
		SmSharedPrefer cookie = new SmSharedPrefer(app, "initUserData");
		cookie.putBool("firstLogin", false);
		cookie.putVal("uname", uname);
		cookie.putVal("pwd", pswd);
		cookie.putVal("name", name);
		cookie.putVal("sex", "男");
	}

	protected Activity open(Intent intent) throws Exception {
		return Start.open(intent);
	}

	protected Activity open(Class<? extends Activity> type) throws Exception {
		return Start.open(new Intent(app, type));
	}

	/** The activity that this one started last, created and shown. */
	protected Activity next(Activity from, long millis) throws Exception {
		Intent next = Start.waitForNext(from, millis);
		return next == null ? null : Start.open(next);
	}

	/** The user goes on to another screen (a profile, say) and comes back to this one. */
	protected void leaveAndReturn(Activity a) {
		Instrumentation screens = ShadowInstrumentation.getInstrumentation();
		screens.callActivityOnPause(a);
		screens.callActivityOnStop(a);
		screens.callActivityOnRestart(a);
		screens.callActivityOnStart(a);
		screens.callActivityOnResume(a);
	}

	/** The device's last fix from provider is in Guangzhou's 天河区, on the given street. */
	protected void locateOn(String provider, String street) {
		Address addr = new Address(Locale.CHINA);
		addr.setAdminArea("广东省");
		addr.setLocality("广州市");
		addr.setSubLocality("天河区");
		addr.setThoroughfare(street);
		shadowOf(((LocationUtil) app).mLocationClient.mGeocoder).setFromLocation(Collections.singletonList(addr));
		Location fix = new Location(provider);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
	}

	/** Lets worker threads finish and their messages run on the main thread. */
	protected void idle(long millis) throws InterruptedException {
		Start.idleFor(millis);
	}
}
