/*
 * Follows twelve users as ann and checks her follow list: ten rows on the first page, two more
 * after tapping the footer, and a row's button toggling between unfollow and follow on the server.
 * A row tap opens that user's page; after leaving and returning, the footer goes on from the page
 * reached, and a pull-down gesture reloads from the first page.
 */
package com.torrerio.android.cpmp.ui.my_info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.ext_widget.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyFocusListTest extends JobCase {

	@Test
	public void followedUsersPagedFollowedFromARowAndOpened() throws Exception {
		// Creates u10 to u21 before ann signs in, so ann is the current user for the follows that
		// follow.
		for (int i = 10; i <= 21; i++) {
			signIn("u" + i, "用户" + i);
		}
		signIn("ann", "安");
		for (int i = 10; i <= 21; i++) {
			post(R.string.add_focus_url, "uname", "ann", "funame", "u" + i);
		}
		Activity a = open(MyFocusList.class);
		idle(1000);
		ListView list = ((PullDownView) a.findViewById(R.id.lv_focus_list)).getListView();
		// getCount includes the footer row, so one is subtracted: 11 rows mean 10 users.
		assertEquals(10, list.getCount() - 1);
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		idle(1000);
		assertEquals(12, list.getCount() - 1);

		View row = list.getChildAt(0);
		// The first row is 用户21.
		assertEquals("用户21", ((TextView) row.findViewById(R.id.txt_user_name)).getText().toString());
		Button follow = (Button) row.findViewById(R.id.btn_add_focus);
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		// is_focus_url answers "-1" once ann no longer follows u21.
		assertEquals("-1", post(R.string.is_focus_url, "uname", "ann", "funame", "u21"));
		follow.performClick();
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("取消关注", follow.getText().toString());

		list.performItemClick(row, 0, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(MyEventActivity.class.getName(), profile.getComponent().getClassName());
		Activity p = open(profile);
		idle(1000);
		assertEquals("用户21", ((TextView) p.findViewById(R.id.txt_personal_name)).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_un_follow).getVisibility());

		// back on the list, 更多 goes on from the page it had reached
		leaveAndReturn(a);
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		// The count stays at 12, so the footer asks for no page already shown.
		idle(1000);
		assertEquals(12, list.getCount() - 1);

		// pulled down, the list starts again from the first page
		PullDownView pull = (PullDownView) a.findViewById(R.id.lv_focus_list);
		// A drag from y 10 to y 400 with rising event times forms the pull-down.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		idle(1000);
		assertEquals(10, list.getCount() - 1);
		// Row 0 is built from the adapter to read the first user after the reload.
		assertEquals("用户21", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_user_name)).getText().toString());
	}
}
