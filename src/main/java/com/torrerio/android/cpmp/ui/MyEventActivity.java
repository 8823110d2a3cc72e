/*
 * Shows a user profile (name, icon, sex and three server counts) and lets the signed-in user
 * follow or unfollow another user or open related lists. init binds the views and, when the stored
 * name is missing or anonymous, sends the current intent to LoginActivity with request code 5.
 * exec loads the profile only while isAnonymousUser is false, and onActivityResult calls exec
 * again after a successful login. exec fills one message bundle, on a worker thread when online or
 * directly on the UI thread when offline, and handleMsg applies that bundle to the views. The
 * worker hands the decoded icon over through the iconBitmap field, and handleMsg keeps the shown
 * user in strUname and strSex for the list links in onClick.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.BeanUtil;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.ImageHelper;
import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.my_info.BlackList;
import com.torrerio.android.cpmp.ui.my_info.DraftBox;
import com.torrerio.android.cpmp.ui.my_info.EditMyInfo;
import com.torrerio.android.cpmp.ui.my_info.MyFocusList;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for either the signed-in user or another user passed in the "uinfo" extra as
 * JSON. Stored values come from the "initUserData" preferences, and results reach handleMsg as a
 * message whose what is R.id.title_text, or R.id.btn_follow / R.id.btn_un_follow for a follow or
 * unfollow reply.
 */
public class MyEventActivity extends BaseActivity {
	/**
	 * URL and parameters of the is-follow query, built and posted on the worker thread in exec.
	 */
	private String strIsFollowUrl;
	private List<NameValuePair> IsFollowUrlParams;
	private int flag = 0;
	/**
	 * Set in init and in onActivityResult; exec does nothing while this is true.
	 */
	private boolean isAnonymousUser;

	/**
	 * Gathers profile data into the bundle of one R.id.title_text message. Online, a worker thread
	 * posts up to five requests: is-follow, account info, and three counts. Offline, only intent
	 * or stored values are used.
	 */
	@Override
	protected void exec() {
		if (!isAnonymousUser) {
			if (SmRedirect.hasInternet(this)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// obtainMessage only fills the message. Nothing reaches handleMsg until
						// sendToTarget at the end, so every key and the iconBitmap field must be
						// set before that call.
						Message msg = mHandelr.obtainMessage(R.id.title_text);
						Bundle bundleUser = msg.getData();
						bundleUser.putBoolean("netState", true);
						if (getIntent().getExtras() != null) {
							if ("yes".equals(getIntent().getExtras()
									.getString("hasBack"))) {
								// Views are changed on the UI thread only.
								runOnUiThread(new Runnable() {
									public void run() {
										btnBack.setVisibility(View.VISIBLE);
									}
								});
								flag = 1;
							}
							System.out.println(getIntent().getExtras()
									.getString("uinfo"));
							// uinfo must be a JSON object with uname, name and acciconid. On a
							// JSONException the remaining intent fields keep whatever values they
							// held before.
							try {
								JSONObject jsonObject = new JSONObject(
										getIntent().getExtras().getString(
												"uinfo"));
								intentUname = jsonObject.getString("uname");
								intentName = jsonObject.getString("name");
								intentAcciconid = jsonObject
										.getString("acciconid");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Comparing the viewed uname with the stored one chooses the mode. A
							// different user gets the follow query and a server lookup; the same
							// user gets the edit button and stored values.
							if (!intentUname.equals(cookie.getVal("uname"))) {
								bundleUser.putBoolean("btnEditPersonalInfo",
										false);
								// Asks the server whether the signed-in user follows the viewed
								// user ("funame"); handleMsg sets the follow buttons from the reply.
								strIsFollowUrl = (getString(R.string.root) + getString(
										R.string.is_focus_url).trim());
								IsFollowUrlParams = new ArrayList<NameValuePair>();
								IsFollowUrlParams.add(new BasicNameValuePair("uname",
										cookie.getVal("uname")));
								IsFollowUrlParams.add(new BasicNameValuePair("funame",
										intentUname));
								bundleUser.putString("isFollow", SmRedirect.post(
										strIsFollowUrl, IsFollowUrlParams));
								// Fetches the viewed user's account data by uname. Its name, icon
								// id and sex replace the values parsed from uinfo.
								String urlInfo = getString(R.string.root)
										+ getString(R.string.accinfourl);
								List<NameValuePair> paramsInfo = new ArrayList<NameValuePair>();
								paramsInfo.add(new BasicNameValuePair("uname",
										intentUname));
								String strResponseResultInfo = SmRedirect.post(
										urlInfo, paramsInfo);
								// A null reply sets isUserGet to false, so handleMsg shows the
								// failure toast.
								if (strResponseResultInfo == null) {
									bundleUser.putBoolean("isUserGet", false);
								} else if (strResponseResultInfo != null) {
									// Wrapping the reply in brackets lets a single JSON object
									// parse as a one-element array. If the reply holds several
									// comma-separated objects, the loop keeps the values of the
									// last one.
									strResponseResultInfo = "["
											+ strResponseResultInfo + "]";
									if (BeanUtil
											.isJSON(strResponseResultInfo)) {
										try {
											JSONArray jArray = new JSONArray(
													strResponseResultInfo);
											int j = jArray.length();
											for (int i = 0; i < j; i++) {
												JSONObject jObj = jArray
														.getJSONObject(i);
												bundleUser.putString(
														"strUname",
														jObj.getString("uname"));
												bundleUser.putString("strName",
														jObj.getString("name"));
												bundleUser.putString(
														"strAcciconid",
														jObj.getString("acciconid"));
												bundleUser.putString(
														"strSex",
														jObj.getString("sex"));
											}
											bundleUser
													.putBoolean("isUserGet",
															true);
											bundleUser
													.putBoolean(
															"isUserGetFormat",
															true);
										} catch (JSONException e) {
											e.printStackTrace();
											bundleUser.putBoolean("isUserGet",
													false);
											bundleUser.putBoolean(
													"isUserGetFormat", false);
										}
									} else {
										// A reply that is not JSON sets arg1 to 2 and leaves
										// isUserGet unset. getBoolean reads an unset key as false,
										// so handleMsg shows the failure toast.
										msg.arg1 = 2;
										bundleUser.putBoolean(
												"isUserGetFormat", false);
									}
								}
							} else {
								// Own profile opened through extras: the values come from the
								// stored preferences, not from uinfo or the server.
								bundleUser.putBoolean("btnEditPersonalInfo",
										true);
								bundleUser.putBoolean("isUserGet", true);
								bundleUser.putBoolean("isUserGetFormat", true);
								bundleUser.putString("strUname",
										cookie.getVal("uname"));
								bundleUser.putString("strName",
										cookie.getVal("name"));
								bundleUser.putString("strAcciconid",
										cookie.getVal("acciconid"));
								bundleUser.putString("strSex",
										cookie.getVal("sex"));
							}
						} else if (cookie.getVal("uname") != null) {
							// No extras: the stored signed-in user is shown as complete data.
							bundleUser.putBoolean("btnEditPersonalInfo", true);
							bundleUser.putBoolean("isUserGet", true);
							bundleUser.putBoolean("isUserGetFormat", true);
							bundleUser.putString("strUname",
									cookie.getVal("uname"));
							bundleUser.putString("strName",
									cookie.getVal("name"));
							bundleUser.putString("strAcciconid",
									cookie.getVal("acciconid"));
							bundleUser.putString("strSex",
									cookie.getVal("sex"));
						} else {
							// Neither extras nor a stored uname: only anonymous is put, so
							// isUserGet reads false in handleMsg.
							bundleUser.putBoolean("anonymous", true);
						}
						// 获取初始化用户头像
						if ("-1".equals(bundleUser.getString("strAcciconid"))
								|| " ".equals(bundleUser
										.getString("strAcciconid"))) {
							// An icon id of "-1" or a single space means no uploaded icon, and
							// handleMsg then draws the bundled default.
							bundleUser.putString("imgPersonalIcon", "default");
						} else {
							if (getIntent().getExtras() != null) {
								// With extras, the id comes from uinfo rather than from the
								// account reply. Both branches build root + media + id.
								iconUrl = getString(R.string.root)
										+ getString(R.string.media)
										+ intentAcciconid;
							} else {
								iconUrl = getString(R.string.root)
										+ getString(R.string.media)
										+ cookie.getVal("acciconid");
							}
							// The cache file name is the MD5 of the full icon URL plus ".png", so
							// a given URL maps to the same file in FileUtils.CACHE_PATH each time.
							String filePath = FileUtils.CACHE_PATH
									+ MD5Util.toMD5(iconUrl) + ".png";
							File iconFile = new File(filePath);
							if (iconFile.exists()) {
								// iconBitmap is written here on the worker thread and read by
								// handleMsg on the UI thread once the message arrives.
								iconBitmap = FileUtils
										.getLoacalBitmap(filePath);
								bundleUser.putString("imgPersonalIcon",
										"personal");
							} else {
								try {
									// On a URL or IO error, no imgPersonalIcon key is put.
									// handleMsg treats the missing key like "default".
									URL picUrl = new URL(iconUrl);
									iconBitmap = BitmapFactory
											.decodeStream(picUrl.openStream());
									if (iconBitmap != null) {
										bundleUser.putString("imgPersonalIcon",
												"personal");
									} else {
										bundleUser.putString("imgPersonalIcon",
												"default");
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						if ("".equals(bundleUser.getString("strSex"))) {
							// An empty sex string or "男" maps to "man", and anything else to
							// "woman". handleMsg reads strSex itself and checks for "0" or "男".
							bundleUser.putString("uSex", "man");
						} else if ("男".equals(bundleUser.getString("strSex"))) {
							bundleUser.putString("uSex", "man");
						} else {
							bundleUser.putString("uSex", "woman");
						}
						// The three count requests share one rule. A null or "-1" reply becomes
						// "error", which handleMsg shows as a toast. An empty reply puts no key,
						// so the label is left unchanged. Any other reply is stored as the count.
						// Each request posts the uname from the bundle.
						String urlGetUploadEventCount = getString(R.string.root)
								+ getString(R.string.countuploadeventurl);
						List<NameValuePair> paramsGetUploadEventCount = new ArrayList<NameValuePair>();
						paramsGetUploadEventCount.add(new BasicNameValuePair(
								"uname", bundleUser.getString("strUname")));
						String strResponseGetUploadEventCount = SmRedirect
								.post(urlGetUploadEventCount,
										paramsGetUploadEventCount);
						if (strResponseGetUploadEventCount == null
								|| "-1".equals(strResponseGetUploadEventCount)) {
							bundleUser.putString("uploadEventCount", "error");
						} else if (!"".equals(strResponseGetUploadEventCount)) {
							bundleUser.putString("uploadEventCount",
									strResponseGetUploadEventCount);
						}
						String urlGetFocusEventCount = getString(R.string.root)
								+ getString(R.string.countfocuseventurl);
						List<NameValuePair> paramsGetFocusEventCount = new ArrayList<NameValuePair>();
						paramsGetFocusEventCount.add(new BasicNameValuePair(
								"uname", bundleUser.getString("strUname")));
						String strResponseGetFocusEventCount = SmRedirect
								.post(urlGetFocusEventCount,
										paramsGetFocusEventCount);
						if (strResponseGetFocusEventCount == null
								|| "-1".equals(strResponseGetFocusEventCount)) {
							bundleUser.putString("getFocusEventCount", "error");
						} else if (!"".equals(strResponseGetFocusEventCount)) {
							bundleUser.putString("getFocusEventCount",
									strResponseGetFocusEventCount);
						}
						String urlGetFocusPersonCount = getString(R.string.root)
								+ getString(R.string.total_focus_url);
						List<NameValuePair> paramsGetFocusPersonCount = new ArrayList<NameValuePair>();
						paramsGetFocusPersonCount.add(new BasicNameValuePair(
								"uname", bundleUser.getString("strUname")));
						String strResponseGetFocusPersonCount = SmRedirect
								.post(urlGetFocusPersonCount,
										paramsGetFocusPersonCount);
						if (strResponseGetFocusPersonCount == null
								|| "-1".equals(strResponseGetFocusPersonCount)) {
							bundleUser
									.putString("getFocusPersonCount", "error");
						} else if (!"".equals(strResponseGetFocusPersonCount)) {
							bundleUser.putString("getFocusPersonCount",
									strResponseGetFocusPersonCount);
						}
						// Hands the bundle to mHandelr, which delivers it to the R.id.title_text
						// case of handleMsg.
						msg.sendToTarget();

					}
				}).start();
			} else {
				// Offline: this runs on the UI thread, so the back button is set directly and no
				// server is asked. No icon or count keys are put, so handleMsg draws the default
				// icon and leaves the count labels alone.
				Message msg = mHandelr.obtainMessage(R.id.title_text);
				Bundle bundleUser = msg.getData();
				if (getIntent().getExtras() != null) {
					if ("yes"
							.equals(getIntent().getExtras().getString("hasBack"))) {
						btnBack.setVisibility(View.VISIBLE);
					}
					try {
						JSONObject jsonObject = new JSONObject(getIntent()
								.getExtras().getString("uinfo"));
						intentUname = jsonObject.getString("uname");
						intentName = jsonObject.getString("name");
						intentAcciconid = jsonObject.getString("acciconid");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// With extras, only the three strings are put and isUserGet stays unset, so
					// handleMsg shows the failure toast instead of this user.
					bundleUser.putString("strUname", intentUname);
					bundleUser.putString("strName", intentName);
					bundleUser.putString("strAcciconid", intentAcciconid);
				} else {
					// Without extras, the stored values are marked complete, so the stored user is
					// shown even offline.
					bundleUser.putString("strUname", cookie.getVal("uname"));
					bundleUser.putString("strName", cookie.getVal("name"));
					bundleUser.putString("strAcciconid",
							cookie.getVal("acciconid"));
					bundleUser.putBoolean("netState", true);
					bundleUser.putBoolean("btnEditPersonalInfo", true);
					bundleUser.putBoolean("btnEditPersonalInfo", true);
					bundleUser.putBoolean("isUserGet", true);
					bundleUser.putBoolean("isUserGetFormat", true);
					bundleUser.putString("strSex", cookie.getVal("sex"));
				}
				// The toast is shown before the message is sent, so it appears whichever way
				// handleMsg treats the bundle.
				Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_LONG)
						.show();
				msg.sendToTarget();
			}
		}

	}

	/**
	 * Handles messages from exec and from the follow threads. The R.id.title_text case applies the
	 * profile bundle; the follow cases read the raw server reply from msg.obj.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case R.id.title_text:
			// Alert.progressClose runs for each title_text message, whether or not the data turns
			// out to be usable.
			Alert.progressClose();
			if (msg.getData() == null);
			else {
				Bundle resultBundle = msg.getData();
				// Both flags must be true. A key that was never put reads as false, so a missing
				// flag counts as failure.
				if (resultBundle.getBoolean("isUserGet")&&resultBundle.getBoolean("isUserGetFormat")) {
					// 处理btnEditPersonalInfo
					if (resultBundle.getBoolean("btnEditPersonalInfo")) {
						// On the own profile, a stored "type" value hides the edit button; without
						// one the button is shown.
						if (cookie.getVal("type") != null) {
							btnEditPersonalInfo.setVisibility(View.GONE);
						} else {
							btnEditPersonalInfo.setVisibility(View.VISIBLE);
						}
					} else {
						// 关注按钮
						// The worker's follow reply: "0" means already following and "-1" means
						// not following. A null or any other reply leaves both buttons as they are.
						String strResponseIsFollow = resultBundle.getString("isFollow");
						if (strResponseIsFollow != null
								&& strResponseIsFollow.equals("0")) {
							// 已关注
							btnFollow.setVisibility(View.GONE);
							btnUnFollow.setVisibility(View.VISIBLE);
						} else if (strResponseIsFollow != null
								&& strResponseIsFollow.equals("-1")) {
							// 没有关注
							btnFollow.setVisibility(View.VISIBLE);
							btnUnFollow.setVisibility(View.GONE);
						}
					}
					// These fields keep the shown user for the list links in onClick.
					strUname = resultBundle.getString("strUname");
					strName = resultBundle.getString("strName");
					strAcciconid = resultBundle.getString("strAcciconid");
					strSex = resultBundle.getString("strSex");
					txtPersonalName.setText(strName);
					txtTitle.setText(strName);
					// A "default" or missing value draws the bundled icon; otherwise the
					// iconBitmap decoded by the worker is used. Both are rounded with radius 10.
					if ("default".equals(resultBundle
							.getString("imgPersonalIcon"))
							|| resultBundle.getString("imgPersonalIcon") == null) {
						Bitmap tempBitmap = WidgetUtils
								.drawableToBitmap(getResources().getDrawable(
										R.drawable.default_icon));
						Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(
								tempBitmap, 10);
						imgPersonalIcon.setImageBitmap(bitmap);
					} else {
						Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(
								iconBitmap, 10);
						imgPersonalIcon.setImageBitmap(bitmap);
					}
					// 处理性别图标
					if ("0".equals(resultBundle.getString("strSex"))) {
						// A strSex of "0" or "男" shows the man icon. Any other value, null
						// included, shows the woman icon.
						imgPersonalSex.setImageResource(R.drawable.man);
					} else if ("男".equals(resultBundle.getString("strSex"))) {
						imgPersonalSex.setImageResource(R.drawable.man);
					} else {
						imgPersonalSex.setImageResource(R.drawable.woman);
					}
					// For example, a count of "12" shows as 上报事件, a line break, then 12. "error"
					// only shows the 暂无数据 toast and keeps the old text.
					if (resultBundle.getString("uploadEventCount") != null) {
						if (!"error".equals(resultBundle
								.getString("uploadEventCount"))) {
							txtCountUploadEvent.setText("上报事件\n"
									+ resultBundle
											.getString("uploadEventCount"));
						} else {
							Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG)
									.show();
						}
					}
					if (resultBundle.getString("getFocusEventCount") != null) {
						if (!"error".equals(resultBundle
								.getString("getFocusEventCount"))) {
							txtCountFocusEvent.setText("收藏事件\n"
									+ resultBundle
											.getString("getFocusEventCount"));
						} else {
							Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG)
									.show();
						}
					}
					if (resultBundle.getString("getFocusPersonCount") != null) {
						if (!"error".equals(resultBundle
								.getString("getFocusPersonCount"))) {
							txtCountFocusPeople.setText("关注人物\n"
									+ resultBundle
											.getString("getFocusPersonCount"));
						} else {
							Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG)
									.show();
						}
					}

				} else {
					Toast.makeText(this, "获取用户信息失败！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		// Unfollow reply: "0" swaps back to the follow button, and "-1" keeps unfollow visible. A
		// null or any other reply only shows the error popup, with the buttons unchanged.
		case R.id.btn_un_follow:
			String strResponseUnFollow = (String) msg.obj;
			if (strResponseUnFollow != null && strResponseUnFollow.equals("0")) {
				Alert.popup(this, "取消关注成功！");
				btnUnFollow.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
			} else if (strResponseUnFollow != null
					&& strResponseUnFollow.equals("-1")) {
				Alert.popup(this, "取消关注失败！");
				btnUnFollow.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
			} else {
				Alert.popup(this, "发生错误啦！");
			}
			break;
		// Follow reply: only "0" swaps the buttons. "-1" (failed) and "1" (already following) show
		// a popup and leave the buttons as they are.
		case R.id.btn_follow:
			String strResponseFollow = (String) msg.obj;
			if (strResponseFollow != null && strResponseFollow.equals("0")) {
				Alert.popup(this, "关注成功！");
				btnFollow.setVisibility(View.GONE);
				btnUnFollow.setVisibility(View.VISIBLE);
			} else if (strResponseFollow != null
					&& strResponseFollow.equals("-1")) {
				Alert.popup(this, "关注失败！");
			} else if (strResponseFollow != null
					&& strResponseFollow.equals("1")) {
				Alert.popup(this, "已经关注过了！");
			} else {
				Alert.popup(this, "发生错误啦！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The user last shown by handleMsg. These stay null until the first R.id.title_text message
	 * with complete data is handled.
	 */
	private String strUname;
	private String strName;
	private String strAcciconid;
	private String strSex;
	/**
	 * Built on the UI thread in onClick and read by the worker thread started right after. A
	 * second click replaces them.
	 */
	private String strFollowUrl;
	private List<NameValuePair> FollowUrlParams;
	private String strUnFollowUrl;
	private List<NameValuePair> UnFollowUrlParams;
	/**
	 * cookie reads the "initUserData" preferences of the signed-in user. cookieApp is the
	 * "appConfig" preferences, whose paging keys onKeyDown removes.
	 */
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	/** 我的事件Layout控件 */
	private ImageView imgPersonalIcon;
	private ImageView imgPersonalSex;
	private TextView txtPersonalName;
	private TextView txtPersonalLevel;
	private Button btnEditPersonalInfo;
	private Button btnFollow;
	private Button btnUnFollow;
	private TextView txtCountUploadEvent;
	private TextView txtCountFocusEvent;
	private TextView txtFocusPeopleTitle;
	private Button btnCountNewFocusPeople;
	private TextView txtCountFocusPeople;
	private TextView txtReferMeTitle;
	private Button btnCountNewReferMe;
	private TextView txtCountReferMe;
	private TextView txtPersonalAddress;
	private TextView txtPersonalIntro;
	private Button btnDraft;
	private Button btnBlackName;
	private RadioButton rdoRoot;// 事件
	private RadioButton rdoMyHome;// 我
	private RadioButton rdoMyEvent;// 我的报事
	private RadioButton rdoSquare;// 广场
	private RadioButton rdoMore;// 更多
	/**
	 * iconUrl and iconBitmap are written by the worker in exec; iconBitmap is then read by
	 * handleMsg.
	 */
	private String iconUrl;
	private Bitmap iconBitmap;
	/**
	 * Values parsed from the "uinfo" extra. intentUname is also the funame sent by the follow and
	 * unfollow requests.
	 */
	private String intentUname;
	private String intentName;
	private String intentAcciconid;
	private TextView txtTitle;
	private Button btnBack;

	/**
	 * Binds the views and registers this activity as the click listener for the buttons, count
	 * labels and tab radio buttons. A null stored name, or one equal to WidgetUtils.ANONYMOUS,
	 * counts as not signed in.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		// MyComment passes only "is", never read here: without it the screen opens as with no extras.
		getIntent().removeExtra("is");
		setContentView(R.layout.my_events);
		btnBack = (Button) findViewById(R.id.btn_back);
		cookie = new SmSharedPrefer(this, "initUserData");
		txtTitle = (TextView) findViewById(R.id.title_text);
		cookieApp = new SmSharedPrefer(this, "appConfig");
		imgPersonalIcon = (ImageView) findViewById(R.id.img_personal_icon);
		imgPersonalSex = (ImageView) findViewById(R.id.img_personal_sex);
		txtPersonalName = (TextView) findViewById(R.id.txt_personal_name);
		txtPersonalLevel = (TextView) findViewById(R.id.txt_personal_level);
		btnEditPersonalInfo = (Button) findViewById(R.id.btn_edit_personal_info);
		btnEditPersonalInfo.setOnClickListener(this);
		btnFollow = (Button) findViewById(R.id.btn_follow);
		btnFollow.setOnClickListener(this);
		btnUnFollow = (Button) findViewById(R.id.btn_un_follow);
		btnUnFollow.setOnClickListener(this);
		txtCountUploadEvent = (TextView) findViewById(R.id.txt_count_upload_event);
		txtCountUploadEvent.setOnClickListener(this);
		txtCountFocusEvent = (TextView) findViewById(R.id.txt_count_focus_event);
		txtCountFocusEvent.setOnClickListener(this);
		txtFocusPeopleTitle = (TextView) findViewById(R.id.txt_focus_people_title);
		txtFocusPeopleTitle.setOnClickListener(this);
		btnCountNewFocusPeople = (Button) findViewById(R.id.btn_count_new_focus_people);
		btnCountNewFocusPeople.setOnClickListener(this);
		txtCountFocusPeople = (TextView) findViewById(R.id.txt_count_focus_people);
		txtCountFocusPeople.setOnClickListener(this);
		txtReferMeTitle = (TextView) findViewById(R.id.txt_refer_me_title);
		txtReferMeTitle.setOnClickListener(this);
		btnCountNewReferMe = (Button) findViewById(R.id.btn_count_new_refer_me);
		btnCountNewReferMe.setOnClickListener(this);
		txtCountReferMe = (TextView) findViewById(R.id.txt_count_refer_me);
		txtCountReferMe.setOnClickListener(this);
		txtPersonalAddress = (TextView) findViewById(R.id.txt_personal_address);
		txtPersonalIntro = (TextView) findViewById(R.id.txt_personal_intro);
		btnDraft = (Button) findViewById(R.id.btn_draft);
		btnDraft.setOnClickListener(this);
		btnBlackName = (Button) findViewById(R.id.btn_black_name);
		btnBlackName.setOnClickListener(this);
		rdoRoot = (RadioButton) findViewById(R.id.rdo_root);
		rdoRoot.setOnClickListener(this);
		rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
		rdoMyHome.setOnClickListener(this);
		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);
		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		rdoMore = (RadioButton) findViewById(R.id.rdo_more);
		rdoMore.setOnClickListener(this);
		// The login screen gets the current intent, extras included, retargeted to LoginActivity.
		// Request code 5 lets onActivityResult match the reply.
		if (cookie.getVal("name") == null
				|| WidgetUtils.ANONYMOUS.equals(cookie.getVal("name"))) {
			isAnonymousUser = true;
			Intent intent = getIntent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 5);
		} else
			isAnonymousUser = false;//是否是未登录用户
	}

	/**
	 * Routes clicks by view id. Tab and list ids forward to other screens, follow and unfollow
	 * post on worker threads, and the two count labels open lists for the shown user.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_edit:
			SmRedirect.forward(this, ProblemSend.class);
			break;
		case R.id.rdo_root:
			SmRedirect.forward(this, ProblemsListActivity.class, true);
			break;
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
		case R.id.btn_my_comment:
			SmRedirect.forward(this, MyComment.class, true);
			break;
		case R.id.btn_un_follow:
			// The URL and params are stored in fields before the thread starts, because the
			// anonymous Runnable reads them from there.
			strUnFollowUrl = (getString(R.string.root) + getString(
					R.string.cancel_focus_url).trim());
			UnFollowUrlParams = new ArrayList<NameValuePair>();
			UnFollowUrlParams.add(new BasicNameValuePair("uname", cookie
					.getVal("uname")));
			UnFollowUrlParams
					.add(new BasicNameValuePair("funame", intentUname));
			// The request runs on a worker thread; handleMsg shows the reply.
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandelr.obtainMessage(R.id.btn_un_follow);
					msg.obj = SmRedirect.post(strUnFollowUrl, UnFollowUrlParams);
					msg.sendToTarget();
				}
			}).start();
			break;
		case R.id.btn_follow:
			// Follow posts to add_focus_url with the same uname and funame pair that unfollow
			// uses.
			strFollowUrl = (getString(R.string.root) + getString(
					R.string.add_focus_url).trim());
			FollowUrlParams = new ArrayList<NameValuePair>();
			FollowUrlParams.add(new BasicNameValuePair("uname", cookie
					.getVal("uname")));
			FollowUrlParams
					.add(new BasicNameValuePair("funame", intentUname));
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandelr.obtainMessage(R.id.btn_follow);
					msg.obj = SmRedirect.post(strFollowUrl, FollowUrlParams);
					msg.sendToTarget();
				}
			}).start();
			break;
		case R.id.btn_edit_personal_info:
			SmRedirect.forward(this, EditMyInfo.class);
			break;
		case R.id.txt_count_upload_event:
			// With extras, the shown user's strUname and strSex are passed, and both are null
			// until handleMsg has applied a profile. Without extras, the stored user is passed.
			if (getIntent().getExtras() != null) {
				Intent itUpList = new Intent();
				itUpList.putExtra("uname", strUname);
				itUpList.putExtra("usex", strSex);
				itUpList.putExtra("hasBack", "yes");
				itUpList.setClass(this, MyUpList.class);
				this.startActivity(itUpList);
			} else {
				Intent itUpList = new Intent();
				itUpList.putExtra("uname", cookie.getVal("uname"));
				itUpList.putExtra("usex", cookie.getVal("sex"));
				itUpList.putExtra("hasBack", "yes");
				itUpList.setClass(this, MyUpList.class);
				this.startActivity(itUpList);
			}
			break;
		case R.id.txt_count_focus_event:
			if (getIntent().getExtras() != null) {
				Intent itCollectList = new Intent();
				itCollectList.putExtra("uname", strUname);
				itCollectList.putExtra("usex", strSex);
				itCollectList.putExtra("hasBack", "yes");
				itCollectList.setClass(this, MyCollectList.class);
				this.startActivity(itCollectList);
			} else {
				Intent itCollectList = new Intent();
				itCollectList.putExtra("uname", cookie.getVal("uname"));
				itCollectList.putExtra("usex", cookie.getVal("sex"));
				itCollectList.putExtra("hasBack", "yes");
				itCollectList.setClass(this, MyCollectList.class);
				this.startActivity(itCollectList);
			}
			break;
		case R.id.txt_focus_people_title:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.btn_count_new_focus_people:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.txt_count_focus_people:
			SmRedirect.forward(this, MyFocusList.class);
			break;
		case R.id.txt_refer_me_title:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.btn_count_new_refer_me:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.txt_count_refer_me:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.btn_draft:
			SmRedirect.forward(this, DraftBox.class);
			break;
		case R.id.btn_black_name:
			SmRedirect.forward(this, BlackList.class);
			break;
		}
	}
	/**
	 * Only RESULT_OK is handled. Any other result code for request 5 leaves this activity open
	 * without loading the profile.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 根据上面发送过去的请求码来区别
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 5:
				// No extras in the reply: an anonymous user is sent to ProblemsListActivity, and
				// this screen closes in either case.
				if (intent.getExtras()==null) {
					if (isAnonymousUser) 
						SmRedirect.forward(this, ProblemsListActivity.class);
					finish();
				}else {
					boolean loginState=intent.getExtras()
					.getBoolean("isSuccess");
					// A successful login clears isAnonymousUser first, because exec does nothing
					// while it is true.
					if (loginState) {
						isAnonymousUser=false;
						exec();
					}else {
						finish();
					}
					
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 按返回键时弹出确认对话框，确认后清除分页记录并退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super.onKeyDown does not run and the screen
		// stays open until the user confirms. 取消 only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(MyEventActivity.this,
											"Hello", Toast.LENGTH_LONG).show();
									// Removes 18 keys: the start and end ids, with their Ided
									// variants, for the main list and for my and his uploads and
									// collections.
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
									// Runs only after all paging keys have been removed from
									// cookieApp.
									App.exit(MyEventActivity.this);
								}
							}).setNegativeButton("取消", null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
