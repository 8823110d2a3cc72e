/*
 * Thin picture helpers. Loading and saving go through FileUtils, so both classes read and write
 * the same cache folder, while resizing and corner rounding work on bitmaps in memory.
 */
package com.torrerio.android.commons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;

/**
 * 图片处理；文件读写由FileUtils完成
 */
public class ImageHelper {
	/** 以分隔符结尾 */
	public static final String CACHE_PATH = FileUtils.CACHE_PATH;

	public static Bitmap getLoacalBitmap(String path) {
		return FileUtils.getLoacalBitmap(path);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width x height, unlike FileUtils.scaleImg, which keeps the aspect
		// ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 写入CACHE_PATH + fileName */
	public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
		FileUtils.saveBitmap(bitmap, CACHE_PATH + fileName);
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the picture only where
		// the mask is, so the corners stay transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
