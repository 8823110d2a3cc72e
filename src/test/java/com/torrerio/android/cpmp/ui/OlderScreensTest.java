/*
 * Checks where older screens navigate. The leads helper opens a screen, clicks one view, then
 * compares the class of the activity that started next and whether the screen is finishing. Each
 * leads call opens a fresh instance, so one click's effects never reach the next check.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.my_info.BlackList;

import org.junit.Test;

public class OlderScreensTest extends JobCase {

	/** A click on the view opens the screen named, and closes this one or not. */
	void leads(Class<? extends Activity> screen, int view, Class<?> to, boolean finishes) throws Exception {
		Activity a = open(screen);
		a.findViewById(view).performClick();
		// Robolectric returns the next started intent and removes it, or null when nothing
		// started. A null makes the getComponent call below fail the test.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		assertEquals(finishes, a.isFinishing());
	}

	@Test
	public void blackListShowsItsListAndItsHomeRadioGoesBack() throws Exception {
		Activity a = open(BlackList.class);
		ListView list = (ListView) a.findViewById(R.id.lv_black_list);
		// This is a plain ListView with no footer, so getCount is exactly the 8 entries.
		assertEquals(8, list.getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lv_draft_box_item);
		assertEquals("黑名单01", first.getText().toString());
		// The root radio only finishes the screen; no started activity is checked here.
		a.findViewById(R.id.rdo_root).performClick();
		assertEquals(true, a.isFinishing());
		leads(BlackList.class, R.id.rdo_my_home, MyUpList.class, true);
		leads(BlackList.class, R.id.rdo_my, MyEventActivity.class, true);
		leads(BlackList.class, R.id.rdo_square, Main.class, true);
		// The more radio opens SysSetting but leaves BlackList open, unlike the other three
		// radios.
		leads(BlackList.class, R.id.rdo_more, SysSetting.class, false);
	}

	@Test
	public void olderHubsLeadWhereTheirCodeSays() throws Exception {
		leads(MyInfo.class, R.id.btn_focus, FocusList.class, true);
		leads(MyInfo.class, R.id.btn_weibo, ProblemsListActivity.class, true);
		leads(MyInfo.class, R.id.ib_edit, ProblemSend.class, false);
		leads(FocusList.class, R.id.ic_user, MyInfo.class, false);
		leads(Neighbour.class, R.id.rdo_root, ProblemsListActivity.class, true);
		leads(Neighbour.class, R.id.rdo_my_home, MyUpList.class, false);
		leads(Neighbour.class, R.id.rdo_my, MyEventActivity.class, false);
		leads(Neighbour.class, R.id.rdo_square, Main.class, false);
		leads(Neighbour.class, R.id.ib_edit, ProblemSend.class, false);
		leads(Neighbour.class, R.id.btn_home_info, MyUpList.class, true);
		Activity a = open(Neighbour.class);
		a.findViewById(R.id.btn_my_neighbour).performClick();
		// No activity is started by this button on Neighbour.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
