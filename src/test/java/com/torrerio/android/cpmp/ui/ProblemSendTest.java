/*
 * Walks a problem report from the form to the server, the feed, the draft box and the Weibo
 * copies. feedAt fakes a geocoder address and a last-known network fix before opening the feed,
 * and form taps the feed's 上报 button. write fills the text, topic and emoticon, and photoFrom
 * chooses the picture source and returns the intent it started. After submit, newest polls the
 * server's new_list until the report shows up. Failed sends are checked as drafts cached under
 * category '101', and the Weibo copies are read from StatusesAPI.posted and TAPI.posted.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.torrerio.android.cpmp.ui.my_info.DraftBox;
import com.torrerio.android.cpmp.ui.my_info.EditMyInfoTest;
import com.torrerio.android.ext_widget.PullDownView;
import com.torrerio.android.tools.LocationUtil;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Reporting a problem: the form, the pictures, the position, the upload, the drafts and the Weibo copies. */
public class ProblemSendTest extends JobCase {

	/** The feed, where the user starts a report; the position SDK has a fix with its address. */
	Activity feedAt(double lat, double lng) throws Exception {
		// The app doubles as the LocationUtil whose location client owns the geocoder. Shadowing
		// that geocoder makes every address lookup return this one address.
		LocationUtil util = (LocationUtil) app;
		Address addr = new Address(Locale.CHINA);
		addr.setAdminArea("广东省");
		addr.setLocality("广州市");
		addr.setSubLocality("天河区");
		addr.setThoroughfare("体育西路");
		shadowOf(util.mLocationClient.mGeocoder).setFromLocation(Collections.singletonList(addr));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is set as the network provider's last known location, so a request for network
		// fixes gets it right away.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The feed is opened only after both fakes are in place, so its position lookup sees them;
		// idle(500) lets that lookup finish.
		Activity feed = open(ProblemsListActivity.class);
		idle(500);
		return feed;
	}

	/** The report form as the feed's 上报 button opens it. */
	Activity form(Activity feed) throws Exception {
		feed.findViewById(R.id.ib_edit).performClick();
		return next(feed, 500);
	}

	/** Writes the text, picks the topic from its popup and an emoticon from the grid. */
	void write(Activity send, String text, int topic, int face) {
		((EditText) send.findViewById(R.id.edit_val)).setText(text);
		// The category button shows a popup whose lvGroup list holds the topics. Index 0 gives the
		// #市容环境# prefix and index 3 gives #突发事件#.
		send.findViewById(R.id.rdo_category).performClick();
		click((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup), topic);
		// This button shows the emoticon grid. Index 2 inserts cgtp_face03, and index 0 inserts
		// cgtp_face01.
		send.findViewById(R.id.rdo_audio).performClick();
		click((GridView) send.findViewById(R.id.gridview), face);
	}

	static void click(AdapterView<?> list, int position) {
		// The item is clicked with a freshly built row, and its position is also passed as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks the photo source in its popup: 0 相册, 1 拍照; returns the picture intent started. */
	static ShadowActivity.IntentForResult photoFrom(Activity send, int source) {
		send.findViewById(R.id.rdo_picture).performClick();
		click((ListView) shadowOf(send.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog_data), source);
		// Robolectric hands back the intent started for a result, together with its request code,
		// so the test can answer it with receiveResult.
		return shadowOf(send).getNextStartedActivityForResult();
	}

	/** The newest report on the server, once one whose text starts so is there (or after 5 s). */
	Problem newest(String text) throws Exception {
		// There are 50 polls of 100 ms each, so the wait ends after about 5 s and the method then
		// returns null.
		for (int i = 0; i < 50; i++) {
			JSONArray list = new JSONArray(post(R.string.new_list));
			// Only the newest entry is compared. startsWith is used because the stored text can
			// carry the emoticon code after the given prefix.
			if (list.length() > 0 && list.getJSONObject(0).getString("text").startsWith(text)) {
				return new Problem(list.getJSONObject(0).toString());
			}
			idle(100);
		}
		return null;
	}

	@Test
	public void aReportWithTopicEmoticonAndPhotoGoesUpAndIntoTheFeed() throws Exception {
		signIn("ann", "安");
		// The "sina" login type and a saved token make a successful send also post a copy through
		// StatusesAPI. Its recorded list is cleared first so index 0 is this report.
		new SmSharedPrefer(app, "initUserData").putVal("type", "sina");
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("sina-token", "3600"));
		StatusesAPI.posted.clear();
		Activity feed = feedAt(23.13, 113.32);
		Activity send = form(feed);
		// The position line joins the sub-locality and the thoroughfare of the faked address with
		// a space.
		assertEquals("天河区 体育西路", ((TextView) send.findViewById(R.id.txt_position_info)).getText().toString());

		write(send, "垃圾很多", 0, 2);
		EditText text = (EditText) send.findViewById(R.id.edit_val);
		// The text is the topic prefix, then the typed text, then the emoticon code with a comma.
		// A single ImageSpan draws that code as a picture.
		assertEquals("#市容环境#垃圾很多cgtp_face03,", text.getText().toString());
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);

		// the gallery gives a picture
		ShadowActivity.IntentForResult pick = photoFrom(send, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = ProblemsListActivityTest.picture("DCIM/p.jpg", 300, 200);
		// The gallery answers with the picked file's Uri, and the form shows it as one thumbnail
		// in ll_media_list.
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(1, ((LinearLayout) send.findViewById(R.id.ll_media_list)).getChildCount());

		send.findViewById(R.id.btn_submit).performClick();
		// The form closes as soon as submit is tapped, so newest has to poll until the upload
		// lands.
		assertTrue(send.isFinishing());
		Problem up = newest("#市容环境#垃圾很多");
		assertEquals("#市容环境#垃圾很多cgtp_face03,", up.getTag());
		// Topic index 0 is stored as type "1", just as index 3 is stored as "4" in the draft test
		// below.
		assertEquals("1", up.getType());
		assertEquals("113.32", up.getLng());
		assertEquals("23.13", up.getLat());
		// The stored address joins admin area, locality, sub-locality and thoroughfare with
		// commas.
		assertEquals("广东省,广州市,天河区,体育西路", up.getAddr());
		assertEquals(1, new JSONArray(up.getMediaStr()).length());
		idle(300);
		// The Weibo copy keeps the topic and text but drops the emoticon code.
		assertEquals("#市容环境#垃圾很多", StatusesAPI.posted.get(0)[0]);
		assertEquals("已经同步发表在您的新浪微博！", ShadowToast.getTextOfLatestToast());

		// Pulling the feed down brings in the new report as its only row, and its hidden JSON
		// carries the same id the server returned.
		ProblemsListActivityTest.pullDown((PullDownView) feed.findViewById(R.id.pr_lvMain));
		ListView list = ProblemsListActivityTest.list(feed);
		assertEquals(1, ProblemsListActivityTest.rows(list, 1));
		assertEquals(up.getId(), new Problem(ProblemsListActivityTest.text(
				ProblemsListActivityTest.row(list, 0), R.id.txt_hidden_data)).getId());
	}

	@Test
	public void aReportThatFailsIsADraftWhichTheDraftBoxSendsAgain() throws Exception {
		// Registers a MediaStore content provider under its authority before the camera source is
		// chosen.
		Robolectric.setupContentProvider(host.MediaStoreProvider.class, MediaStore.AUTHORITY);
		signIn("ann", "安");
		Activity send = form(feedAt(23.13, 113.32));
		write(send, "井盖丢了", 3, 0);
		ShadowActivity.IntentForResult camera = photoFrom(send, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The camera intent names the output file. The test writes a 640×480 JPEG there, stripping
		// APP_ROOT and the slash after it because picture adds them back.
		assertTrue(ProblemsListActivityTest.picture(shot.substring(FileUtils.APP_ROOT.length() + 1), 640, 480).exists());
		// The camera returns no data, so the form has to take the picture from the output path it
		// chose.
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// With the server stopped the send fails. The loop waits up to about 5 s for the failed
		// report to appear as a draft under category '101'.
		Server.stop();
		send.findViewById(R.id.btn_submit).performClick();
		for (int i = 0; i < 50 && DataCurlBiz.getCacheProblems("", " where category ='101'") == null; i++) {
			idle(100);
		}
		// The server is restarted on the port of the app's configured root URL, so the resend from
		// the draft box can reach it.
		Server.start(Uri.parse(app.getString(R.string.root)).getPort());

		// the draft box, from the profile screen
		new SmSharedPrefer(app, "initUserData").putVal("type", "qq");
		// The "qq" login type and a saved OAuth token make the resend also post a copy through
		// TAPI, whose recorded list is cleared first.
		OAuthV1 qq = new OAuthV1("null");
		qq.setOauthVerifier("v");
		OauthHelper.saveOAuth(app, OAuthV1Client.accessToken(qq));
		TAPI.posted.clear();
		Activity profile = open(MyEventActivity.class);
		profile.findViewById(R.id.btn_draft).performClick();
		Activity box = next(profile, 500);
		assertTrue(box instanceof DraftBox);
		ListView drafts = ((PullDownView) box.findViewById(R.id.lv_draft_box)).getListView();
		assertEquals(1, ProblemsListActivityTest.rows(drafts, 1));
		View draft = ProblemsListActivityTest.row(drafts, 0);
		assertEquals("#突发事件#井盖丢了cgtp_face01,", ProblemsListActivityTest.text(draft, R.id.lv_draft_box_item));

		// Tapping the draft reopens the form with its text and its picture restored.
		drafts.performItemClick(draft, 0, 0);
		Activity again = next(box, 500);
		assertEquals("#突发事件#井盖丢了cgtp_face01,", ((EditText) again.findViewById(R.id.edit_val)).getText().toString());
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_media_list)).getChildCount());
		again.findViewById(R.id.btn_submit).performClick();
		Problem up = newest("#突发事件#井盖丢了");
		assertEquals("4", up.getType());
		assertEquals(1, new JSONArray(up.getMediaStr()).length());
		idle(300);
		assertEquals("#突发事件#井盖丢了", TAPI.posted.get(0)[0]);
		// The Tencent copy carries the camera file's path as well as the text.
		assertEquals(shot, TAPI.posted.get(0)[1]);

		// sent, it has left the box
		Activity emptied = open(DraftBox.class);
		// Once the draft is sent it is deleted. The draft box then finds nothing, shows its
		// empty-box toast and lists no rows.
		assertEquals("恭喜你，当前没有草稿数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ProblemsListActivityTest.rows(((PullDownView) emptied.findViewById(R.id.lv_draft_box)).getListView(), 0));
	}

	@Test
	public void aReportAnsweredBlankIsADraft() throws Exception {
		signIn("ann", "安");
		Activity send = form(feedAt(23.13, 113.32));
		write(send, "路灯坏了", 0, 0);
		// The server answers the next /up with status 200 and an empty body, and the form must
		// keep that report as a draft.
		Server.failNext("/up", 200, "");
		send.findViewById(R.id.btn_submit).performClick();
		// no picture: the user confirms sending without one
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 50 && DataCurlBiz.getCacheProblems("", " where category ='101'") == null; i++) {
			idle(100);
		}
		// Exactly one draft is kept, so the blank answer produced no second copy.
		assertEquals(1, DataCurlBiz.getCacheProblems("", " where category ='101'").size());
	}

	@Test
	public void anEmptyReportIsNotSent() throws Exception {
		signIn("ann", "安");
		// The form is opened directly and submitted with no text.
		Activity send = open(ProblemSend.class);
		send.findViewById(R.id.btn_submit).performClick();
		idle(300);
		assertEquals("请您输入上报内容", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		// Nothing reached the server; its newest list is still the empty JSON array.
		assertEquals("[]", post(R.string.new_list));
	}
}
