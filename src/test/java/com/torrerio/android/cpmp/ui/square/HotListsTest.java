/*
 * Drives the square's hot-list screens against the server through SquareCase: each test signs in,
 * posts reports with report(), opens a screen, waits with idle for results to reach the main
 * looper, then reads rows back with events, rows, row and text. The hottest list is checked for
 * newest-first pages of 10, pull, load-more and the counts an event detail sends back. The
 * hot-zone list is checked for per-street counts in the configured district or in a searched one.
 * The hot-topic list is checked for each topic's events. Three event screens are checked for a
 * page that arrives while stopped and for overlapping fetches.
 */
package com.torrerio.android.cpmp.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.EventDetail;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class HotListsTest extends SquareCase {

	@Test
	public void hottestEventsPullNewerPageOlderAndOpenTheirDetail() throws Exception {
		signIn("lee", "李");
		// Twelve reports go in with e1 first, so a newest-first page of 10 runs from e12 down to
		// e3.
		for (int i = 1; i <= 12; i++) {
			report("lee", "1", "#市容环境#e" + i, "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		}
		// The title extra is what the title bar must show.
		Activity hot = open(new Intent(app, HotestEventList.class).putExtra("title", "热点事件"));
		idle(800);
		assertEquals("热点事件", ((TextView) hot.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Arrays.asList("#市容环境#e12", "#市容环境#e11", "#市容环境#e10"), events(hot).subList(0, 3));
		// Twelve reports exist, but only the first page of 10 is shown until load-more.
		assertEquals(10, events(hot).size());

		// A report made after the list has loaded shows up only once a pull refetches the top.
		report("lee", "1", "#市容环境#e13", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		pull(hot.findViewById(R.id.pr_lvMain));
		idle(800);
		assertEquals("#市容环境#e13", events(hot).get(0));
		ListView lv = list(hot, R.id.pr_lvMain);
		// Load-more appends the older reports below, so all 13 end up shown, with e1 last.
		more(lv);
		idle(800);
		assertEquals(13, events(hot).size());
		assertEquals("#市容环境#e1", events(hot).get(12));

		// Row 0 is now e13, so the detail opened for result must carry e13 in currentProblem,
		// request code 1 and notEnd true.
		tap(lv, 0);
		ShadowActivity.IntentForResult detail = shadowOf(hot).getNextStartedActivityForResult();
		assertEquals(EventDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(1, detail.requestCode);
		assertTrue(detail.intent.getStringExtra("currentProblem").contains("e13"));
		assertTrue(detail.intent.getBooleanExtra("notEnd", false));
		// The result's collectCount "3" and commentCount "2" are written into row 0's counters, as
		// the next two asserts read them back.
		shadowOf(hot).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("state", 0)
				.putExtra("assess", 0).putExtra("collectCount", "3").putExtra("commentCount", "2"));
		assertEquals("3", text(row(lv, 0), R.id.txt_collect_sum));
		assertEquals("2", text(row(lv, 0), R.id.txt_comment_count));
	}

	@Test
	public void hotZonesOfTheDistrictOrOfASearchOpenTheirEvents() throws Exception {
		signIn("lee", "李");
		// Three reports on 将台路 and one on 酒仙桥路, all in 朝阳区, give two zone rows: 将台路 first with 3,
		// then 酒仙桥路 with 1.
		for (String street : new String[] { "将台路", "酒仙桥路", "将台路", "将台路" }) {
			report("lee", "1", "#市容环境#" + street, "北京市,北京市,朝阳区," + street, "116.4", "39.9");
		}
		// Both 海淀区 reports lie outside p_area, so the first fetch leaves them out; a search for
		// 海淀区 later yields one row counting 2.
		report("lee", "5", "#街面秩序#摆摊", "北京市,北京市,海淀区,中关村大街", "116.3", "39.98");
		report("lee", "5", "#街面秩序#占道", "北京市,北京市,海淀区,中关村大街", "116.3", "39.98");
		// p_area is set before the screen opens so that its first fetch is limited to 朝阳区.
		new SmSharedPrefer(app, "appConfig").putVal("p_area", "朝阳区");
		Activity zones = open(HotZoneList.class);
		idle(800);
		ListView lv = list(zones, R.id.lv_hot_zone);
		assertEquals(2, rows(lv).getCount());
		// The address "北京市,北京市,朝阳区,将台路" is shown as "北京市 朝阳区 将台路".
		assertEquals("北京市 朝阳区 将台路", text(row(lv, 0), R.id.hzi_street_name));
		assertEquals("3", text(row(lv, 0), R.id.hzi_street_count));
		assertEquals("1", text(row(lv, 1), R.id.hzi_street_count));
		View pull = zones.findViewById(R.id.lv_hot_zone);
		pull(pull);
		// The header text is read straight after the finger lifts, with no idle in between.
		assertEquals("下拉刷新", text(pull, R.id.pulldown_header_text));

		((EditText) zones.findViewById(R.id.et_search_value)).setText("海淀区");
		// The search replaces the district's rows with those of the typed area.
		zones.findViewById(R.id.btn_search_hot_zone).performClick();
		idle(800);
		assertEquals(1, rows(lv).getCount());
		assertEquals("2", text(row(lv, 0), R.id.hzi_street_count));
		// Tapping the zone starts HotEventList; once opened, its title is the street and its list
		// holds that street's two reports, newest first.
		tap(lv, 0);
		Intent next = shadowOf(zones).getNextStartedActivity();
		assertEquals(HotEventList.class.getName(), next.getComponent().getClassName());
		Activity zone = open(next);
		idle(800);
		assertEquals("中关村大街", ((TextView) zone.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Arrays.asList("#街面秩序#占道", "#街面秩序#摆摊"), events(zone));
	}

	/** ProblemSend's topic popup files 发布路况 under 22 and 市容环境 under "01", sent as the number 1. */
	@Test
	public void aHotTopicListsTheEventsFiledUnderIt() throws Exception {
		signIn("lee", "李");
		report("lee", "22", "#发布路况#堵车", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		report("lee", "1", "#市容环境#垃圾", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		Activity topics = open(HotTopicList.class);
		ListView lv = list(topics, R.id.lv_hot_zone);
		// No idle comes before this assert, so the 7 topic rows are there as soon as the screen
		// opens, whatever reports exist.
		assertEquals(7, rows(lv).getCount());
		String[] expected = { "#发布路况#堵车", "#市容环境#垃圾" };
		// Rows 0 and 1 must be the topics filed under 22 and 1, in the order of expected.
		for (int i = 0; i < 2; i++) {
			tap(lv, i);
			Activity topic = open(shadowOf(topics).getNextStartedActivity());
			idle(800);
			// Each topic screen's title is the name shown on the row that opened it.
			assertEquals(text(row(lv, i), R.id.hti_topic_name), ((TextView) topic.findViewById(R.id.title_text)).getText().toString());
			assertEquals(Arrays.asList(expected[i]), events(topic));
		}
		// back from a report's detail, the list fetches what came meanwhile and keeps its ends
		tap(lv, 1);
		Activity topic = open(shadowOf(topics).getNextStartedActivity());
		idle(800);
		// This report is posted while the topic screen is open, so only the fetch on its return
		// can bring it in.
		report("lee", "1", "#市容环境#新", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		leaveAndReturn(topic);
		idle(800);
		more(list(topic, R.id.pr_lvMain));
		idle(800);
		// The new report heads the list and the older one stays at its end, with neither lost nor
		// doubled.
		assertEquals(Arrays.asList("#市容环境#新", "#市容环境#垃圾"), events(topic));
		// With only 100 ms of idle, the search button leaves the same 7 topic rows.
		topics.findViewById(R.id.btn_search_hot_zone).performClick();
		idle(100);
		assertEquals(7, rows(lv).getCount());
	}

	/** The first page of 11 events, then the page that comes while the user is away. */
	private void moreWhileAway(Activity list) throws Exception {
		// The caller has posted 11 reports, so the first page holds 10 (e11 to e2) and one is left
		// for load-more.
		idle(800);
		assertEquals(10, events(list).size());
		more(list(list, R.id.pr_lvMain));
		// The screen is stopped while the load-more fetch runs; the page that lands then must
		// still be there after the resume, with e1 as row 11.
		awayWhile(list, 800);
		assertEquals(11, events(list).size());
		assertEquals("#市容环境#e1", events(list).get(10));
	}

	@Test
	public void aPageThatComesWhileAwayStaysAndOverlappingFetchesKeepTheirEnds() throws Exception {
		signIn("lee", "李");
		// Eleven reports give one full page of 10 plus a single older one for load-more.
		for (int i = 1; i <= 11; i++) {
			report("lee", "1", "#市容环境#e" + i, "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		}
		// The same check runs on the hottest list, on the topic list for #市容环境# and on the 将台路
		// zone list.
		moreWhileAway(open(HotestEventList.class));
		moreWhileAway(open(new Intent(app, TopicEventList.class).putExtra("topicContent", "#市容环境#")));
		Activity zone = open(new Intent(app, HotEventList.class).putExtra("areaid", "北京市,朝阳区,将台路")
				.putExtra("streetName", "北京市 朝阳区 将台路"));
		moreWhileAway(zone);

		// the refresh button's fetch has come back when a load-more starts
		report("lee", "1", "#市容环境#e12", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		zone.findViewById(R.id.refresh).performClick();
		// Thread.sleep does not run the main looper, so the refresh's fetch can finish before
		// load-more starts.
		Thread.sleep(500);
		more(list(zone, R.id.pr_lvMain));
		idle(800);
		// After both fetches, all 12 reports appear once, e12 on top and e1 at the bottom, and no
		// progress dialog is left showing.
		assertEquals(12, events(zone).size());
		assertEquals("#市容环境#e12", events(zone).get(0));
		assertEquals("#市容环境#e1", events(zone).get(11));
		assertFalse(Alert.isProgressShow());

		pictureShowsOnceFetched(zone);
	}
}
