package com.torrerio.android.commons.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.torrerio.android.commons.MD5Util;

import java.io.File;
import java.util.HashMap;

/**
 * The two caches behind ImageFetcher: pictures in memory (an LRU map sized as a share of the
 * app's memory) and the downloaded files on disk, one per URL, in the folder ImageCacheParams
 * names. Every fetcher built with the same folder shares one ImageCache.
 */
public class ImageCache {

	private static final HashMap<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		// sizes in KB
		int maxSize = Math.round(params.memCacheSizePercent
				* Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	/**
	 * The cache of the params' folder. The first fetcher of a folder sets its memory share.
	 */
	public static ImageCache getInstance(ImageCacheParams params) {
		synchronized (sCaches) {
			String key = params.diskCacheDir.getPath();
			ImageCache cache = sCaches.get(key);
			if (cache == null) {
				cache = new ImageCache(params);
				sCaches.put(key, cache);
			}
			return cache;
		}
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/**
	 * The file that holds (or will hold) the download of url.
	 */
	public File getDiskCacheFile(String url) {
		return new File(mDiskCacheDir, MD5Util.toMD5(url));
	}

	/**
	 * Empties the memory cache and deletes every file of the disk cache.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		float memCacheSizePercent = 0.1f;

		/**
		 * uniqueName is the cache folder, under the external cache folder when there is one,
		 * else under the internal one.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			File root = context.getExternalCacheDir();
			if (root == null) {
				root = context.getCacheDir();
			}
			diskCacheDir = new File(root, uniqueName);
		}

		/**
		 * percent: the share of the app's memory the memory cache may take, e.g. 0.25f.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
