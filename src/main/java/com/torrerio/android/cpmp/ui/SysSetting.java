/*
 * Shows a five-entry settings list above a row of radio buttons that switch to other screens.
 * Tapping a list entry can switch account through the login screen, check the server version and
 * download a new APK, open the feedback screen, open About, or clear stored id keys and exit.
 * Background threads report back by sending Messages to mHandelr, and handleMsg branches on the
 * message's what: VERSION_HANDLER carries a result code in arg1, and R.id.rdo_square carries the
 * result of posting feedback. Feedback text returned from the Faq screen is extended with device,
 * network and user data, then posted; if posting fails, it is saved as a local draft.
 * latestVersion is shared between the check and download threads, and mProblem is shared between
 * onActivityResult, the posting thread and handleMsg.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.entity.Problem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***
 * 设置列表
 * 
 */

public class SysSetting extends BaseActivity {
	private ListView lv_sys_setting;
	private SimpleAdapter mAdapter;// 列表适配器
	/**
	 * Rows of the list, each a map with a single "Title" key; the adapter reads it directly, and
	 * getData refills it in place.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * "initUserData" preferences, which supply the logged-in user's uname, name, icon id and level
	 * for feedback posts.
	 */
	SmSharedPrefer cookie = null;
	/**
	 * The version check and the APK download both send messages with this what; arg1 tells their
	 * results apart (0 newer version, 1 check failed, 2 up to date, 3 downloaded, 4 download
	 * failed, 5 no network).
	 */
	private final int VERSION_HANDLER = 101;
	private RadioButton rdoHome, rdoMyHome, rdoMy, rdoSquare, rdoMore;
	/**
	 * Written by the check thread and sent later as the "version" form field by getLatestVersion,
	 * so a download only makes sense after a successful check.
	 */
	private String latestVersion;// 最新版本
	private String currentVersion;// 当前版本
	Button btnCancel = null;
	Button btnConfrim;
	/**
	 * "appConfig" preferences, which hold the start/end id keys cleared on exit and the province,
	 * city, area and street parts used for the feedback address.
	 */
	SmSharedPrefer cookieApp = null;// App Cookie 配置信息

	/**
	 * 设置界面初始化
	 * 
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.sys_setting);

		App.getInstance().addActivity(this);

		cookie = new SmSharedPrefer(SysSetting.this, "initUserData");

		rdoHome = (RadioButton) findViewById(R.id.rdo_home);
		rdoHome.setOnClickListener(this);

		rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
		rdoMyHome.setOnClickListener(this);

		rdoMy = (RadioButton) findViewById(R.id.rdo_my);
		rdoMy.setOnClickListener(this);

		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);

		rdoMore = (RadioButton) findViewById(R.id.rdo_more);
		rdoMore.setOnClickListener(this);

		cookieApp = new SmSharedPrefer(SysSetting.this, "appConfig");

		lv_sys_setting = (ListView) findViewById(R.id.lv_sys_setting);

		// 列表数据
		data = getData();

		// The adapter binds each row's "Title" value to sys_setting_item_title, using the row
		// layout referenced as R.drawable.sys_setting_item.
		mAdapter = new SimpleAdapter(this, data,
				R.drawable.sys_setting_item, new String[] { "Title" },
				new int[] { R.id.sys_setting_item_title });

		lv_sys_setting.setAdapter(mAdapter);

		lv_sys_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A SimpleAdapter reports the row position as its id, so cases 0 to 4 follow the
				// order of the items array in getData; reordering that array needs the cases
				// reordered too.
				int valPosition = (int) id;

				switch (valPosition) {
				case 0:
					// 切换账号
					Intent it = new Intent();
					it.setClass(SysSetting.this, LoginActivity.class);
					// Request code 5 is matched in onActivityResult, where a successful login
					// forwards to the problem list.
					startActivityForResult(it, 5);
					break;
				case 1:
					// The progress dialog stays up until handleMsg receives the VERSION_HANDLER
					// message and closes it.
					Alert.progresShow(SysSetting.this, "正在检查,请稍候...");
					// 检查新版本
					new Thread(new Runnable() {
						@Override
						public void run() {
							// One message is obtained before any branch, so that each path fills
							// in arg1 and sends exactly this message at the end of run.
							Message msg = mHandelr.obtainMessage(VERSION_HANDLER);
							if (SmRedirect.hasInternet(SysSetting.this)) {

								List<NameValuePair> params = new ArrayList<NameValuePair>();

								latestVersion = SmRedirect.post(getString(R.string.root)
										+ getString(R.string.check_version_url),
										params);
								// "-1" 为连接超时
								if (latestVersion != null && !"-1".equals(latestVersion)) {
									PackageManager packageManager = getPackageManager();
									PackageInfo packInfo;
									try {
										packInfo = packageManager.getPackageInfo(
												getPackageName(), 0);
										// 当前版本
										currentVersion = packInfo.versionName;

										// A non-negative order gives code 2 (already current); a
										// negative order gives code 0, which handleMsg turns into
										// the update prompt.
										int order = MainActivity.compareVersions(
												currentVersion, latestVersion);

										// 两者版本相同或者最新版本小于当前版本
										if (order >= 0)
											msg.arg1 = 2;
										else
											msg.arg1 = 0;
									} catch (PackageManager.NameNotFoundException e1) {
										e1.printStackTrace();
									} catch (NumberFormatException e1) {
										// A NumberFormatException while comparing version strings
										// is reported as code 1, the same as an unusable server
										// reply.
										msg.arg1 = 1;
									}
								} else
									msg.arg1 = 1;
							} else
								msg.arg1 = 5;
							msg.sendToTarget();
						}
					}).start();
					break;
				case 2:
					// 问题反馈
					Intent faqIntent = new Intent();
					faqIntent.setClass(SysSetting.this, Faq.class);
					faqIntent.putExtra("title", "问题反馈");
					faqIntent.putExtra("cate", "feedback");
					// Request code 6 brings the feedback text back in "result_text_value", and
					// onActivityResult posts it.
					startActivityForResult(faqIntent, 6);
					break;
				case 3:
					// 关于
					SmRedirect.forward(SysSetting.this, AboutUs.class);

					break;
				case 4:
					// 退出
					new AlertDialog.Builder(SysSetting.this).setTitle("提示")
							.setMessage("确定退出？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Each group removes the start and end id keys, plus their
									// "Ided" variants, for one list; onKeyDown removes the same
									// set, so a key added here must be added there as well.
									cookieApp.removeVal("startId");
									cookieApp.removeVal("endId");

									cookieApp.removeVal("myUpStartId");
									cookieApp.removeVal("myUpEndId");
									cookieApp.removeVal("myUpStartIded");
									cookieApp.removeVal("myUpEndIded");

									cookieApp.removeVal("hisUpStartId");
									cookieApp.removeVal("hisUpEndId");
									cookieApp.removeVal("hisUpStartIded");
									cookieApp.removeVal("hisUpEndIded");

									cookieApp.removeVal("myCollectStartId");
									cookieApp.removeVal("myCollectEndId");
									cookieApp.removeVal("myCollectStartIded");
									cookieApp.removeVal("myCollectEndIded");

									cookieApp.removeVal("hisCollectStartId");
									cookieApp.removeVal("hisCollectEndId");
									cookieApp.removeVal("hisCollectStartIded");
									cookieApp.removeVal("hisCollectEndIded");
									App.exit(SysSetting.this);
								}
							}).setNegativeButton("取消", null).show();

					break;
				}

			}
		});

	}

	@Override
	protected void exec() {
	}

	/**
	 * 更新UI
	 * 
	 */
	@Override
	protected void handleMsg(Message msg) {
		// The what value identifies the sender: the version check or download thread, or the
		// feedback posting thread.
		switch (msg.what) {
		case VERSION_HANDLER:
			Alert.progressClose();
			switch (msg.arg1) {
			case 0:
				Alert.progressClose();
				// 提示用户是否需要更新
				new AlertDialog.Builder(SysSetting.this)
						.setTitle("有新版本，立即更新？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								Alert.progresShow(SysSetting.this, "程序下载开始,请稍候...");
								// 下载最新版本
								getLatestVersion();
							}
						}).setNegativeButton("取消", null).show();
				break;
			case 1:
				Alert.progressClose();
				Toast.makeText(SysSetting.this, "更新失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Alert.progressClose();
				Toast.makeText(SysSetting.this, "已经是最新版本!",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Alert.progressClose();
				Toast.makeText(SysSetting.this, "下载成功!",
						Toast.LENGTH_SHORT).show();
				// This path must match the file that getLatestVersion writes.
				File file = new File("sdcard/urban_problems_support/download/urban_problems.apk");
				Intent intent = new Intent();
				// The view intent carries the file URI and the MIME type returned by FileUtils, so
				// the system opens the downloaded APK with whichever app handles that type.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = FileUtils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
				break;
			case 4:
				Alert.progressClose();
				Toast.makeText(SysSetting.this, "下载失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Alert.progressClose();
				Toast.makeText(SysSetting.this, "无法连接到网络，请检查网络配置!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;			

		// 问题反馈返回结果
		case R.id.rdo_square:
			Alert.progressClose();

			if (msg.arg1 == 0)
				Toast.makeText(SysSetting.this, "发布成功", Toast.LENGTH_SHORT)
						.show();
			else {
				// The draft is filled with category "101", its media string taken from the image
				// path, and level "null" before it is stored.
				mProblem.setCategory("101");
				mProblem.setMediaStr(mProblem.getImgPath());
				mProblem.setLevel("null");

				// 生成随机数作为本地id
				mProblem.setId(WidgetUtils.generateRandom());
				// 存入本地草稿箱
				DataCurlBiz.addProblem(mProblem);

				Toast.makeText(SysSetting.this, "发布失败,已经存入草稿箱。",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Each bottom button forwards to its screen; rdo_more forwards to this same settings
		// class.
		switch (v.getId()) {
		case R.id.rdo_my_home:
			SmRedirect.forward(this, MyUpList.class);
			break;

		case R.id.rdo_my:
			SmRedirect.forward(this, MyEventActivity.class);
			break;

		case R.id.rdo_square:
			SmRedirect.forward(this, Main.class);
			break;
		case R.id.rdo_more:
			SmRedirect.forward(this, SysSetting.class);
			break;
		case R.id.rdo_home:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 获取数据
	 * 
	 * @return 列表数据
	 */
	private ArrayList<HashMap<String, Object>> getData() {

		// data is a field, so clearing it first keeps repeated calls from adding the five rows
		// twice.
		data.clear();

		String items[] = { "切换账号", "新版本检测", "问题反馈", "关于", "退出" };

		for (int i = 0; i < items.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("Title", items[i]);

			data.add(map);
		}

		return data;
	}

	/**
	 * Posts latestVersion as "version" to the download URL and streams a 200 response body into
	 * the APK file, sending code 3 on success. A null response, any other status, or any encoding,
	 * protocol or IO exception sends code 4.
	 */
	private void getLatestVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandelr.obtainMessage(VERSION_HANDLER);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("version", latestVersion));
				HttpPost httpPost = new HttpPost(getString(R.string.root)
						+ getString(R.string.download_app_url));
				DefaultHttpClient client = null;
				try {
					if (params != null) {
						httpPost.setEntity(new UrlEncodedFormEntity(params,
								"utf-8"));
					}
					client = new DefaultHttpClient();

					HttpResponse response = client.execute(httpPost);
					if (null != response) {
						int responseCode = response.getStatusLine()
								.getStatusCode();
						if (responseCode == 200) {
							InputStream is = response.getEntity().getContent();
							System.out.println(is.available());
							File file = new File(
									"sdcard/urban_problems_support/download/");
							// mkdir creates only the last directory, so the
							// sdcard/urban_problems_support parent has to exist already.
							if (!file.exists())
								file.mkdir();
							file = new File(
									"sdcard/urban_problems_support/download/urban_problems.apk");
							OutputStream os = new FileOutputStream(file);
							// Copies in 4096-byte chunks and writes only the l bytes each read
							// returned; for example, a 10000-byte body is written as 4096, 4096
							// and 1808, and the loop stops when read returns -1.
							byte[] bs = new byte[4096];
							while (true) {
								int l = is.read(bs);
								if (l == -1)
									break;
								os.write(bs, 0, l);
							}
							os.flush();
							msg.arg1 = 3;
						} else {
							msg.arg1 = 4;
						}
					} else
						msg.arg1 = 4;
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
					// Shutting down the connection manager in finally releases the client's
					// connections on both success and failure.
					client.getConnectionManager().shutdown();
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 返回事件
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 处理返回码
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 登录返回结果
			case 5:
				// The login screen reports its outcome in the boolean extra "isSuccess"; when it
				// is false, the user stays here.
				boolean loginState = data.getExtras().getBoolean("isSuccess");
				if (loginState)
					SmRedirect.forward(SysSetting.this,
							ProblemsListActivity.class);

				break;
			// 问题反馈返回结果
			case 6:
				if (data.getExtras() != null) {
					result = data.getStringExtra("result_text_value");

					// Whitespace-only feedback is dropped without posting.
					if (!"".equals(result.trim())) {
						// 获取版本号
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo;
						try {
							packInfo = packageManager.getPackageInfo(
									getPackageName(), 0);
							// 当前版本
							currentVersion2 = packInfo.versionName;
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}

						// The active network is mapped to "WIFI", "gprs", "other", or "none" when
						// there is no active network, and this label ends the posted text.
						ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = conManager
								.getActiveNetworkInfo();
						if (activeNetInfo != null) {
							if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
								netType = "WIFI";
							} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								netType = "gprs";
							} else {
								netType = "other";
							}
						} else {
							netType = "none";
						}
						// The user's text is extended with device details, for example "bad road"
						// on Wi-Fi becomes "#问题反馈#bad road |
						// 软件版本：<versionName>；手机型号：<model>；SDK:<int>；系统：<release>；net:WIFI".
						result = "#问题反馈#" + result
								+ " | 软件版本："
								+ currentVersion2
								+ "；手机型号："
								+ Build.MODEL
								+ "；SDK:"
								+ Build.VERSION.SDK_INT
								+ "；系统："
								+ Build.VERSION.RELEASE
								+ "；net:" + netType;

						mProblem.setTag(result);
						mProblem.setUname(cookie.getVal("uname"));// 登录用户名
						mProblem.setName(cookie.getVal("name"));// 登录名
						mProblem.setIcon(cookie.getVal("acciconid"));// 登录用户帐号图片
						mProblem.setLevel(cookie.getVal("level"));// 登录用户帐号级别
						mProblem.setTopicId("23");// 专题话题
						// The coordinates come from the static App.x and App.y, turned into
						// strings, and are sent as the "x" and "y" fields.
						mProblem.setLng(App.x + "");
						mProblem.setLat(App.y + "");
						// The address is the four appConfig parts joined by commas in province,
						// city, area, street order.
						mProblem.setAddr(cookieApp.getVal("p_province")
								+ ","
								+ cookieApp.getVal("p_city")
								+ ","
								+ cookieApp.getVal("p_area")
								+ ","
								+ cookieApp.getVal("p_street"));
						// The time is formatted as yyyy-MM-dd HH:mm:ss with the device clock.
						mProblem.setFlashTime(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA)
								.format(new Date()));

						// 请求网络接口发布
						Alert.progresShow(this, "正在发布,请稍候...");

						// The network call runs off the UI thread and reads the mProblem fields
						// set just above, so those fields must be filled before start is called.
						new Thread() {
							@Override
							public void run() {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uname",
										mProblem.getUname()));
								params.add(new BasicNameValuePair("name",
										mProblem.getName()));
								params.add(new BasicNameValuePair("topic",
										mProblem.getTopicId()));
								params.add(new BasicNameValuePair("text",
										mProblem.getTag()));
								params.add(new BasicNameValuePair("mediaids",
										mProblem.getMediaStr()));
								params.add(new BasicNameValuePair("x", mProblem
										.getLng()));
								params.add(new BasicNameValuePair("y", mProblem
										.getLat()));
								// The "addr" field is sent only when the joined address is not
								// blank after trimming.
								if (!"".equals(mProblem.getAddr().trim())) {
									params.add(new BasicNameValuePair("addr",
											mProblem.getAddr()));
								}
								params.add(new BasicNameValuePair("icon", cookie
										.getVal("acciconid")));

								String reply = SmRedirect.post(
										getString(R.string.root)
												+ getString(R.string.up),
										params);
								Message msg = mHandelr
										.obtainMessage(R.id.rdo_square);
								try {
									// A non-blank reply is trimmed and stored as the problem's
									// server id and counts as success; a null, "-1" or blank reply
									// becomes code 1.
									if (reply == null || "-1".equals(reply))
										msg.arg1 = 1;// 失败（"-1" 为连接超时）
									else if (!"".equals(reply.trim())) {
										mProblem.setId(reply.trim());// 设置真正id
										msg.arg1 = 0;// 成功
									} else
										msg.arg1 = 1;// 空回复也是失败

								} catch (NumberFormatException e) {
									msg.arg1 = 1;
								}

								msg.sendToTarget();
							}
						}.start();
					}
				}
				break;
			}
		}
	}

	/**
	 * 退出
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Pressing back shows an exit confirmation instead of leaving the screen, and returning
		// true consumes the key so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 确认是否退出
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							Toast.makeText(SysSetting.this, "Hello",
									Toast.LENGTH_LONG).show();
							// Clears the same stored id keys as the Exit list entry before closing
							// the app.
							cookieApp.removeVal("startId");
							cookieApp.removeVal("endId");

							cookieApp.removeVal("myUpStartId");
							cookieApp.removeVal("myUpEndId");
							cookieApp.removeVal("myUpStartIded");
							cookieApp.removeVal("myUpEndIded");

							cookieApp.removeVal("hisUpStartId");
							cookieApp.removeVal("hisUpEndId");
							cookieApp.removeVal("hisUpStartIded");
							cookieApp.removeVal("hisUpEndIded");

							cookieApp.removeVal("myCollectStartId");
							cookieApp.removeVal("myCollectEndId");
							cookieApp.removeVal("myCollectStartIded");
							cookieApp.removeVal("myCollectEndIded");

							cookieApp.removeVal("hisCollectStartId");
							cookieApp.removeVal("hisCollectEndId");
							cookieApp.removeVal("hisCollectStartIded");
							cookieApp.removeVal("hisCollectEndIded");
							App.exit(SysSetting.this);
						}
					}).setNegativeButton("取消", null).show();

			res = true;
		} else {
			// Every key other than back falls through to the base activity's handling.
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * 返回键
	 * 
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	};

	/**
	 * One Problem instance is reused for every feedback post and for any draft saved from it, so
	 * each post overwrites the fields of the last one.
	 */
	Problem mProblem = new Problem();
	/**
	 * The feedback text; onActivityResult first holds the raw text here, then replaces it with the
	 * extended text.
	 */
	String result = "";
	/**
	 * The installed versionName, read only for the feedback text; it is separate from
	 * currentVersion, which the version check uses.
	 */
	String currentVersion2 = "";
	String netType = "";
}
