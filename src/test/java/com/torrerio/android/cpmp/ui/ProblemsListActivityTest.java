/*
 * Exercises the newest-problems feed: a first page of 10, newer rows by pulling down, older ones
 * by loading more, offline pages from the cache, row contents, and the detail, gallery, profile
 * and followed-events screens the feed opens. Loading happens off the main thread, so the rows and
 * width helpers keep idling in 100 ms steps until the expected value appears, for up to about 5 s.
 * ProblemSendTest reuses the static helpers to make picture files, read rows and pull lists down.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.SmGalleryBrowser;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.ui.square.MyFocusEventList;
import com.torrerio.android.ext_widget.PullDownView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import host.Start;
import server.Server;

/** The newest-problems feed: pages from the server and the cache, its rows, the detail and the pictures. */
public class ProblemsListActivityTest extends JobCase {

	/**
	 * The address is stored comma-joined, and a row shows it with spaces instead.
	 */
	static final String ADDR = "广东省,广州市,天河区,体育西路";

	/** A w x h picture file, as a camera or the gallery leaves one. */
	static File picture(String name, int w, int h) throws Exception {
		// The file is put under APP_ROOT, and its missing parent folders are created first so the
		// stream can open.
		File f = new File(FileUtils.APP_ROOT, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A blank w×h ARGB bitmap is written as a quality-90 JPEG, so the decoded picture keeps
		// width w for the width checks.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static ListView list(Activity feed) {
		return ((PullDownView) feed.findViewById(R.id.pr_lvMain)).getListView();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The rows the list shows (its footer left out), once they are n or after 5 s. */
	static int rows(ListView list, int n) throws InterruptedException {
		// Exactly one footer is assumed. The actual count is returned even when it never reaches
		// n, so the caller's assertEquals reports the real number.
		for (int i = 0; i < 50 && list.getCount() - 1 != n; i++) {
			Start.idleFor(100);
		}
		return list.getCount() - 1;
	}

	/** A finger pulls the list down from its top, far enough to refresh. */
	static void pullDown(PullDownView view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10 then moves to 200 and 400 before lifting, at event times 50 ms apart, so
		// the header is dragged 390 px.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	static void loadMore(ListView list) {
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
	}

	@Test
	public void pagesNewerByPullingDownAndOlderByLoadingMore() throws Exception {
		for (int i = 1; i <= 12; i++) {
			post(R.string.up, "uname", "bob", "topic", "1", "text", "#市容环境#坑" + i, "addr", ADDR);
		}
		Activity feed = open(ProblemsListActivity.class);
		ListView list = list(feed);
		// Twelve reports give a first page of 坑12 down to 坑3, newest first.
		assertEquals(10, rows(list, 10));
		assertEquals("#市容环境#坑12", text(row(list, 0), R.id.txt_tag));
		assertEquals("#市容环境#坑3", text(row(list, 9), R.id.txt_tag));

		post(R.string.up, "uname", "bob", "topic", "1", "text", "#市容环境#坑13", "addr", ADDR);
		pullDown((PullDownView) feed.findViewById(R.id.pr_lvMain));
		// The pull down adds only 坑13 on top. Load more then adds 坑2 and 坑1, making 13 rows with
		// 坑1 last at row 12.
		assertEquals(11, rows(list, 11));
		assertEquals("#市容环境#坑13", text(row(list, 0), R.id.txt_tag));
		loadMore(list);
		assertEquals(13, rows(list, 13));
		assertEquals("#市容环境#坑1", text(row(list, 12), R.id.txt_tag));
	}

	@Test
	public void offlineThePagesComeFromTheCacheWithoutTheDrafts() throws Exception {
		// With the server stopped and the cache emptied, every row must come from the 12 problems
		// cached here.
		Server.stop();
		DataCurlBiz.initData(app);
		ArrayList<Problem> seen = new ArrayList<Problem>();
		for (int i = 10; i < 22; i++) {
			// Ids and minutes both run from 10 to 21, so a flashtime order puts 坑21 first and 坑10
			// last.
			seen.add(new Problem("{\"_id\":\"" + i + "\",\"text\":\"#市容环境#坑" + i + "\",\"level\":\"0\","
					+ "\"flashtime\":\"2024-01-01 10:" + i + ":00\",\"medias\":\"[]\",\"addr\":\"" + ADDR + "\"}"));
		}
		DataCurlBiz.updateCacheProblems(seen);
		Problem draft = new Problem("{\"_id\":\"d1\",\"text\":\"#市容环境#草稿\",\"level\":\"null\","
				+ "\"flashtime\":\"2024-01-01 10:05:00\",\"addr\":\"null,null,null,null\"}");
		// Category 101 marks the problem as a draft. The draft's 10:05 would place it after 坑10,
		// but it must never appear in the feed.
		draft.setCategory("101");
		DataCurlBiz.addProblem(draft);

		ListView list = list(open(ProblemsListActivity.class));
		// The first page is 坑21 to 坑12. Load more adds 坑11 and 坑10 only, for 12 rows without the
		// draft.
		assertEquals(10, rows(list, 10));
		assertEquals("#市容环境#坑21", text(row(list, 0), R.id.txt_tag));
		loadMore(list);
		assertEquals(12, rows(list, 12));
		assertEquals("#市容环境#坑10", text(row(list, 11), R.id.txt_tag));
	}

	@Test
	public void overlappingRefreshesKeepEachOnesRows() throws Exception {
		post(R.string.up, "uname", "bob", "topic", "1", "text", "#市容环境#坑1", "addr", ADDR);
		Activity feed = open(ProblemsListActivity.class);
		ListView list = list(feed);
		assertEquals(1, rows(list, 1));
		// the second refresh starts before the main thread has merged the first one's rows
		for (int i = 2; i <= 3; i++) {
			post(R.string.up, "uname", "bob", "topic", "1", "text", "#市容环境#坑" + i, "addr", ADDR);
			feed.findViewById(R.id.refresh).performClick();
			// Thread.sleep blocks the test thread without running the main looper, so the second
			// click happens before the first refresh's rows are merged.
			Thread.sleep(1000);
		}
		// Both refreshes' reports survive, with 坑3 above 坑2.
		assertEquals(3, rows(list, 3));
		assertEquals("#市容环境#坑3", text(row(list, 0), R.id.txt_tag));
		assertEquals("#市容环境#坑2", text(row(list, 1), R.id.txt_tag));
	}

	@Test
	public void aFirstStartOfflineShowsTheFeedAndNearbyWithoutAStreet() throws Exception {
		// A null active network makes this a first start offline, and the title shows the
		// anonymous user.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity feed = open(ProblemsListActivity.class);
		assertEquals("匿名用户", ((TextView) feed.findViewById(R.id.title_text)).getText().toString());

		feed.findViewById(R.id.ib_nearby).performClick();
		Intent send = shadowOf(feed).getNextStartedActivity();
		assertEquals(ProblemSend.class.getName(), send.getComponent().getClassName());
		// The nearby button opens the form with a position text that has no street after "我在这里：".
		assertEquals("我在这里：", send.getStringExtra("defaultVal"));
	}

	@Test
	public void aPositionWithoutAStreetIsKept() throws Exception {
		// the feed asks for network fixes only
		locateOn(LocationManager.NETWORK_PROVIDER, "");
		open(ProblemsListActivity.class);
		Start.idleFor(500);
		SmSharedPrefer cookieApp = new SmSharedPrefer(app, "appConfig");
		// The area is saved and the empty street is kept as "".
		assertEquals("天河区", cookieApp.getVal("p_area"));
		assertEquals("", cookieApp.getVal("p_street"));
	}

	@Test
	public void aRowShowsTheReportAndOpensItsDetailAndPictures() throws Exception {
		signIn("ann", "安");
		signIn("bob", "鲍");
		// upMedia returns the uploaded picture's id, which is set as bob's head picture.
		post(R.string.edit_icon_url_1, "uname", "bob", "media", upMedia(picture("head.jpg", 64, 64)));
		String thumb = upMedia(picture("t.jpg", 120, 120)), full = upMedia(picture("f.jpg", 300, 200));
		// The two media ids are joined with ";", with the 120 px thumbnail first and the 300 px
		// original second.
		String id = post(R.string.up, "uname", "bob", "name", "鲍", "topic", "1", "text",
				"#市容环境#垃圾很多,cgtp_face03,", "mediaids", thumb + ";" + full, "addr", ADDR);
		post(R.string.add_love, "uname", "ann", "caseid", id);
		post(R.string.comm_add, "uname", "ann", "caseid", id, "text", "同感");
		post(R.string.comm_add, "uname", "ann", "caseid", id, "text", "再顶");
		Activity feed = open(ProblemsListActivity.class);
		ListView list = list(feed);
		rows(list, 1);
		View row = row(list, 0);

		Problem shown = new Problem(text(row, R.id.txt_hidden_data));
		assertEquals(id, shown.getId());
		assertEquals("鲍", text(row, R.id.txt_author));
		assertEquals("布衣百姓", text(row, R.id.txt_us_level));
		// The time shown is the HH:mm part, characters 11 to 16 of a flashtime such as "2024-01-01
		// 10:10:00".
		assertEquals(shown.getFlashTime().substring(11, 16), text(row, R.id.txt_time));
		assertEquals("未评分", text(row, R.id.txt_state));
		assertEquals("1", text(row, R.id.txt_collect_sum));
		// The counts come from the one collect and the two comments ann posted above.
		assertEquals("2", text(row, R.id.txt_comment_count));
		assertEquals("广东省 广州市 天河区 体育西路", text(row, R.id.txt_position_info));
		TextView tag = (TextView) row.findViewById(R.id.txt_tag);
		assertEquals("#市容环境#垃圾很多,cgtp_face03,", tag.getText().toString());
		assertEquals(1, ((Spanned) tag.getText()).getSpans(0, tag.length(), ImageSpan.class).length);
		// The head picture loads in the background, so width waits until it is 64 px wide.
		assertEquals(64, width((ImageView) row.findViewById(R.id.iv_head), 64));
		ImageView img = (ImageView) ((ViewGroup) row.findViewById(R.id.ll_img_container)).getChildAt(0);
		assertEquals(120, width(img, 120));

		list.performItemClick(row, 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(EventDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(1, detail.requestCode);
		assertEquals(id, new Problem(detail.intent.getStringExtra("currentProblem")).getId());
		// The detail is started for a result with request code 1 and the row's problem as JSON.
		// notEnd is true because the report is not ended.
		assertTrue(detail.intent.getBooleanExtra("notEnd", false));

		// a thumbnail opens the gallery on the original picture
		img.performClick();
		Intent pictures = shadowOf(feed).getNextStartedActivity();
		// The gallery is opened on the thumbnail's id, yet it must show the 300 px original once
		// its progress bar is gone.
		assertEquals(thumb, pictures.getStringExtra("currentId"));
		Activity gallery = open(pictures);
		assertTrue(gallery instanceof SmGalleryBrowser);
		for (int i = 0; i < 50 && gallery.findViewById(R.id.gallery).getVisibility() != View.VISIBLE; i++) {
			idle(100);
		}
		assertEquals(View.GONE, gallery.findViewById(R.id.loadding_progressBar).getVisibility());
		assertEquals(300, width((ImageView) ((Gallery) gallery.findViewById(R.id.gallery)).getSelectedView(), 300));
	}

	@Test
	public void aReportersFaceOpensTheirProfile() throws Exception {
		signIn("bob", "鲍");
		post(R.string.edit_icon_url_1, "uname", "bob", "media", upMedia(picture("head.jpg", 64, 64)));
		post(R.string.up, "uname", "bob", "name", "鲍", "topic", "1", "text", "#市容环境#坑", "addr", ADDR);
		Activity feed = open(ProblemsListActivity.class);
		ListView list = list(feed);
		rows(list, 1);
		row(list, 0).findViewById(R.id.iv_head).performClick();

		Intent profile = shadowOf(feed).getNextStartedActivity();
		assertEquals(MyEventActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("yes", profile.getStringExtra("hasBack"));
		// The profile gets the reporter's user JSON in "uinfo" and "yes" for hasBack.
		assertEquals("bob", new JSONObject(profile.getStringExtra("uinfo")).getString("uname"));
	}

	@Test
	public void theTitleMenuOpensTheEventsOfThoseFollowed() throws Exception {
		signIn("wang", "王");
		post(R.string.up, "uname", "wang", "topic", "1", "text", "#市容环境#王的", "addr", ADDR);
		post(R.string.up, "uname", "bob", "topic", "1", "text", "#市容环境#别人的", "addr", ADDR);
		signIn("lee", "李");
		post(R.string.add_focus_url, "uname", "lee", "funame", "wang");
		Activity feed = open(ProblemsListActivity.class);
		feed.findViewById(R.id.ib_switch_user).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lvGroup);
		assertEquals("我的关注", items.getAdapter().getItem(4));
		// The item click passes a null view. Choosing 我的关注 must close the popup and open
		// MyFocusEventList.
		items.performItemClick(null, 4, 4);
		assertFalse(menu.isShowing());

		Activity focus = next(feed, 500);
		assertTrue(focus instanceof MyFocusEventList);
		ListView events = list(focus);
		// Lee follows only wang, so the list shows wang's report and not bob's.
		assertEquals(1, rows(events, 1));
		assertEquals("#市容环境#王的", text(row(events, 0), R.id.txt_tag));
	}

	/** The width of the picture the view shows, once it is w or after 5 s. */
	static int width(ImageView img, int w) throws InterruptedException {
		// The drawable is assumed to be a BitmapDrawable. The loop idles until its bitmap is w
		// wide or about 5 s pass.
		for (int i = 0; i < 50 && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() != w; i++) {
			Start.idleFor(100);
		}
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
	}
}
