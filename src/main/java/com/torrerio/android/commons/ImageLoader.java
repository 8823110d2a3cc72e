/*
 * Caches bitmaps by URL in memory and on disk, and downloads them over HTTP when they are missing.
 * getBitmapFromCache looks first in an LRU hard map, then in a JPEG under FileUtils.CACHE_PATH
 * named by the URL's MD5, and last in a map of soft references. On a miss, loadImage shows a
 * placeholder and starts ImageLoadTask, which downloads the image, stores it with addImage2Cache
 * and refreshes the adapter so its views are rebound. Each loadImage call restarts a timer that
 * clears both memory maps after 10 seconds without calls; files on disk are kept.
 */
package com.torrerio.android.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrerio.android.cpmp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * Soft references let the garbage collector reclaim bitmaps when memory is tight; a reference
	 * found empty is removed on lookup.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			10);

	private static final int MAX_CAPACITY = 20;
	/**
	 * With access order set to true the map is LRU, and it evicts the eldest entry once it holds
	 * more than MAX_CAPACITY (20) entries, handing it on to the soft cache.
	 */
	private HashMap<String, Bitmap> mHardCache = new LinkedHashMap<String, Bitmap>(
			10, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			// E.g. the 21st entry makes the least recently accessed one move into the soft cache.
			if (size() > MAX_CAPACITY) {
				mSoftCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				return true;
			}
			return false;
		};
	};

	private Runnable mClearCache = new Runnable() {
		public void run() {
			clear();
		}
	};

	private static final long DELAY_BEFORE_PURGE = 10 * 1000;

	/**
	 * Built with no Looper argument, so the loader must be created on a thread that has a Looper;
	 * mClearCache then runs on that thread.
	 */
	private Handler mPurgeHandler = new Handler();

	private void resetPurgeTimer() {
		// Removing before posting keeps only one purge pending, so the clear happens 10 seconds
		// after the last call.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap;
		// Locked because addImage2Cache can run on other threads, as ImageBrowser's download
		// thread does.
		synchronized (mHardCache) {
			bitmap = mHardCache.get(url);
			if (bitmap != null) {
				// Removing and putting again marks the entry as most recently used.
				mHardCache.remove(url);
				mHardCache.put(url, bitmap);
				return bitmap;
			} else {
				// fall back to the image file cached on disk
				cacheName = FileUtils.CACHE_PATH + MD5Util.toMD5(url) + ".jpg";
				File file = new File(cacheName);
				// A disk hit is also moved into the hard cache, so the next lookup stays in
				// memory.
				if (file.exists()) {
					bitmap = FileUtils.getBitmap(cacheName);
					mHardCache.remove(url);
					mHardCache.put(url, bitmap);
					return bitmap;
				}
			}
		}
		// Reached only when both the hard map and the disk miss; a reclaimed reference is dropped
		// and null is returned.
		SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap == null) {
				mSoftCache.remove(url);
			}
		}
		return bitmap;
	}

	public Bitmap getBitmapFromFileCache(String url) {
		getBitmapFromCache(url);
		return null;
	}

	public void loadImage(String url, BaseAdapter adapter, ImageView imageView) {
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap == null) {
			// The view must have a content description. One starting with {"uname" gets
			// default_icon here and rounded corners on a hit.
			if (imageView.getContentDescription().toString()
					.startsWith("{\"uname\"")) {
				imageView.setImageResource(R.drawable.default_icon);
			} else {
				imageView.setImageResource(R.drawable.ic_loading_img);
			}
			ImageLoadTask imageLoadTask = new ImageLoadTask();
			imageLoadTask.execute(url, adapter, imageView);
		} else {
			// Sets the bitmap only when the view's tag ends the URL, so a recycled view now
			// showing another row keeps its own image.
			if (imageView.getTag()!=null&&url.endsWith(imageView.getTag().toString())) {
				if (imageView.getContentDescription().toString()
						.startsWith("{\"uname\"")) {
					imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(
							bitmap, 10));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void addImage2Cache(String url, Bitmap bitmap) {
		// Failed downloads give a null bitmap and are not cached.
		if (bitmap == null || url == null) {
			return;
		}
		synchronized (mHardCache) {
			mHardCache.put(url, bitmap);
			mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
			try {
				File fileImagePath = new File(FileUtils.CACHE_PATH);
				if (!fileImagePath.exists()) {
					fileImagePath.mkdirs();
				}
				File file = new File(FileUtils.CACHE_PATH + MD5Util.toMD5(url)
						+ ".jpg");
				// The file is written only once per URL; later calls leave the existing file as it
				// is.
				if (!file.exists()) {
					FileUtils.saveBitmap(bitmap, FileUtils.CACHE_PATH
							+ MD5Util.toMD5(url) + ".jpg");
				}
			} catch (IOException e) {
				Log.e(TAG,
						"Save image file to local failed! @ FileUtils.saveBitmap");
			}

		}
	}

	public Bitmap loadImageFromInternet(String url) {
		Bitmap bitmap = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 3 * 1000);
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			int stateCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 gives null. So does an image that can't be decoded, or
			// running out of memory while decoding.
			if (stateCode != HttpStatus.SC_OK) {
				Log.d(TAG, "func [loadImage] stateCode=" + stateCode);
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (OutOfMemoryError e) {
					Log.d(TAG, url);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Consuming the entity releases the connection even when decoding failed.
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			if (httpGet != null) {
				httpGet.abort();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (httpGet != null) {
				httpGet.abort();
			}
			e.printStackTrace();
		} finally {
			client.close();
		}
		return bitmap;
	}

	private void clear() {
		mHardCache.clear();
		mSoftCache.clear();
	}

	private String cacheName = "";

	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		String url;
		BaseAdapter adapter;

		@Override
		protected Bitmap doInBackground(Object... params) {
			url = (String) params[0];
			adapter = (BaseAdapter) params[1];
			return loadImageFromInternet(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download leaves the placeholder in place; a success refreshes the adapter
			// so loadImage runs again and hits the cache.
			if (null != result) {
				addImage2Cache(url, result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
