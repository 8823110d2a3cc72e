/*
 * Checks two WidgetUtils helpers under Robolectric: how getShortTime shortens a full timestamp
 * according to its age, and that the thumbnail from addImg carries a fixed id and hands itself to
 * the click and long-click listeners it was given.
 */
package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest {

	/** The list rows' time: clock today, day and clock this year, the date before. */
	@Test
	public void shortTimeByHowLongAgo() {
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		// The clock is set on today's date, so a timestamp from today comes back as the clock time
		// alone.
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 5);
		assertEquals("08:05", WidgetUtils.getShortTime(full.format(c.getTime())));
		// Moves the date to day 1 of the year, or to day 2 when today is day 1, so it is always
		// another day in this year and gains its month and day.
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		assertEquals(new SimpleDateFormat("MM-dd").format(c.getTime()) + " 08:05",
				WidgetUtils.getShortTime(full.format(c.getTime())));
		// A timestamp from a past year keeps only its date part.
		assertEquals("2012-03-05", WidgetUtils.getShortTime("2012-03-05 10:20:30"));
		// A string that is not a timestamp comes back as it was given.
		assertEquals("刚才", WidgetUtils.getShortTime("刚才"));
	}

	/** ProblemSend opens and deletes a thumbnail by the id addImg gives it. */
	@Test
	public void thumbnailCarriesTheIdProblemSendSwitchesOn() {
		// Slot 0 holds the view passed to the click listener and slot 1 the view passed to the
		// long-click listener.
		final View[] got = new View[2];
		ImageView img = WidgetUtils.addImg(RuntimeEnvironment.getApplication(), "/nowhere.jpg",
				new View.OnClickListener() {
					public void onClick(View v) {
						got[0] = v;
					}
				}, new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						got[1] = v;
						return false;
					}
				});
		// The id must equal the exact constant that ProblemSend switches on.
		assertEquals(59896655, img.getId());
		new LinearLayout(RuntimeEnvironment.getApplication()).addView(img);
		img.performClick();
		img.performLongClick();
		assertSame(img, got[0]);
		assertSame(img, got[1]);
	}
}
