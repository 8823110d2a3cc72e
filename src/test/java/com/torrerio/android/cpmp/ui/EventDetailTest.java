/*
 * Drives EventDetail and the case-step screens against the local Server. report() signs bob in,
 * uploads a picture and a report, and returns the event detail JSON. detail() passes that JSON to
 * EventDetail as its "currentProblem" extra, then waits while the progress bar shows. until() and
 * rows() idle until a text matches or a list fills, and result() finishes a screen to read back
 * the counts and state it returns to its caller. Each test calls report() before it reads id or
 * media.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrerio.android.commons.SmGalleryBrowser;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.BoxProcess;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class EventDetailTest extends JobCase {

	/**
	 * Both fields are set by report(): id is the case id the up request returns, and media is the
	 * id the upload returns.
	 */
	private String id, media;

	/** bob's report with a picture, as a list row passes it on. */
	private String report() throws Exception {
		signIn("bob", "鲍");
		// A raw multipart post of three bytes named a.jpg. The reply body is used as the media id
		// and sent as "mediaids" with the report.
		HttpPost up = new HttpPost(app.getString(R.string.root) + app.getString(R.string.up_media));
		MultipartEntity picture = new MultipartEntity();
		picture.addPart("media", new ByteArrayBody(new byte[] { 1, 2, 3 }, "a.jpg"));
		up.setEntity(picture);
		media = EntityUtils.toString(new DefaultHttpClient().execute(up).getEntity());
		id = post(R.string.up, "uname", "bob", "name", "鲍", "text", "#路灯#坏了,cgtp_face01", "mediaids", media,
				"addr", "四川省,成都市,武侯区,人民南路");
		// The reply for the new case, in the same shape a list row passes on.
		return post(R.string.event_detail_url, "caseid", id);
	}

	private Activity detail(String problem, boolean notEnd) throws Exception {
		Intent intent = new Intent(app, EventDetail.class).putExtra("currentProblem", problem);
		// "notEnd" is added only when asked for. The last lines of endOnesOwnEvent show the screen
		// returns state 1 with it and 0 without it.
		Activity a = open(notEnd ? intent.putExtra("notEnd", true) : intent);
		// Waits while the refresh progress view is visible: up to 60 × 50 ms.
		for (int i = 0; i < 60 && a.findViewById(R.id.rl_refresh_data_progress).getVisibility() == View.VISIBLE; i++) {
			idle(50);
		}
		return a;
	}

	/** Idles until the view's text reads want (3 s at most). */
	private void until(Activity a, int id, String want) throws InterruptedException {
		for (int i = 0; i < 60 && !want.equals(text(a, id)); i++) {
			idle(50);
		}
	}

	/** Idles until the list shows n rows (3 s at most). */
	private ListView rows(Activity a, int id, int n) throws InterruptedException {
		ListView list = (ListView) a.findViewById(id);
		// A list with no adapter yet counts as not filled.
		for (int i = 0; i < 60 && (list.getAdapter() == null || list.getAdapter().getCount() < n); i++) {
			idle(50);
		}
		return list;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent result(Activity a) {
		// Finishes the screen, as leaving it would, and then reads the result intent it left.
		a.finish();
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void seeAnEventAndRefreshIt() throws Exception {
		Activity a = detail(report(), true);
		assertEquals("鲍", text(a, R.id.txt_name));
		assertEquals("布衣百姓", text(a, R.id.txt_level));
		// The comma-separated address is shown with spaces.
		assertEquals("四川省 成都市 武侯区 人民南路", text(a, R.id.txt_positon));
		Spanned tag = (Spanned) ((TextView) a.findViewById(R.id.txt_tag)).getText();
		assertTrue(tag.toString().startsWith("#路灯#坏了,"));
		// The tag keeps its words, and the cgtp_face01 token becomes exactly one ImageSpan.
		assertEquals(1, tag.getSpans(0, tag.length(), ImageSpan.class).length);
		((LinearLayout) a.findViewById(R.id.ll_img_fram)).getChildAt(0).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(SmGalleryBrowser.class.getName(), gallery.getComponent().getClassName());
		// The gallery is opened on the uploaded media id.
		assertEquals(media, gallery.getStringExtra("currentId"));

		signIn("ann", "安");
		// The comment goes straight to the server, so only the refresh button brings it onto the
		// open screen.
		post(R.string.comm_add, "uname", "ann", "caseid", id, "text", "看到了");
		a.findViewById(R.id.rdo_refresh).performClick();
		until(a, R.id.txt_comment_count, "1");
		assertEquals("1", text(a, R.id.txt_comment_count));
		assertEquals(1, rows(a, R.id.lv_comment_list, 1).getAdapter().getCount());
	}

	@Test
	public void commentOnAnEvent() throws Exception {
		String problem = report();
		signIn("ann", "安");
		// ann is not the reporter, so the end button stays hidden.
		Activity a = detail(problem, true);
		assertEquals(View.GONE, a.findViewById(R.id.btn_end).getVisibility());
		a.findViewById(R.id.rdo_comment).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.rdo_comment).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("我也看到了");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView comments = rows(a, R.id.lv_comment_list, 1);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("我也看到了", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("text"));
		assertEquals("安", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("name"));
		// The caller is told the new comment count as the string "1".
		assertEquals("1", result(a).getStringExtra("commentCount"));
	}

	@Test
	public void collectAnEvent() throws Exception {
		String problem = report();
		signIn("ann", "安");
		Activity a = detail(problem, true);
		a.findViewById(R.id.rdo_love).performClick();
		until(a, R.id.txt_collect_sum, "1");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(a, R.id.txt_collect_sum));
		// The collect also reached the server: ann's collect list with status 0 holds the case.
		assertTrue(post(R.string.collect_event_list_url, "uname", "ann", "status", "0").contains("\"_id\":\"" + id + "\""));
		assertEquals("1", result(a).getStringExtra("collectCount"));
	}

	/** MyUpList drops the row of an event its reporter ended; ended ones opened again stay. */
	@Test
	public void endOnesOwnEvent() throws Exception {
		String problem = report();
		DataCurlBiz.initData(app);
		Activity list = open(MyUpList.class);
		idle(1000);
		ListView rows = ((PullDownView) list.findViewById(R.id.lv_my_up_list)).getListView();
		int n = rows.getAdapter().getCount();
		// Header rows come first in the adapter, so position first is the first data row.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity a = open(opened);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_end).getVisibility());
		a.findViewById(R.id.btn_end).performClick();
		// Ending the event sets the status text and hides the end button.
		until(a, R.id.txt_status, "已评分");
		assertEquals(View.GONE, a.findViewById(R.id.btn_end).getVisibility());
		assertEquals("已评分", text(a, R.id.txt_status));
		// bob has no open reports left on the server.
		assertEquals("[]", post(R.string.my_up_list_url, "uname", "bob", "status", "0"));
		// Passing the result back to MyUpList removes that row: n rows become n - 1.
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, result(a));
		assertEquals(n - 1, rows.getAdapter().getCount());

		String ended = post(R.string.event_detail_url, "caseid", id);
		// The same ended case returns state 0 when opened without "notEnd" and 1 with it.
		assertEquals(0, result(detail(ended, false)).getIntExtra("state", -1));
		assertEquals(1, result(detail(ended, true)).getIntExtra("state", -1));
	}

	@Test
	public void stepsOfTheCase() throws Exception {
		Activity a = detail(report(), true);
		// Adds a handling step to the case on the server. Tapping the status then opens the step
		// screen with the case id as "archives_task_id".
		Server.handleCase(id, "张科长", "已派人");
		a.findViewById(R.id.txt_status).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("archives_task_id"));
		Activity process = open(intent);
		// Waits for two steps. The second step's "idea" is "正在办理".
		ListView steps = rows(process, R.id.box_process_list, 2);
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("正在办理", ((Map<?, ?>) steps.getAdapter().getItem(1)).get("idea"));
		// Going back from the step screen starts EventDetail.
		process.onBackPressed();
		assertEquals(EventDetail.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());

		a = detail(post(R.string.event_detail_url, "caseid", id), true);
		a.findViewById(R.id.search).performClick();
		Activity box = open(shadowOf(a).getNextStartedActivity());
		steps = rows(box, R.id.box_process_list, 2);
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals(BoxProcess.class, box.getClass());
		// Tapping the second step shows a popup with the handler and status, and the box screen
		// stays open.
		steps.performItemClick(steps.getChildAt(1), 1, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals("张科长", ((TextView) popup.getContentView().findViewById(R.id.transact_person)).getText().toString());
		assertEquals("办理中", ((TextView) popup.getContentView().findViewById(R.id.transact_status)).getText().toString());
		assertFalse(box.isFinishing());
	}

	@Test
	public void stepsInAnyOrderListAcceptedFirst() throws Exception {
		// The next /transact_url reply is this body, with status 200, listing the steps by falling
		// startTime. The screen shows "已受理", "正在办理", "已结案" in that order, which here is rising
		// startTime.
		Server.failNext("/transact_url", 200, "[{\"actName\":\"已结案\",\"startTime\":\"3\"},"
				+ "{\"actName\":\"正在办理\",\"startTime\":\"2\"},{\"actName\":\"已受理\",\"startTime\":\"1\"}]");
		Activity process = open(new Intent(app, Process.class).putExtra("archives_task_id", "1"));
		ListView steps = rows(process, R.id.box_process_list, 3);
		String[] order = { "已受理", "正在办理", "已结案" };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((Map<?, ?>) steps.getAdapter().getItem(i)).get("idea"));
		}
	}
}
