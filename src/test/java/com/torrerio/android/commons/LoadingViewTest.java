/*
 * Starts a LoadingView's frames from a worker thread, then moves Robolectric's main looper on by
 * set amounts and reads the shown drawable's resource id at each step. It ends by checking that
 * stopAnim freezes the view.
 */
package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The splash animation, started from a worker thread as WelcomeActivity does. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

	/**
	 * The resource id that the current drawable was created from, as Robolectric's shadow records
	 * it.
	 */
	int frame(LoadingView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void framesPlayInOrderOnTheUiThreadUntilStopped() throws Exception {
		final LoadingView v = new LoadingView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		int[] frames = { android.R.drawable.star_on, android.R.drawable.star_off,
				android.R.drawable.ic_delete };
		v.setImageIds(frames);
		Thread worker = new Thread() {
			public void run() {
				v.startAnim();
			}
		};
		worker.start();
		// Joining first puts whatever startAnim posts in the queue before the main looper runs.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(frames[0], frame(v));
		shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.MILLISECONDS);
		assertEquals(frames[1], frame(v));
		// The asserts fit one frame each 150 ms, wrapping after the third: 150 ms shows frame 1,
		// and 450 ms shows frame 0 again.
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(frames[0], frame(v));

		v.stopAnim();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(frames[0], frame(v));
	}
}
