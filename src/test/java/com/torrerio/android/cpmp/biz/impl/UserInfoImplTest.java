/*
 * Checks UserInfoImpl's adapter when a row is recycled. When a user without acciconid is drawn
 * into the view of a user who has one, the icon must show default_icon, carry no content
 * description, and have no click that opens a profile.
 */
package com.torrerio.android.cpmp.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInfoImplTest extends JobCase {

	@Test
	public void aRecycledRowOfAUserWithoutIconOpensNoOtherProfile() throws Exception {
		// The signed-in user, lee, is neither of the two listed users.
		signIn("lee", "李");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<UserInfo> users = new ArrayList<UserInfo>();
		// bob has an icon id and amy has none.
		users.add(new UserInfo("{\"uname\":\"bob\",\"name\":\"鲍\",\"acciconid\":\"9\"}"));
		users.add(new UserInfo("{\"uname\":\"amy\",\"name\":\"艾\"}"));
		UserInfoImpl.ListViewAdapter adapter = UserInfoImpl.getAdapter(a, users, R.drawable.focus_item);

		// Row 1 reuses the view made for row 0.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		ImageView icon = (ImageView) row.findViewById(R.id.ivw_user_icon);
		assertNull(icon.getContentDescription());
		// getCreatedFromResId shows the drawable came from default_icon.
		assertEquals(R.drawable.default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// performClick gives false because no click listener is left on the icon.
		assertFalse(icon.performClick());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
