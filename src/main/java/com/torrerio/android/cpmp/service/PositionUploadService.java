/*
 * Keeps at most one worker thread per service instance. The worker posts the stored user name with
 * App.x and App.y, sleeps a minute, and repeats. It reads the user name from preferences on every
 * round, so a change of login is picked up on the next post. onDestroy interrupts the worker,
 * which ends it either at the loop check or in the sleep.
 */
package com.torrerio.android.cpmp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录用户的位置（App.x经度、App.y纬度）在工作线程上定时上传，服务器据此给出附近的人。
 * 列表页按action启动，App.exit停止。
 */
public class PositionUploadService extends Service {
	/** 上传间隔（毫秒） */
	private static final long PERIOD = 60 * 1000;
	private Thread uploader;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each list start calls this again; one worker is enough.
		if (uploader == null) {
			// The URL and the preferences wrapper are built once and captured by the worker for
			// its whole life.
			final String url = getString(R.string.root)
					+ getString(R.string.position_upload_url);
			final SmSharedPrefer cookie = new SmSharedPrefer(this, "initUserData");
			uploader = new Thread() {
				public void run() {
					while (!isInterrupted()) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
						params.add(new BasicNameValuePair("lng", App.x + ""));
						params.add(new BasicNameValuePair("lat", App.y + ""));
						SmRedirect.post(url, params);
						try {
							// If the interrupt lands while the post is running, the flag stays set
							// and this sleep throws at once, so no further post is sent.
							Thread.sleep(PERIOD);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			uploader.start();
		}
		// START_STICKY lets the system recreate the service after a kill; the new instance starts
		// with uploader null, so its first start command launches a fresh worker.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// uploader stays null if no start command ever arrived.
		if (uploader != null) {
			uploader.interrupt();
		}
		super.onDestroy();
	}
}
