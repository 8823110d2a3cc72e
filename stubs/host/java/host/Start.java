/*
 * The start, written for this project: Robolectric is the app's host here, and this class does the
 * host's part and no more. It starts the server stand-in on 127.0.0.1 at the port of
 * R.string.root, launches the app from its launcher entry as a device's home screen would, lets
 * the splash run its time, opens the screen the splash asks for, prints the texts that screen
 * shows and writes a screenshot to target/start.png.
 * Run with:  mvn -q test -Dtest=Start
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = launch(5000);
		System.out.println("== " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
		screenshot(screen, new File("target/start.png"));
	}

	/** Starts the server and the launcher activity; returns the screen the app shows after the splash. */
	public static Activity launch(long settleMillis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Server.start(Uri.parse(app.getString(R.string.root)).getPort());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launcher);
		Intent next = waitForNext(splash, settleMillis);
		Activity screen = open(next);
		idleFor(settleMillis);
		return screen;
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	public static Activity open(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(type(intent), intent).setup().get();
		if (a instanceof TabActivity) {
			hostTabs((TabActivity) a);
		}
		return a;
	}

	static Class<? extends Activity> type(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/**
	 * Robolectric's TabHost only records its tabs. As the platform's TabHost does, run the shown
	 * tab's activity (once per tab) and put its window in the tab content, from the first tab on
	 * and on each change.
	 */
	static void hostTabs(final TabActivity tabs) throws Exception {
		final TabHost host = tabs.getTabHost();
		final Map<String, View> launched = new HashMap<String, View>();
		TabHost.OnTabChangeListener show = new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {
				try {
					View page = launched.get(tag);
					if (page == null) {
						Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
						Activity child = Robolectric.buildActivity(type(content), content).create().start().postCreate(null).resume().get();
						page = child.getWindow().getDecorView();
						launched.put(tag, page);
					}
					FrameLayout frame = (FrameLayout) tabs.findViewById(android.R.id.tabcontent);
					frame.removeAllViews();
					frame.addView(page);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		host.setOnTabChangedListener(show);
		// the platform's first addTab shows tab 0, then the activity's own choice is shown
		int current = host.getCurrentTab();
		host.setCurrentTab(0);
		host.setCurrentTab(current);
	}

	/** Runs the main looper until the activity starts another one, or the time is up. */
	public static Intent waitForNext(Activity from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return next;
	}

	/** Lets worker threads post their results to the main looper for a while. */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}

	static void screenshot(Activity screen, File out) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screenshot: " + out.getPath());
	}
}
