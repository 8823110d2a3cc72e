/*
 * Tests MyEventActivity for the signed-in user with no extras, and for another user given as a
 * "uinfo" JSON extra. Data is set up through server posts; each test then opens the screen, idles
 * 1 s and checks the name, counts, buttons and the screens its links start. The other-user test
 * also follows and unfollows him and opens his lists.
 */
package com.torrerio.android.cpmp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.my_info.BlackList;
import com.torrerio.android.cpmp.ui.my_info.DraftBox;
import com.torrerio.android.cpmp.ui.my_info.EditMyInfo;
import com.torrerio.android.cpmp.ui.my_info.MyFocusList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyEventActivityTest extends JobCase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen a click on the view starts. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void myProfileShowsMeAndMyCountsAndLinks() throws Exception {
		signIn("bob", "鲍");
		signIn("ann", "安");
		// Two reports, one collect and one follow give the counts 2, 1 and 1. Each count is shown
		// under its label after a newline.
		post(R.string.up, "uname", "ann", "text", "坑1");
		post(R.string.up, "uname", "ann", "text", "坑2");
		post(R.string.add_love, "uname", "ann", "caseid", "1");
		post(R.string.add_focus_url, "uname", "ann", "funame", "bob");
		Activity a = open(MyEventActivity.class);
		idle(1000);
		assertEquals("安", text(a, R.id.txt_personal_name));
		assertEquals("上报事件\n2", text(a, R.id.txt_count_upload_event));
		assertEquals("收藏事件\n1", text(a, R.id.txt_count_focus_event));
		assertEquals("关注人物\n1", text(a, R.id.txt_count_focus_people));
		// On one's own profile the edit button shows and the follow button is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit_personal_info).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_follow).getVisibility());
		Intent up = click(a, R.id.txt_count_upload_event);
		assertEquals(MyUpList.class.getName(), up.getComponent().getClassName());
		// The upload list is told whose reports to show and that it has a back button.
		assertEquals("ann", up.getStringExtra("uname"));
		assertEquals("yes", up.getStringExtra("hasBack"));
		assertEquals(MyCollectList.class.getName(), click(a, R.id.txt_count_focus_event).getComponent().getClassName());
		assertEquals(MyFocusList.class.getName(), click(a, R.id.txt_count_focus_people).getComponent().getClassName());
		assertEquals(DraftBox.class.getName(), click(a, R.id.btn_draft).getComponent().getClassName());
		assertEquals(BlackList.class.getName(), click(a, R.id.btn_black_name).getComponent().getClassName());
		assertEquals(EditMyInfo.class.getName(), click(a, R.id.btn_edit_personal_info).getComponent().getClassName());
	}

	@Test
	public void anotherUsersProfileFollowUnfollowAndHisLists() throws Exception {
		File png = new File(app.getCacheDir(), "bob.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 30×20 PNG uploaded as the icon. Its width of 30 is checked on the screen to prove that
		// this picture is shown.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<NameValuePair> file = new ArrayList<NameValuePair>();
		file.add(new BasicNameValuePair("uicon", png.getPath()));
		String icon = SmRedirect.postMedia(app.getString(R.string.root) + app.getString(R.string.edit_icon_url_0), file);
		signIn("bob", "鲍");
		post(R.string.edit_icon_url_1, "uname", "bob", "media", icon);
		// bob's sex is set to "女", so his list titles read "她的上报" and "她的收藏".
		post(R.string.editaccinfourl, "uname", "bob", "sex", "女");
		post(R.string.up, "uname", "bob", "text", "坑1");
		// The collected case is the second report's id, so his collect list has one row.
		post(R.string.add_love, "uname", "bob", "caseid", post(R.string.up, "uname", "bob", "text", "坑2"));
		signIn("ann", "安");
		Intent it = new Intent(app, MyEventActivity.class);
		it.putExtra("uinfo", "{\"uname\":\"bob\",\"name\":\"鲍\",\"acciconid\":\"" + icon + "\"}");
		it.putExtra("hasBack", "yes");
		Activity a = open(it);
		idle(1000);
		assertEquals("鲍", text(a, R.id.title_text));
		assertEquals("上报事件\n2", text(a, R.id.txt_count_upload_event));
		assertEquals(30, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_personal_icon)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_edit_personal_info).getVisibility());
		a.findViewById(R.id.btn_follow).performClick();
		// the tap leaves the request to a worker: the screen changes when the reply comes
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_follow).getVisibility());
		idle(500);
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		// The server answers "0" while ann follows bob and "-1" after she unfollows.
		assertEquals("0", post(R.string.is_focus_url, "uname", "ann", "funame", "bob"));
		a.findViewById(R.id.btn_un_follow).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_un_follow).getVisibility());
		idle(500);
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", post(R.string.is_focus_url, "uname", "ann", "funame", "bob"));
		// After unfollowing, the follow button shows again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_follow).getVisibility());

		Activity ups = open(click(a, R.id.txt_count_upload_event));
		idle(1000);
		assertEquals("她的上报", text(ups, R.id.btn_home_info));
		// Both of bob's reports are listed.
		assertEquals(2, MyListsTest.rows(MyListsTest.list(ups, R.id.lv_my_up_list)));
		Activity collects = open(click(a, R.id.txt_count_focus_event));
		idle(1000);
		assertEquals("她的收藏", text(collects, R.id.btn_my_collect));
		ListView list = MyListsTest.list(collects, R.id.lv_my_collect_list);
		assertEquals(1, MyListsTest.rows(list));
	}
}
