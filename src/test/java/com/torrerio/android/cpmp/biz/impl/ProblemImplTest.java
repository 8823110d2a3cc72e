/*
 * Tests ProblemImpl's list helpers on reports built from JSON. When a report with no name and an
 * empty icon is drawn into a recycled row, the row must not carry over the head click of the row
 * before it. getData must keep a report whose address is null and turn the next report's
 * comma-separated address into a spaced one.
 */
package com.torrerio.android.cpmp.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.Problem;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProblemImplTest extends JobCase {

	/**
	 * Builds a report from JSON with the given id and icon; every other field is the same,
	 * including a four-part, comma-separated address.
	 */
	private static Problem problem(String id, String icon) throws Exception {
		return new Problem("{\"_id\":\"" + id + "\",\"uname\":\"bob\",\"name\":\"鲍\",\"icon\":\"" + icon
				+ "\",\"level\":\"0\",\"text\":\"#路灯#坏了\",\"addr\":\"四川省,成都市,武侯区,人民南路\",\"flashtime\":\"2024-01-01 10:00:00\"}");
	}

	@Test
	public void rowsOfAReportWithoutNameOrIconShowNoOtherUser() throws Exception {
		// A plain activity serves as the adapter's context, and its started activities are checked
		// below.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Problem> problems = new ArrayList<Problem>();
		problems.add(problem("1", "9"));
		problems.add(problem("2", ""));
		problems.get(1).setName(null);
		ProblemImpl.ListViewAdapter adapter = ProblemImpl.getAdapter(a, problems, R.drawable.problem_item);

		// Row 1 is drawn into the view made for row 0, as a ListView recycles rows, so anything
		// row 0 set on the head must be cleared.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("鲍", ((TextView) row.findViewById(R.id.txt_author)).getText().toString());
		View head = row.findViewById(R.id.iv_head);
		assertNull(head.getContentDescription());
		// performClick gives false when no click listener is set, and no activity is started.
		assertFalse(head.performClick());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aReportWithoutAddressKeepsItsItemAndThoseAfterIt() throws Exception {
		ArrayList<Problem> problems = new ArrayList<Problem>();
		problems.add(problem("1", ""));
		problems.add(problem("2", ""));
		// Only the first report loses its address.
		problems.get(0).setAddr(null);
		assertEquals(2, ProblemImpl.getData(problems).size());
		// A null address gives an empty position.
		assertEquals("", ProblemImpl.getData(problems).get(0).get(ProblemImpl.POSITION));
		// The commas become spaces: "四川省,成都市,武侯区,人民南路" gives "四川省 成都市 武侯区 人民南路".
		assertEquals("四川省 成都市 武侯区 人民南路", ProblemImpl.getData(problems).get(1).get(ProblemImpl.POSITION));
	}
}
