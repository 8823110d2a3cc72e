/*
 * Runs the app's main tabbed screen, checks the stored login and checks for and installs app
 * updates. onCreate builds five tabs that the bottom RadioGroup switches through
 * checkedChangeListener. It then starts the version check and checks the saved sina or qq
 * credentials. checkSoftVersion and getLatestVersion work on their own threads and report back
 * through mHandelr as VERSION_HANDLER messages, with the result code in arg1. handleMsg then shows
 * dialogs or toasts on the main thread. latestVersion is shared state: the check thread sets it
 * and the download thread later posts it, so a download is only started from the prompt that the
 * check raises.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends TabActivity {
	/**
	 * msg.what value that both background threads put on their messages; handleMsg acts only on
	 * this value.
	 */
	private final int VERSION_HANDLER = 101;
	TabHost tabHost;
	/**
	 * Preference store named "initUserData"; onCreate reads the login "type" and, for qq, the
	 * consumer key and secret from it.
	 */
	SmSharedPrefer cookie = null;
	/**
	 * Fields shared between threads: the check thread writes both, and the download thread reads
	 * latestVersion.
	 */
	private String latestVersion, currentVersion;
	private OAuthV1 oAuthV1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		cookie = new SmSharedPrefer(this, "initUserData");
		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("index")
				.setIndicator("Index")
				.setContent(
						new Intent(MainActivity.this, ProblemsListActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("message")
				.setIndicator("Message")
				.setContent(new Intent(this, MyUpList.class)));
		tabHost.addTab(tabHost
				.newTabSpec("center")
				.setIndicator("Center")
				.setContent(
						new Intent(MainActivity.this,
								MyEventActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("square")
				.setIndicator("Square")
				.setContent(new Intent(MainActivity.this, Main.class)));
		tabHost.addTab(tabHost
				.newTabSpec("more")
				.setIndicator("More")
				.setContent(new Intent(MainActivity.this, SysSetting.class)));
		// Tab index 1 is the second tab added ("message", MyUpList), so the screen opens there
		// rather than on "index".
		tabHost.setCurrentTab(1);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		// Runs before the login check; the network work is on its own thread, so onCreate does not
		// wait for it.
		checkSoftVersion(this);

		// For a sina login the saved token is loaded into ProblemsListActivity's static field; if
		// isSessionValid is false, a toast asks the user to re-authorize or register and the user
		// is forwarded to LoginActivity. Any other stored type, or none, skips both branches.
		if ("sina".equals(cookie.getVal("type"))) {

			ProblemsListActivity.accessToken = AccessTokenKeeper.readAccessToken(this);
			if (!ProblemsListActivity.accessToken.isSessionValid()) {
				Toast.makeText(this, "需要重新获取授权或者注册账号登录!",
						Toast.LENGTH_LONG).show();
				SmRedirect.forward(this, LoginActivity.class, true);

			}
		} else if ("qq".equals(cookie.getVal("type"))) {

			// This object is replaced at once by readOAuth; if readOAuth or checkOAuth throws
			// anything, the user gets the re-authorize toast and is forwarded to LoginActivity.
			oAuthV1 = new OAuthV1(cookie.getVal("oauthConsumerKey"),
					cookie.getVal("oauthConsumerSecret"), "null");
			try {
				oAuthV1 = OauthHelper.readOAuth(this);
				OauthHelper.checkOAuth(this, oAuthV1);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "需要重新获取授权或者注册账号登录!", Toast.LENGTH_LONG)
						.show();
				SmRedirect.forward(this, LoginActivity.class, true);
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the worker threads are
	 * handled on the UI thread.
	 */
	protected Handler mHandelr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};

	// arg1: 0 new version, 1 check failed, 2 up to date,
	// 3 downloaded, 4 download failed, 5 no network
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case VERSION_HANDLER:
			// Closes the progress dialog before branching, so every arg1 value, including unknown
			// ones, dismisses it.
			Alert.progressClose();
			switch (msg.arg1) {
			case 0:
				Alert.progressClose();
				// Confirming shows a progress dialog and starts the download thread; cancelling
				// only closes the dialog.
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("有新版本，立即更新？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Alert.progresShow(MainActivity.this,
												"程序下载开始,请稍候...");
										getLatestVersion();
									}
								}).setNegativeButton("取消", null).show();
				break;
			case 1:
				Alert.progressClose();
				Toast.makeText(this, "更新失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Alert.progressClose();
				break;
			case 3:
				Alert.progressClose();
				// Same path that getLatestVersion writes the download to.
				File downApk = new File(
						"sdcard/urban_problems_support/download/urban_problems.apk");
				// The install is offered only if the file passes the signature check; otherwise
				// the file is deleted and reported as a failed download.
				if (!isSignedLikeThisApp(downApk)) {
					downApk.delete();
					Toast.makeText(this, "下载失败!", Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(this, "下载成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// The view intent carries the file's MIME type, so the system hands the APK to an
				// activity registered for that type; NEW_TASK is added before it is started.
				String type = FileUtils.getMIMEType(downApk);

				intent.setDataAndType(Uri.fromFile(downApk), type);
				startActivity(intent);
				break;
			case 4:
				Alert.progressClose();
				Toast.makeText(this, "下载失败!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Alert.progressClose();
				Toast.makeText(this, "无法连接到网络，请检查网络配置!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when the archive parses, names this app's own package, carries at least
	 * one signature, and its signature array equals the installed app's element by element and in
	 * the same order. A missing or unparsable file, or a lookup failure, gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * When offline at call time no thread starts and no message is sent; the thread checks again
	 * and reports code 5 if the connection drops in between.
	 */
	private void checkSoftVersion(final Context context) {
		boolean hasInternet = SmRedirect.hasInternet(MainActivity.this);
		if (!hasInternet) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message is bound to mHandelr, so sendToTarget at the end delivers it there.
				Message msg = mHandelr.obtainMessage(VERSION_HANDLER);

				boolean online = SmRedirect.hasInternet(MainActivity.this);
				if (online) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The server's reply is the latest version string. It is compared part by part
					// as whole numbers, so "1.10" counts as newer than "1.9". "-1" is a connect
					// timeout.
					latestVersion = SmRedirect.post(getString(R.string.root)
							+ getString(R.string.check_version_url), params);
					// A null reply or the timeout marker gives code 1.
					if (latestVersion != null && !"-1".equals(latestVersion)) {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo;
						try {
							packInfo = packageManager.getPackageInfo(
									getPackageName(), 0);
							currentVersion = packInfo.versionName;
							// Example: installed "1.9" and server "1.10" give -1, so arg1 is 0 and
							// the user is prompted; installed "2.0" and server "2" give 0, so arg1
							// is 2.
							int order = compareVersions(currentVersion, latestVersion);

							if (order >= 0) {
								msg.arg1 = 2;
							} else {
								msg.arg1 = 0;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							// A reply that is not a version counts as a failed check.
							msg.arg1 = 1;
						}
					} else {
						msg.arg1 = 1;
					}
				} else {
					msg.arg1 = 5;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Compares two dotted versions part by part as whole numbers, a missing part counting as 0:
	 * negative when a is older than b, 0 when equal, positive when newer. Throws
	 * NumberFormatException for a part that is not a number.
	 */
	static int compareVersions(String a, String b) {
		// Both strings are trimmed and split on a literal dot. An empty string splits into one
		// empty part, so parseInt throws NumberFormatException.
		String[] as = a.trim().split("\\."), bs = b.trim().split("\\.");
		// Runs to the longer array. Example: "1.2" against "1.2.1" matches on 1 and 2, then
		// compares a missing 0 with 1 and returns -1.
		for (int i = 0; i < as.length || i < bs.length; i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	RadioGroup radioGroup;
	RelativeLayout bottom_layout;
	int startLeft;
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rdGroup, int checkId) {

			// Maps each bottom radio id to a tab tag added in onCreate; ids not listed leave the
			// current tab unchanged.
			switch (checkId) {
			case R.id.radio_news:
				tabHost.setCurrentTabByTag("index");
				break;
			case R.id.radio_topic:

				tabHost.setCurrentTabByTag("message");
				break;
			case R.id.radio_pic:

				tabHost.setCurrentTabByTag("center");
				break;
			case R.id.radio_follow:

				tabHost.setCurrentTabByTag("square");
				break;
			case R.id.radio_vote:

				tabHost.setCurrentTabByTag("more");
				break;
			}
		}
	};

	ImageView img;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_welcome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting_index:
			// Starts MainActivity again with a new intent.
			Intent indexIntent = new Intent(this, MainActivity.class);
			startActivity(indexIntent);
			break;
		case R.id.setting_about:
			Intent aboutIntent = new Intent(this, AboutUs.class);
			startActivity(aboutIntent);
			break;
		case R.id.setting_exit:
			App.exit(this);
			break;
		}

		// The superclass is called after every item, whether handled or not.
		return super.onOptionsItemSelected(item);
	}

	private void getLatestVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandelr.obtainMessage(VERSION_HANDLER);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends the latestVersion found by checkSoftVersion. This is reached only from the
				// update prompt, so that value has already been set.
				params.add(new BasicNameValuePair("version", latestVersion));

				// Posts the version as a UTF-8 form field to the download URL.
				HttpPost httpPost = new HttpPost(getString(R.string.root)
						+ getString(R.string.download_app_url));
				DefaultHttpClient httpClient = null;
				try {
					if (params != null) {
						httpPost.setEntity(new UrlEncodedFormEntity(params,
								"utf-8"));
					}
					httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpPost);
					if (response != null) {
						int statusCode = response.getStatusLine()
								.getStatusCode();
						// Only status 200 writes the file; any other status, or a null response,
						// gives code 4.
						if (statusCode == 200) {
							InputStream is = response.getEntity().getContent();
							System.out.println(is.available());
							File dirPath = new File(
									"sdcard/urban_problems_support/download/");
							// mkdir creates only the last folder of this path.
							if (!dirPath.exists()) {
								dirPath.mkdir();
							}
							File file = new File(
									"sdcard/urban_problems_support/download/urban_problems.apk");
							// Opening the stream replaces any APK left by an earlier download.
							OutputStream os = new FileOutputStream(file);
							int len;
							// Copies the body in 4 KiB chunks until read returns -1.
							byte[] bt = new byte[4 * 1024];
							while ((len = is.read(bt)) != -1) {
								os.write(bt, 0, len);
							}
							os.flush();
							// Code 3 is set only after the whole body is written; an IOException
							// during the copy sets code 4 instead.
							msg.arg1 = 3;
						} else {
							msg.arg1 = 4;
						}
					} else {
						msg.arg1 = 4;
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// Sent after the finally block, so exactly one result reaches the handler.
				msg.sendToTarget();

			}
		}).start();
	}
}
