package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void picturesAreCachedAndShrunkWhereTheScreensLookForThem() throws Exception {
		// LoginActivity and ProblemSend save, then upload CACHE_PATH + name; the folder may not exist yet
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		ImageHelper.saveFile(photo, "tempThumbImage.jpg");
		String path = ImageHelper.CACHE_PATH + "tempThumbImage.jpg";
		assertTrue(new File(path).isFile());

		// ProblemSend shrinks a new picture in place to a long side of 512
		FileUtils.photoHandler(path, 512);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		assertEquals(512, opts.outWidth);
		assertEquals(384, opts.outHeight);

		// ImgListBrower shows a cached thumbnail's size from len
		StringBuffer len = new StringBuffer();
		FileUtils.getBitmap(path, len);
		assertEquals(new File(path).length() + "", len.toString());
	}

	@Test
	public void formRules() {
		// UpdatePassword: digits and letters mixed; Register/GetPassword: an address
		assertTrue(Validates.isPassword("abc12345"));
		assertFalse(Validates.isPassword("12345678"));
		assertFalse(Validates.isPassword("abcdefgh"));
		assertTrue(Validates.isEmail("li.ming@example.com"));
		assertFalse(Validates.isEmail("li.ming@example"));
		// server replies are wrapped in [] and parsed only when they are JSON; a missing reply is not
		assertTrue(BeanUtil.isJSON("[{\"uname\":\"u1\"}]"));
		assertFalse(BeanUtil.isJSON("[" + "{\"uname\":\"u1\"" + "]"));
		assertFalse(BeanUtil.isJSON(null));
	}
}
