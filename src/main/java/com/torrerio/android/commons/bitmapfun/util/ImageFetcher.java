package com.torrerio.android.commons.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads http pictures into ImageViews off the UI thread, through the memory and disk caches of
 * an ImageCache. Pictures are decoded down to about imageSize px (0 keeps their size).
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private int mImageSize;
	private int mLoadingImage;
	private ImageCache mImageCache;
	/**
	 * The URL each view asked for last (UI thread only). A download finished for a URL the view
	 * no longer shows, as in a recycled list row, is not set.
	 */
	private WeakHashMap<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	/**
	 * The picture a view shows while its own one loads.
	 */
	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(Context context, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(cacheParams);
	}

	/**
	 * Shows the picture at url in imageView: at once from memory, else the loading image until a
	 * background task has read it from disk or downloaded it. Call on the UI thread.
	 */
	public void loadImage(String url, ImageView imageView) {
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			mRequests.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else if (!url.equals(mRequests.get(imageView))) {
			mRequests.put(imageView, url);
			imageView.setImageResource(mLoadingImage);
			new BitmapWorkerTask(imageView).execute(url);
		}
	}

	/**
	 * The picture at url from the disk cache, or null. Off the UI thread a picture not on disk
	 * yet is downloaded into it first; on the UI thread only the disk is read.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = mImageCache.getDiskCacheFile(url);
		if (!file.exists() && Looper.myLooper() != Looper.getMainLooper()) {
			download(url, file);
		}
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mImageSize > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			// halves the picture while both sides stay at least mImageSize
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
					&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * Empties the memory and disk caches.
	 */
	public void clearCache() {
		mImageCache.clearCache();
	}

	/**
	 * Writes the body of a 200 reply to file, through a temporary file so that a reader never
	 * sees half a picture.
	 */
	private void download(String url, File file) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				out = null;
				tmp.renameTo(file);
			} else {
				Log.d(TAG, url + " stateCode=" + conn.getResponseCode());
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> mViewReference;
		private String mUrl;

		BitmapWorkerTask(ImageView imageView) {
			mViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			mUrl = params[0];
			Bitmap bitmap = getBitmapFromDiskCache(mUrl);
			if (bitmap != null) {
				mImageCache.addBitmapToMemCache(mUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mViewReference.get();
			if (imageView != null && mUrl.equals(mRequests.get(imageView))) {
				// a failed picture is asked for again by the next loadImage
				mRequests.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
