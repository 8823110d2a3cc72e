/*
 * Covers three standalone screens: the category picker returns a group and child label as its
 * result, the drag grid reorders its cells under a long press and a move, and the splash screen
 * moves on to the problem list after storing the display width.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import org.junit.Test;

import host.Start;

public class ToolScreensTest extends JobCase {

	@Test
	public void aCategoryItemIsReturnedWithItsGroup() throws Exception {
		Activity a = open(CategoryDialog.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_list_view);
		// Eight groups; group 1 is expanded so its first child has a flat position to click.
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(1);
		// The flat position counts group headers and expanded children above the child, the
		// position performItemClick expects.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(list.getExpandableListAdapter().getChildView(1, 0, false, null, list), flat, 0);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result joins the group and child labels with a colon.
		assertEquals("宣传广告:01非法小广告", shadowOf(a).getResultIntent().getStringExtra("categoryDialog"));
	}

	@Test
	public void aMenuCellIsDraggedToAnotherPlace() throws Exception {
		Activity a = open(DragGridActivity.class);
		idle(100);
		GridView grid = (GridView) a.findViewById(R.id.drag_grid);
		View target = grid.getChildAt(2);
		// The long press on cell 0 starts the drag; the move and up events land at the centre of
		// cell 2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		float x = target.getLeft() + target.getWidth() / 2;
		float y = target.getTop() + target.getHeight() / 2;
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

		// After the drop, 推荐收听 sits at position 2, where it was released.
		assertEquals("热门事件", grid.getItemAtPosition(0));
		assertEquals("身边的事件", grid.getItemAtPosition(1));
		assertEquals("推荐收听", grid.getItemAtPosition(2));
	}

	@Test
	public void theSecondSplashLandsOnTheProblemList() throws Exception {
		Activity splash = open(Welcome.class);
		// Start.waitForNext is given 3000 for the splash to start its next screen.
		Intent next = Start.waitForNext(splash, 3000);
		assertEquals(ProblemsListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(new SmSharedPrefer(app, "initUserData").getVal("dwidth") != null);
	}
}
