/*
 * Taps the buttons on Comment and MyComment and checks which activity each tap starts. It then
 * follows MyComment's own-events link to confirm that the profile screen fills in the signed-in
 * user's name.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import org.junit.Test;

public class CommentTest extends JobCase {

	/**
	 * Returns the intent Robolectric recorded for the next started activity, or null if the click
	 * started none.
	 */
	private Intent click(Activity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void buttonsLeadWhereTheCodeSays() throws Exception {
		// No user is signed in yet, so this checks that the edit button opens ProblemSend even
		// when no one is signed in.
		assertEquals(ProblemSend.class.getName(), click(open(Comment.class), R.id.btn_edit_comment).getComponent().getClassName());
		signIn("ann", "安");
		Activity my = open(MyComment.class);
		Class<?>[] to = { ProblemsListActivity.class, MyUpList.class, MyComment.class, Main.class, MyEventActivity.class };
		int[] from = { R.id.rdo_root, R.id.rdo_my_home, R.id.rdo_my, R.id.rdo_square, R.id.btn_tag_me };
		// to[i] is the screen expected from button from[i].
		for (int i = 0; i < from.length; i++) {
			assertEquals(to[i].getName(), click(my, from[i]).getComponent().getClassName());
		}
		// MyComment gives MyEventActivity only "is": it shows the signed-in user
		Intent events = click(my, R.id.btn_my_event);
		assertTrue(events.getBooleanExtra("is", false));
		Activity profile = open(events);
		TextView name = (TextView) profile.findViewById(R.id.txt_personal_name);
		// The name is filled in after a reply, so this polls up to 60 times at 50 ms (about 3 s)
		// while the name is still empty.
		for (int i = 0; i < 60 && name.getText().length() == 0; i++) {
			idle(50);
		}
		assertEquals("安", name.getText().toString());
	}
}
