/*
 * Walks the fourth tab's menu grid cell by cell and checks the activity each tap starts, its title
 * extra and its request code. The grid is reached through the tab host's content, and its context
 * is the embedded Main activity, which is where the started intents are recorded.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.square.HotTopicList;
import com.torrerio.android.cpmp.ui.square.HotZoneList;
import com.torrerio.android.cpmp.ui.square.HotestEventList;
import com.torrerio.android.cpmp.ui.square.NearbyEventList;
import com.torrerio.android.cpmp.ui.square.NearbyPerson;
import com.torrerio.android.cpmp.ui.square.RecommendList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SquareMenuTest extends JobCase {

	/** The fourth tab's grid: each cell opens its screen, 问题反馈 for a result. */
	@Test
	public void theSquareMenuReachesEachEntry() throws Exception {
		signIn("lee", "李");
		Activity tabs = open(MainActivity.class);
		tabs.findViewById(R.id.radio_follow).performClick();
		ViewGroup page = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
		GridView grid = (GridView) page.getChildAt(0).findViewById(R.id.gvMainMenu);
		Activity main = (Activity) grid.getContext();
		assertEquals(Main.class, main.getClass());
		Class<?>[] screens = { RecommendList.class, NearbyPerson.class, NearbyEventList.class, HotZoneList.class,
				HotestEventList.class, Faq.class, HotTopicList.class };
		// Indices line up with screens; null marks the two cells whose intents carry no title
		// extra.
		String[] titles = { "推荐收听", "身边的人", "身边的事", null, "热点事件", "问题反馈", null };
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// A cell view is built from the adapter for each position and passed with the position
			// as both index and id.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			Intent it = started.intent;
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			assertEquals(titles[i], it.getStringExtra("title"));
			// Only Faq is started with request code 5; the others record -1, as a start that asks
			// no result does.
			assertEquals(screens[i] == Faq.class ? 5 : -1, started.requestCode);
		}
	}
}
