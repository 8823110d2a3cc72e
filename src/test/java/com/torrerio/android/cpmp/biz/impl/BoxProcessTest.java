/*
 * Opens BoxProcess for task "7" as a signed-in user, with Server primed to answer transact_url
 * with two steps, the second unfinished. It checks that the list fills only once the main thread
 * handles the reply, and that tapping the unfinished step shows its details in a popup.
 */
package com.torrerio.android.cpmp.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.BoxBiz;

import org.junit.Test;

import server.Server;

public class BoxProcessTest extends JobCase {

	/**
	 * Reads the text of the TextView with the given id inside the popup's content view.
	 */
	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void stepsShowOnceTheReplyIsHandledAndAStepInProgressOpens() throws Exception {
		// Registers bob and stores his login, so the screen runs as him.
		signIn("bob", "鲍");
		// the second step is still in progress: no end date and no idea yet
		Server.failNext("/transact_url", 200, "<Response>"
				+ "<List TaskName=\"受理\" Managers=\"鲍\" HandleDesc=\"已受理\" BeginDate=\"2024-01-01 10:00:00\" EndDate=\"2024-01-01 10:05:00\" HandleStatus=\"已完成\"/>"
				+ "<List TaskName=\"办理\" Managers=\"张科长\" BeginDate=\"2024-01-01 10:05:00\" HandleStatus=\"办理中\"/>"
				+ "</Response>");
		BoxProcess box;
		// the server answers once the screen is up
		synchronized (Server.class) {
			box = (BoxProcess) open(new Intent(app, BoxProcess.class).putExtra(BoxBiz.ARCHIVES_TASK_ID, "7"));
		}
		ListView steps = (ListView) box.findViewById(R.id.box_process_list);
		// Waits up to 60 × 50 ms (3 s) for the reply's message 0 to be queued on the screen's
		// handler, without running the main looper.
		for (int i = 0; i < 60 && !box.handler.hasMessages(0); i++) {
			Thread.sleep(50);
		}
		// until the main thread handles the reply, the list keeps the rows it was told of
		assertTrue(box.handler.hasMessages(0));
		// The message is queued but not yet run, so the adapter is still empty.
		assertEquals(0, steps.getAdapter().getCount());
		// Running the main thread delivers the reply, and both steps appear.
		idle(300);
		assertEquals(2, steps.getAdapter().getCount());

		// Clicks the second row, the step still in progress.
		steps.performItemClick(steps.getAdapter().getView(1, null, steps), 1, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals("张科长", text(popup, R.id.transact_person));
		assertEquals("2024-01-01 10:05:00", text(popup, R.id.transact_start_time));
		// A step with no EndDate shows an empty end time, and one with no HandleDesc shows "无" as
		// its idea.
		assertEquals("", text(popup, R.id.transact_end_time));
		assertEquals("无", text(popup, R.id.transact_idea));
	}
}
