/*
 * Checks that DragGridView reorders its adapter's label list only when a long press starts the
 * drag. Seven labels are laid out in three columns in a bare activity, and touches land on the
 * centres of laid-out cells. A drag from cell 0 to cell 4 must move "a" to index 4.
 */
package com.torrerio.android.ext_widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torrerio.android.cpmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** DragGridActivity's grid: a long-pressed cell moves to where the finger takes it. */
@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {
	private DragGridView grid;

	/**
	 * The event lands at the cell's centre, taken from its layout bounds, so the grid maps it to
	 * that cell; it is recycled once dispatched.
	 */
	private void touch(int action, View cell) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, cell.getLeft() + cell.getWidth() / 2,
				cell.getTop() + cell.getHeight() / 2, 0);
		grid.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void longPressThenMoveReordersTheCells() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new DragGridView(activity, null);
		grid.setNumColumns(3);
		ArrayList<String> labels = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f", "g"));
		// Every cell gets the same icon, since only the label order is checked.
		int[] icons = new int[7];
		Arrays.fill(icons, R.drawable.z_arrow_down);
		DragGridAdapter adapter = new DragGridAdapter(activity, labels, icons, android.R.id.icon,
				android.R.layout.activity_list_item);
		grid.setAdapter(adapter);
		activity.setContentView(grid);
		// Running the main looper lays the grid out, so getChildAt returns cells with real bounds.
		shadowOf(Looper.getMainLooper()).idle();
		View first = grid.getChildAt(0);
		View fifth = grid.getChildAt(4);

		// without a long press a move reorders nothing
		touch(MotionEvent.ACTION_DOWN, first);
		touch(MotionEvent.ACTION_MOVE, fifth);
		touch(MotionEvent.ACTION_UP, fifth);
		assertEquals("[a, b, c, d, e, f, g]", labels.toString());

		touch(MotionEvent.ACTION_DOWN, first);
		// The long press is fired through the grid's own listener between DOWN and MOVE, as a held
		// finger would do.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		touch(MotionEvent.ACTION_MOVE, fifth);
		touch(MotionEvent.ACTION_UP, fifth);
		// "a" leaves index 0 and is inserted at 4; b to e shift one place left, and the adapter
		// reads the same list.
		assertEquals("[b, c, d, e, a, f, g]", labels.toString());
		assertEquals("a", adapter.getItem(4));
	}
}
