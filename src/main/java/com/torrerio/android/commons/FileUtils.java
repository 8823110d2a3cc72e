/*
 * Holds the app's storage paths on external storage and turns photo files into bitmaps. decode
 * first subsamples by powers of two, working from the image bounds, and then scales exactly. This
 * way thumbnails and photoHandler both get pictures whose long side is at most the asked size.
 * Saving always writes JPEG at quality 90 and creates any missing folders first.
 */
package com.torrerio.android.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件、图片工具：应用目录在SD卡的urban_problems_support下
 */
public class FileUtils {
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public static final String APP_ROOT = SD_PATH + File.separator
			+ "urban_problems_support";
	/** 图片缓存目录，以分隔符结尾 */
	public static final String CACHE_PATH = APP_ROOT + File.separator + "photo"
			+ File.separator + "cache" + File.separator;
	public static final String CACHE_MY_UPLOAD = APP_ROOT + File.separator
			+ "myUpload";
	public static final String CACHE_MY_COLLECT = APP_ROOT + File.separator
			+ "myCollect";
	private static final int THUM_SIZE = 100;

	/** 缩略图，长边不超过100像素 */
	public static Bitmap generateThum(File image) {
		return decode(image.getPath(), THUM_SIZE);
	}

	/** 文件不存在或不是图片时为null */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 同时把文件字节数追加到len */
	public static Bitmap getBitmap(String path, StringBuffer len) {
		// File.length gives 0 for a missing file, and in that case the bitmap is null too.
		len.append(new File(path).length());
		return getBitmap(path);
	}

	public static Bitmap getLoacalBitmap(String path) {
		return getBitmap(path);
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		// With no dot, lastIndexOf is -1, so the whole name is taken as the extension; for
		// example, "report" is looked up as it is.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	/**
	 * 拍照/选图后处理：长边大于size时缩小并写回原文件
	 */
	public static void photoHandler(String path, int size) {
		// The file is written back whenever it decodes, even when no shrinking was needed, and it
		// is always written as JPEG.
		Bitmap bitmap = decode(path, size);
		if (bitmap == null) {
			return;
		}
		try {
			saveBitmap(bitmap, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		saveBitmap(bitmap, new File(path));
	}

	/** 以JPEG写入，目录不存在时创建 */
	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap for " + file);
		}
		// mkdirs makes the folders on first use; without them, FileOutputStream would fail.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** 涂鸦后写回原图 */
	public static void saveBitmap2(Bitmap bitmap, String path) throws IOException {
		saveBitmap(bitmap, path);
	}

	/** 写入CACHE_PATH + fileName */
	public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
		saveBitmap(bitmap, CACHE_PATH + fileName);
	}

	/** 等比缩放到width x height之内 */
	public static Bitmap scaleImg(Bitmap bitmap, int width, int height) {
		// Taking the smaller ratio keeps the aspect: 400x200 fitted into 100x100 gives scale 0.25
		// and 100x50. A bitmap smaller than the box is enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height
				/ bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap,
				Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * 解码图片，长边大于size时按比例缩小；文件不是图片时为null
	 */
	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without loading pixels. For a
		// non-image file they are -1, so the loop never runs and the full decode below returns
		// null.
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved long side still reaches size. For example, 3000
		// px with size 1000 stops at 2 (1500 px), and scaleImg then brings the picture to 1000.
		while (longSide / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= size) {
			return bitmap;
		}
		return scaleImg(bitmap, size, size);
	}
}
