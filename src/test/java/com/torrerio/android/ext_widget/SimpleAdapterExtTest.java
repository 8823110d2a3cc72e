/*
 * Checks the ViewBinder of SimpleAdapterExt as ImgList's cells use it. A CheckBoxExt takes its
 * name, value and checked state from a JSON-like string in the loose form getData writes and in
 * the strict form setViewItemVal writes. An ImageView given a Bitmap shows that same Bitmap
 * instance.
 */
package com.torrerio.android.ext_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** ImgList's cells: a thumbnail Bitmap and the checkbox text bound as ImgList writes them. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAdapterExtTest {

	@Test
	public void bindsTheCheckboxTextAndTheThumbnail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The binder comes from an adapter with no rows, since only setViewValue is called.
		SimpleAdapter.ViewBinder binder = new SimpleAdapterExt(activity,
				new ArrayList<Map<String, Object>>(), android.R.layout.simple_list_item_1,
				new String[] { "img_item_ck" }, new int[] { android.R.id.text1 }).getViewBinder();
		CheckBoxExt ck = new CheckBoxExt(activity, null);

		// as getData writes it
		binder.setViewValue(ck, "{name:'3',val:'/sdcard/DCIM/a.jpg',checked:'true'}", "");
		assertEquals("3", ck.getName());
		assertEquals("/sdcard/DCIM/a.jpg", ck.getValue());
		assertTrue(ck.isChecked());
		// as setViewItemVal rewrites it
		binder.setViewValue(ck, "{\"name\":\"3\",\"val\":\"/sdcard/DCIM/a.jpg\",\"checked\":false}", "");
		assertFalse(ck.isChecked());

		ImageView iv = new ImageView(activity);
		Bitmap thumb = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// setViewValue returns true for a Bitmap, and the view then holds the very same Bitmap
		// object.
		assertTrue(binder.setViewValue(iv, thumb, ""));
		assertSame(thumb, ((BitmapDrawable) iv.getDrawable()).getBitmap());
	}
}
