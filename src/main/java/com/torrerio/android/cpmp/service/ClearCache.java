/*
 * Each start command runs the deletion on a new background thread so the main thread is not
 * blocked. That thread calls stopSelf once both directories are emptied. START_NOT_STICKY means
 * the system does not recreate the service if it is killed partway through.
 */
package com.torrerio.android.cpmp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrerio.android.commons.FileUtils;

import java.io.File;

/**
 * 启动时清空图片缓存（photo/cache与photo/photoCache下的文件，目录保留），然后自行停止
 */
public class ClearCache extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				clear(new File(FileUtils.CACHE_PATH));
				clear(new File(FileUtils.APP_ROOT + File.separator + "photo"
						+ File.separator + "photoCache"));
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 删除目录下的文件与子目录，目录本身保留 */
	private void clear(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the path is missing or is not a directory, so an absent
		// cache directory is skipped quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subdirectories are emptied first because File.delete fails on a non-empty directory;
			// the directory passed to the top-level call is never deleted.
			if (file.isDirectory()) {
				clear(file);
			}
			file.delete();
		}
	}
}
