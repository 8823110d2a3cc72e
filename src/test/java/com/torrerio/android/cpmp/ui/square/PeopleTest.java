/*
 * Checks the square's people lists and its position-based lists, with App.x and App.y as the
 * user's longitude and latitude. Each test signs users in, posts reports or positions, opens a
 * screen and reads its rows. A leave-and-return followed by load-more must not grow a list that is
 * already complete. The nearby checks use a one-kilometre radius; follow buttons are checked
 * against the server's is_focus answer. App.x and App.y are static, so noPosition clears them
 * after each test.
 */
package com.torrerio.android.cpmp.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torrerio.android.commons.App;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.service.PositionUploadService;
import com.torrerio.android.cpmp.ui.MyEventActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The square's lists of people and of what is near: by the position, by follows, by reports. */
public class PeopleTest extends SquareCase {

	@After
	public void noPosition() {
		// Cleared after each test so that a position set by one test cannot decide another test's
		// nearby results.
		App.x = 0;
		App.y = 0;
	}

	@Test
	public void eventsWithinAKilometre() throws Exception {
		signIn("lee", "李");
		// At latitude 39.9 a degree of longitude spans about 85 km. So 116.401 lies about 85 m
		// from 116.4 and falls inside a kilometre, while 116.5 lies about 8.5 km away and falls
		// outside.
		report("lee", "1", "#市容环境#近处", "北京市,北京市,朝阳区,将台路", "116.401", "39.9");
		report("lee", "1", "#市容环境#远处", "北京市,北京市,朝阳区,将台路", "116.5", "39.9");
		App.x = 116.4;
		App.y = 39.9;
		Activity near = open(new Intent(app, NearbyEventList.class).putExtra("title", "身边的事"));
		idle(800);
		assertEquals(Arrays.asList("#市容环境#近处"), events(near));
		// Leaving, returning and asking for more must keep exactly the one nearby event, with no
		// duplicate.
		leaveAndReturn(near);
		more(list(near, R.id.pr_lvMain));
		idle(800);
		assertEquals(Arrays.asList("#市容环境#近处"), events(near));
	}

	@Test
	public void peopleWithinAKilometreAreFollowedUnfollowedAndOpened() throws Exception {
		signIn("wang", "王");
		App.x = 116.401;
		App.y = 39.9;
		// The upload service runs with the position set above; the loop polls nearby_list_url for
		// up to 40 × 50 ms (2 s) until the user appears, then the service is destroyed.
		ServiceController<PositionUploadService> upload = Robolectric.buildService(PositionUploadService.class)
				.create().startCommand(0, 1);
		for (int i = 0; i < 40 && !post(R.string.nearby_list_url, "lng", "116.4", "lat", "39.9").contains("wang"); i++) {
			Thread.sleep(50);
		}
		upload.destroy();
		signIn("lee", "李");
		// Only the longitude changes; App.y is still 39.9 from before.
		App.x = 116.4;
		Activity people = open(new Intent(app, NearbyPerson.class).putExtra("title", "身边的人"));
		idle(800);
		ListView lv = list(people, R.id.lv_focus_list);
		assertEquals(1, rows(lv).getCount());
		View row = row(lv, 0);
		assertEquals("王", text(row, R.id.txt_user_name));
		Button follow = (Button) row.findViewById(R.id.btn_add_focus);
		assertEquals("添加关注", follow.getText().toString());
		// After following, the server's is_focus answers "0"; after the second click unfollows, it
		// answers "-1".
		follow.performClick();
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", post(R.string.is_focus_url, "uname", "lee", "funame", "wang"));
		follow.performClick();
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("添加关注", follow.getText().toString());
		assertEquals("-1", post(R.string.is_focus_url, "uname", "lee", "funame", "wang"));

		// Tapping the row opens MyEventActivity with the user's JSON in uinfo.
		tap(lv, 0);
		Intent profile = shadowOf(people).getNextStartedActivity();
		assertEquals(MyEventActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getStringExtra("uinfo").contains("\"uname\":\"wang\""));
		leaveAndReturn(people);
		more(lv);
		idle(800);
		assertEquals(1, rows(lv).getCount());
	}

	@Test
	public void recommendedUsersAndTheEventsOfThoseFollowed() throws Exception {
		// Both users sign in so that they exist; the first user's later reports must not reach the
		// follow list.
		signIn("zhao", "赵");
		signIn("wang", "王");
		report("wang", "1", "#市容环境#一", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		report("wang", "1", "#市容环境#二", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		report("zhao", "1", "#市容环境#三", "北京市,北京市,朝阳区,将台路", "116.4", "39.9");
		signIn("lee", "李");
		Activity users = open(new Intent(app, RecommendList.class).putExtra("title", "推荐收听"));
		idle(800);
		ListView lv = list(users, R.id.lv_focus_list);
		// Two users are recommended, and row 0 is the one whose follow button is clicked next.
		assertEquals(2, rows(lv).getCount());
		assertEquals("王", text(row(lv, 0), R.id.txt_user_name));
		row(lv, 0).findViewById(R.id.btn_add_focus).performClick();
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		leaveAndReturn(users);
		more(lv);
		idle(800);
		assertEquals(2, rows(lv).getCount());

		Activity focus = open(new Intent(app, MyFocusEventList.class).putExtra("title", "我的关注"));
		idle(800);
		// Only the followed user's two reports appear, newest first; the unfollowed user's report
		// is absent.
		assertEquals(Arrays.asList("#市容环境#二", "#市容环境#一"), events(focus));
		leaveAndReturn(focus);
		more(list(focus, R.id.pr_lvMain));
		idle(800);
		assertEquals(Arrays.asList("#市容环境#二", "#市容环境#一"), events(focus));
	}

	/** n reports of wang near the position: a page comes while away, then a pull brings one more. */
	private void pagedEvents(Activity list, int n) throws Exception {
		// A page of 10 comes first; the load-more that lands while the screen is away brings the
		// total to n. The pull then brings report n+1 above report n and leaves the list at 10
		// rows, so the pull replaces the loaded rows with a fresh first page.
		assertEquals(10, events(list).size());
		more(list(list, R.id.pr_lvMain));
		awayWhile(list, 800);
		assertEquals(n, events(list).size());
		report("wang", "1", "#市容环境#n" + (n + 1), "北京市,北京市,朝阳区,将台路", "116.401", "39.9");
		pull(list.findViewById(R.id.pr_lvMain));
		idle(800);
		assertEquals(Arrays.asList("#市容环境#n" + (n + 1), "#市容环境#n" + n), events(list).subList(0, 2));
		assertEquals(10, events(list).size());
	}

	@Test
	public void aPageThatComesWhileAwayStaysAndAPullBringsTheNewest() throws Exception {
		signIn("wang", "王");
		signIn("zhao", "赵");
		for (int i = 1; i <= 11; i++) {
			// Eleven reports at 116.401, within a kilometre of the user set below. The follow list
			// therefore pages 11, and the nearby list pages 12, since it also counts the report
			// the first pagedEvents call adds.
			report("wang", "1", "#市容环境#n" + i, "北京市,北京市,朝阳区,将台路", "116.401", "39.9");
		}
		// The followed user's position is posted directly, without the upload service.
		post(R.string.position_upload_url, "uname", "wang", "lng", "116.401", "lat", "39.9");
		signIn("lee", "李");
		post(R.string.add_focus_url, "uname", "lee", "funame", "wang");
		App.x = 116.4;
		App.y = 39.9;
		Activity focus = open(MyFocusEventList.class);
		idle(800);
		pagedEvents(focus, 11);
		Activity near = open(NearbyEventList.class);
		idle(800);
		pagedEvents(near, 12);

		pictureShowsOnceFetched(focus);

		// Before any new user appears, two users are recommended and one person is nearby.
		Activity users = open(RecommendList.class);
		Activity people = open(NearbyPerson.class);
		idle(800);
		assertEquals(2, rows(list(users, R.id.lv_focus_list)).getCount());
		assertEquals(1, rows(list(people, R.id.lv_focus_list)).getCount());
		signIn("sun", "孙");
		// The new user's position is exactly the viewer's, so the pulls bring one more row to each
		// list: 3 and 2.
		post(R.string.position_upload_url, "uname", "sun", "lng", "116.4", "lat", "39.9");
		signIn("lee", "李");
		pull(users.findViewById(R.id.lv_focus_list));
		pull(people.findViewById(R.id.lv_focus_list));
		idle(800);
		assertEquals(3, rows(list(users, R.id.lv_focus_list)).getCount());
		assertEquals(2, rows(list(people, R.id.lv_focus_list)).getCount());
	}
}
