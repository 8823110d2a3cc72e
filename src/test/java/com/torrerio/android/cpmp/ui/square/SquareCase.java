package com.torrerio.android.cpmp.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.ext_widget.PullDownView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** What the square's tests share: reports on the server, and a list's rows, pull and "more". */
public abstract class SquareCase extends JobCase {

	/** A report as ProblemSend sends it to up (topic as a number, x longitude, y latitude); returns its id. */
	protected String report(String uname, String topic, String text, String addr, String x, String y) {
		return post(R.string.up, "uname", uname, "topic", topic, "text", text, "addr", addr, "x", x, "y", y);
	}

	protected static ListView list(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	protected static Adapter rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	protected static View row(ListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The report texts of an event list, top to bottom. */
	protected static List<String> events(Activity a) throws Exception {
		ListView lv = list(a, R.id.pr_lvMain);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			texts.add(new JSONObject(text(row(lv, i), R.id.txt_hidden_data)).getString("text"));
		}
		return texts;
	}

	protected static void tap(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, i);
	}

	/** A finger pulls the list down from its top and lets go. */
	protected static void pull(View pullDownView) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 1000, 1000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
		}
	}

	/** Taps the "更多" footer below the last row. */
	protected static void more(ListView lv) {
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** The user opens another screen while a page loads and comes back after it came. */
	protected void awayWhile(Activity a, long millis) throws InterruptedException {
		Instrumentation screens = ShadowInstrumentation.getInstrumentation();
		screens.callActivityOnPause(a);
		screens.callActivityOnStop(a);
		idle(millis);
		screens.callActivityOnRestart(a);
		screens.callActivityOnStart(a);
		screens.callActivityOnResume(a);
	}

	/** A tap on a picture of the server (popup_img) shows it once fetched, off the UI thread. */
	protected void pictureShowsOnceFetched(Activity a) throws Exception {
		File f = new File(FileUtils.APP_ROOT, "p.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		View pic = new View(a);
		pic.setTag(app.getString(R.string.root) + app.getString(R.string.media) + upMedia(f));
		int shown = ShadowDialog.getShownDialogs().size();
		a.getClass().getMethod("popup_img", View.class).invoke(a, pic);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		idle(800);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
