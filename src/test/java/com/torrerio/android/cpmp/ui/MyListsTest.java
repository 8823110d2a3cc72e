/*
 * Drives the MyUpList and MyCollectList screens against a test server seeded through post, and
 * checks how each list pages. Each list shows a first page of 10 rows, loads older rows through
 * its 更多 footer and newer rows through its refresh button, and switches between unresolved and
 * resolved tabs. The static helpers reach the ListView inside the PullDownView, count its rows
 * without the footer, and parse each row's hidden JSON to read the problem. emptyCache runs before
 * each test, so any row served from the cache was stored by the screen during that same test.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MyListsTest extends JobCase {

	/** On a device the first tab, ProblemsListActivity, has opened the problem cache; here it starts empty. */
	@Before
	public void emptyCache() {
		// This runs before every test, so paging results never depend on problems that an earlier
		// test left in the cache.
		DataCurlBiz.initData(app);
	}

	static ListView list(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	static int rows(ListView list) {
		// The 更多 footer is an item of the list but not a problem, so it is taken off the count.
		// For example, 10 problems plus one footer give getCount 11, and this returns 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The text of a shown row (its hidden data is the problem's JSON). */
	static String row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row for position i. The row can
		// therefore be read whether or not it is laid out on screen.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.txt_hidden_data)).getText().toString();
	}

	/** The ids of the shown rows, each once. */
	static Set<String> distinct(ListView list) throws Exception {
		// A set collapses repeated ids, so a size below rows(list) means some problem is listed
		// twice.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < rows(list); i++) {
			// Every row's hidden text must parse as JSON with an "_id" field; otherwise
			// JSONException fails the test.
			ids.add(new JSONObject(row(list, i)).getString("_id"));
		}
		return ids;
	}

	/** A tap on the list's 更多 footer. */
	static void more(ListView list) {
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
	}

	@Test
	public void myReportsPageOlderAndNewerAndByStatus() throws Exception {
		signIn("ann", "安");
		for (int i = 1; i <= 12; i++) {
			post(R.string.up, "uname", "ann", "text", "坑" + i);
		}
		// Ends case "1", which the resolved tab later shows as 坑1, so this id is taken to be the
		// first report posted. That leaves 11 unresolved reports.
		post(R.string.end_event, "uname", "ann", "caseid", "1");
		Activity a = open(MyUpList.class);
		idle(1000);
		ListView list = list(a, R.id.lv_my_up_list);
		// The first page holds 10 of the 11 unresolved reports. One tap on the footer then loads
		// the single older one, giving 11.
		assertEquals(10, rows(list));
		more(list);
		idle(1000);
		assertEquals(11, rows(list));
		post(R.string.up, "uname", "ann", "text", "坑13");
		a.findViewById(R.id.iv_refresh).performClick();
		idle(1000);
		// The refresh adds only 坑13, the one report newer than the top row. That gives 12 rows,
		// with the newest at row 0.
		assertEquals(12, rows(list));
		assertTrue(row(list, 0).contains("坑13"));
		a.findViewById(R.id.rl_weibo_solve).performClick();
		idle(1000);
		assertEquals(1, rows(list));
		// The closing quote from the JSON text value makes this match 坑1 but not 坑10, 坑11 or 坑12.
		assertTrue(row(list, 0).contains("坑1\""));
		resolvedAgainFromTheCacheAndRefreshed(a, R.id.iv_refresh, list, 1);
	}

	/** Back on the resolved list, its rows come from the cache; a refresh asks only for newer ones. */
	private void resolvedAgainFromTheCacheAndRefreshed(Activity a, int refresh, ListView list, int n) throws Exception {
		// Leaving the resolved tab and coming back makes the screen rebuild it. According to the
		// helper's doc, it rebuilds it from the cache and not from a new first page.
		a.findViewById(R.id.rl_weibo_processed).performClick();
		idle(800);
		a.findViewById(R.id.rl_weibo_solve).performClick();
		idle(800);
		assertEquals(n, rows(list));
		a.findViewById(refresh).performClick();
		idle(1000);
		// A refresh that finds nothing newer must leave the count at n rather than append copies
		// of the cached rows.
		assertEquals(n, rows(list));
	}

	@Test
	public void aPositionWithoutAStreetIsKept() throws Exception {
		signIn("ann", "安");
		// The fix's address has an empty street. The test checks that city and area are still
		// saved to the "appConfig" preferences and that p_street is stored as "", not dropped.
		locateOn(LocationManager.GPS_PROVIDER, "");
		open(MyUpList.class);
		idle(500);
		SmSharedPrefer cookieApp = new SmSharedPrefer(app, "appConfig");
		assertEquals("广州市", cookieApp.getVal("p_city"));
		assertEquals("天河区", cookieApp.getVal("p_area"));
		assertEquals("", cookieApp.getVal("p_street"));
	}

	@Test
	public void anotherUsersReportsPageOlderAndNewerAndTheirCollects() throws Exception {
		signIn("ann", "安");
		// post returns the new report's id. Bob collects that id later, so it appears on bob's
		// collect tab.
		String collected = post(R.string.up, "uname", "ann", "text", "安的坑");
		signIn("bob", "鲍");
		for (int i = 1; i <= 15; i++) {
			post(R.string.up, "uname", "bob", "text", "坑" + i);
		}
		post(R.string.add_love, "uname", "bob", "caseid", collected);
		signIn("lee", "李");
		// Lee is signed in but views bob's page, because the "uname" extra picks whose reports are
		// listed.
		Activity a = open(new Intent(app, MyUpList.class).putExtra("uname", "bob").putExtra("usex", "男"));
		idle(1000);
		ListView list = list(a, R.id.lv_my_up_list);
		assertEquals(10, rows(list));
		more(list);
		idle(1000);
		// The footer adds the remaining 5 of bob's 15 reports.
		assertEquals(15, rows(list));
		post(R.string.up, "uname", "bob", "text", "坑16");
		a.findViewById(R.id.iv_refresh).performClick();
		idle(1000);
		assertEquals(16, rows(list));
		// Sixteen distinct ids for 16 rows show that the refresh prepended only 坑16 and duplicated
		// nothing.
		assertEquals(16, distinct(list).size());
		assertTrue(row(list, 0).contains("坑16"));

		// The same list now shows bob's collects. That is only ann's report, which bob collected.
		a.findViewById(R.id.btn_my_collect).performClick();
		idle(1000);
		assertEquals(1, rows(list));
		assertTrue(row(list, 0).contains("安的坑"));
	}

	@Test
	public void collectTabPagesWithItsOwnCursors() throws Exception {
		signIn("bob", "鲍");
		for (int i = 1; i <= 12; i++) {
			post(R.string.up, "uname", "bob", "text", "坑" + i);
		}
		signIn("ann", "安");
		for (int i = 1; i <= 12; i++) {
			// Collects case ids "1" to "12", which the test takes to be bob's 12 reports. Row 11
			// is checked below to be 坑1, the oldest.
			post(R.string.add_love, "uname", "ann", "caseid", "" + i);
		}
		Activity a = open(MyUpList.class);
		idle(800);
		ListView list = list(a, R.id.lv_my_up_list);
		a.findViewById(R.id.btn_my_collect).performClick();
		idle(1000);
		assertEquals(10, rows(list));
		more(list);
		idle(1000);
		// The footer adds the last 2 collects, so the collect tab keeps its own paging position.
		assertEquals(12, rows(list));
		assertTrue(row(list, 11).contains("坑1\""));
		// Leaving for the home tab and coming back must restart the collect tab at its first page
		// of 10, not keep the 12 rows loaded before.
		a.findViewById(R.id.btn_home_info).performClick();
		idle(800);
		a.findViewById(R.id.btn_my_collect).performClick();
		idle(1000);
		assertEquals(10, rows(list));
	}

	@Test
	public void myCollectsPageOlderOnceTheCacheHoldsNoOlder() throws Exception {
		signIn("bob", "鲍");
		signIn("ann", "安");
		for (int i = 1; i <= 12; i++) {
			// The inner post returns the id of bob's new report, and the outer post has ann
			// collect it.
			post(R.string.add_love, "uname", "ann", "caseid", post(R.string.up, "uname", "bob", "text", "坑" + i));
		}
		Activity a = open(new Intent(app, MyCollectList.class).putExtra("uname", "ann").putExtra("usex", "男"));
		idle(1000);
		ListView list = list(a, R.id.lv_my_collect_list);
		assertEquals(10, rows(list));
		more(list);
		idle(1000);
		assertEquals(12, rows(list));
		assertEquals(12, distinct(list).size());
	}

	@Test
	public void myCollectsUnresolvedAndResolved() throws Exception {
		signIn("bob", "鲍");
		signIn("ann", "安");
		String ended = post(R.string.up, "uname", "bob", "text", "坑1");
		post(R.string.add_love, "uname", "ann", "caseid", ended);
		post(R.string.add_love, "uname", "ann", "caseid", post(R.string.up, "uname", "bob", "text", "坑2"));
		post(R.string.add_love, "uname", "ann", "caseid", post(R.string.up, "uname", "bob", "text", "坑3"));
		// Bob ends 坑1 after ann collected it. Ann's unresolved tab therefore shows 2 rows with 坑3,
		// the newest, first, and her resolved tab shows only 坑1.
		post(R.string.end_event, "uname", "bob", "caseid", ended);
		Intent it = new Intent(app, MyCollectList.class);
		it.putExtra("uname", "ann");
		it.putExtra("usex", "男");
		it.putExtra("hasBack", "yes");
		Activity a = open(it);
		idle(1000);
		ListView list = list(a, R.id.lv_my_collect_list);
		assertEquals(2, rows(list));
		assertTrue(row(list, 0).contains("坑3"));
		a.findViewById(R.id.rl_weibo_solve).performClick();
		idle(1000);
		assertEquals(1, rows(list));
		assertTrue(row(list, 0).contains("坑1"));
		// This screen's refresh button is R.id.refresh, not the iv_refresh used on MyUpList.
		resolvedAgainFromTheCacheAndRefreshed(a, R.id.refresh, list, 1);
	}
}
