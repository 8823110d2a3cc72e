/*
 * Checks PullDownView's callbacks through counters. A pull past the header fires onRefresh once
 * and holds the header open until the refresh is reported done. The footer fires onLoadMore once
 * per load, only after data has loaded, and not after a load reports the end. Scroll states reach
 * the listener set with setMyOnScrollListener, and auto-fetch loads when scrolling goes idle.
 */
package com.torrerio.android.ext_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrerio.android.cpmp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pull-down and load-more rules the 14 list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {
	private PullDownView view;
	/**
	 * Counts onRefresh calls; loads counts onLoadMore calls, and states records each scroll state
	 * passed on.
	 */
	private int refreshes;
	private int loads;
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullDownView(activity, null);
		view.getListView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		});
		view.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				states.add(scrollState);
			}
		});
		activity.setContentView(view);
		// The main looper runs so that the view is laid out and the header's height can be read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put on the list and moved down by dy, then lifted. */
	private void pull(int dy) {
		touch(MotionEvent.ACTION_DOWN, 50);
		touch(MotionEvent.ACTION_MOVE, 52);
		touch(MotionEvent.ACTION_MOVE, 50 + dy);
		touch(MotionEvent.ACTION_MOVE, 50 + dy);
		touch(MotionEvent.ACTION_UP, 50 + dy);
	}

	private void touch(int action, float y) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, 50, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private int headerHeight() {
		// Child 0 is the header; its layout height is how far it is open.
		return view.getChildAt(0).getLayoutParams().height;
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilTheListSaysItIsDone() {
		pull(60); // opens the header 30px of its 60dp: let go, it closes
		assertEquals(0, refreshes);
		assertEquals(0, headerHeight());

		// A 200 px pull passes the header and holds it at its full 60 (60dp at the default density
		// of 1).
		pull(200);
		assertEquals(1, refreshes);
		assertEquals(60, headerHeight());
		pull(200); // still refreshing
		assertEquals(1, refreshes);

		// Once the refresh and the data load are both reported done, the header closes and a new
		// pull refreshes again.
		view.notifyDidRefresh(false);
		view.notifyDidDataLoad(false);
		assertEquals(0, headerHeight());
		pull(200);
		assertEquals(2, refreshes);

		// NearbyPerson and RecommendList end a refresh with notifyDidLoadMore, then DataLoad
		view.notifyDidLoadMore(false);
		view.notifyDidDataLoad(false);
		assertEquals(0, headerHeight());
		pull(200);
		assertEquals(3, refreshes);
	}

	@Test
	public void footerLoadsMoreOnceUntilDoneAndOnlyWhenTheListHasRows() {
		ListView list = view.getListView();
		View footer = (View) view.findViewById(R.id.pulldown_footer_text).getParent();
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1)); // never an item click

		footer.performClick(); // no data loaded yet: no footer
		assertEquals(0, loads);
		// After the first data load, two quick clicks give only one load, because the load is not
		// yet reported done.
		view.notifyDidDataLoad(false);
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads);

		view.notifyDidLoadMore(false);
		view.notifyDidDataLoad(false);
		footer.performClick();
		assertEquals(2, loads);

		// Passing true for both the load-more and the data load stops the footer from loading any
		// more.
		view.notifyDidLoadMore(true);
		view.notifyDidDataLoad(true);
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void scrollStatesArePassedOnAndAutoFetchLoadsAtTheEnd() {
		ListView list = view.getListView();
		// The list's own scroll listener is read by reflection, and calling it plays the part of
		// the platform reporting scroll states.
		AbsListView.OnScrollListener own = ReflectionHelpers.getField(list, "mOnScrollListener");
		view.notifyDidDataLoad(false);

		// With auto-fetch off, the idle state is still passed on but loads nothing.
		view.enableAutoFetchMore(false, 0);
		own.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loads);
		assertEquals(Arrays.asList(AbsListView.OnScrollListener.SCROLL_STATE_IDLE), states);

		view.enableAutoFetchMore(true, 0);
		// With auto-fetch on, a fling loads nothing, and the idle that follows loads once; the
		// three rows all fit, so the list sits at its end.
		own.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(0, loads);
		own.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
	}
}
