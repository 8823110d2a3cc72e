/*
 * Prepares the app's cache folders on disk when an instance is built. It creates photo/cache under
 * the app root and then runs the static clearNewWeiBo pass, which can also be called on its own
 * without an instance.
 */
package com.torrerio.android.cpmp.ui;

import android.content.Context;

import com.torrerio.android.commons.FileUtils;

import java.io.File;

public class AppInit {
	Context context = null;

	public AppInit(Context context) {
		super();
		this.context = context;
		initFileInfo();

	}

	private void initFileInfo() {
		File cacheFile = new File(FileUtils.APP_ROOT + File.separator + "photo"
				+ File.separator + "cache");
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}
		// Runs after the photo cache folder is made, so constructing AppInit both creates and
		// prunes folders.
		clearNewWeiBo();
	}

	/**
	 * 确保各缓存文件夹存在；文件夹内文件超过10个时，删除其中前3个
	 */
	public static void clearNewWeiBo() {
		File cacheWeiboFile = new File(FileUtils.APP_ROOT + File.separator
				+ "weibo");
		if (!cacheWeiboFile.exists()) {
			cacheWeiboFile.mkdir();
		} else {
			File[] arr = cacheWeiboFile.listFiles();
			// With 11 files the loop deletes three and leaves 8; with exactly 10 nothing is
			// removed. Which three are deleted depends on the order listFiles returns.
			if (arr.length > 10) {
				for (int p = 0; p < 3; p++) {
					arr[p].delete();
				}
			}
		}
		File myUploadFile = new File(FileUtils.CACHE_MY_UPLOAD);
		if (!myUploadFile.exists()) {
			myUploadFile.mkdir();
		} else {
			File[] arr = myUploadFile.listFiles();
			if (arr.length > 10) {
				for (int p = 0; p < 3; p++) {
					arr[p].delete();
				}
			}
		}
		File myCollectFile = new File(FileUtils.CACHE_MY_COLLECT);
		if (!myCollectFile.exists()) {
			myCollectFile.mkdir();
		} else {
			File[] arr = myCollectFile.listFiles();
			if (arr.length > 10) {
				for (int p = 0; p < 3; p++) {
					arr[p].delete();
				}
			}
		}

	}

}
