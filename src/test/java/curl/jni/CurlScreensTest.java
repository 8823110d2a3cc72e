/*
 * Opens the curl test screens over the prepared storage. main must show an empty history for its
 * iptime; page 1 of Task's local 未处理 history must hold two tasks in a fixed order, and page 2 must
 * be empty. ProgramActivity must toast the storage root's path.
 */
package curl.jni;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import cgt.jni.dao.Task;

import com.torrerio.android.commons.ToolScreensTest;
import com.torrerio.android.cpmp.JobCase;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CurlScreensTest extends JobCase {

	@Test
	public void theTestScreensShowTheTaskHistoryAndTheRoot() throws Exception {
		// The returned directory is the root that ProgramActivity's toast must name.
		File root = ToolScreensTest.storage();
		Activity history = open(main.class);
		TextView shown = (TextView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
		// main asks for iptime 7, neither local (0) nor net (1): history.xml has no such task
		assertEquals("OK---[]", shown.getText().toString());
		// Page 1 of the local 未处理 history holds two tasks, in this order; page 2 is empty.
		JSONArray local = new JSONArray(Task.GetInstance().getHistoryByTime(Task.LOCAL, "未处理", 1));
		assertEquals(2, local.length());
		assertEquals("20111100000175", local.getJSONObject(0).getString("eid"));
		assertEquals("20111100000171", local.getJSONObject(1).getString("eid"));
		assertEquals("[]", Task.GetInstance().getHistoryByTime(Task.LOCAL, "未处理", 2));

		open(ProgramActivity.class);
		assertEquals(root.getPath(), ShadowToast.getTextOfLatestToast());
	}
}
