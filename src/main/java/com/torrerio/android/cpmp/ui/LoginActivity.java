/*
 * Signs a user in by one of three routes and then opens MainActivity. The routes are a name and
 * password checked by the app's own server, a Sina Weibo OAuth2 grant, and a Tencent Weibo OAuth1
 * grant. The social routes read the user's profile, store it in the "initUserData" preferences,
 * then log into or register a matching account on the app's server, upload the social avatar, bind
 * it as the account icon and cache a copy. Most results reach handleMsg as a handler message whose
 * what is the originating button id and whose arg1 is a status code. clearAccount wipes the old
 * identity before new values are written, and clearIndex wipes paging keys in "appConfig" before
 * MainActivity opens.
 */
package com.torrerio.android.cpmp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.BeanUtil;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.torrerio.android.cpmp.ui.login.GetPassword;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Preferences store "initUserData" holding the signed-in identity (uname, name, sex, icon ids,
	 * tokens). It is created in init, so every handler, listener and worker here depends on init
	 * having run first.
	 */
	SmSharedPrefer cookie = null;
	/**
	 * Preferences store "appConfig". In this class it is only touched by clearIndex, which drops
	 * stored list paging ids.
	 */
	SmSharedPrefer cookieApp = null;

	private Button btnLogin;
	private Button btnReg;
	private EditText txtUserName;
	private EditText txtPassword;

	/**
	 * Written on the UI thread in onClick and read by the login worker thread started there.
	 */
	private String strUserName;
	/**
	 * Holds the MD5 digest of the trimmed typed password, never the plain text; it is sent to the
	 * server and saved as "pwd".
	 */
	private String strPassword;
	/**
	 * Raw JSON text of the Tencent user info reply, set inside the onActivityResult worker thread.
	 */
	private String qqUserInfo;

	private Button btnLoginBySinaWeibo;
	private Button btnLoginByTencentWeibo;

	/**
	 * 新浪微博
	 */
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * Built in init from CONSUMER_KEY and REDIRECT_URL. authorize is called on it again whenever
	 * the Sina flow reports arg1 1 or the profile lookup fails.
	 */
	private Weibo mWeibo;
	public static final String TAG = "sinasdk";
	/**
	 * Static, so the last Sina token outlives this activity instance. handleMsg builds UsersAPI
	 * from it, so AuthDialogListener.onComplete must set it before the arg1 0 message is handled.
	 */
	public static Oauth2AccessToken accessToken;

	@Override
	protected void exec() {
		// Only warns when offline and blocks nothing; local login and register check connectivity
		// again on their own.
		if (!SmRedirect.hasInternet(this)) {
			Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
		}
	}

	private Button btnGetPassword;

	@Override
	protected void handleMsg(android.os.Message msg) {
		// msg.what is the id of the button whose flow produced the message; arg1 means something
		// different for each of the three ids.
		switch (msg.what) {
		case R.id.btn_login:
			// The progress dialog opened in onClick is closed first, for every arg1 value,
			// including ones with no case below.
			Alert.progressClose();
			// Codes come from the onClick worker: 0 no reply or an unrecognised reply (an obtained
			// message starts with arg1 0), 1 success, 2 profile fetch got no reply, 3 server
			// answered "1", 4 server answered "2", 5 null fields, 6 offline. Example: server reply
			// "2" gives arg1 4 and the wrong-password toast.
			switch (msg.arg1) {
			case 0:
				Toast.makeText(this, "服务器连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				Toast.makeText(this, "登录成功！", Toast.LENGTH_LONG).show();
				// The worker has already stored the new identity; only the paging ids are cleared
				// before leaving.
				clearIndex();
				SmRedirect.forward(LoginActivity.this, MainActivity.class);
				break;
			case 2:
				Toast.makeText(this, "服务器连接失败，请稍后重试！", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(this, "账户不存在？", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this, "密码错误！", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(this, "填写信息不完整！", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(LoginActivity.this, "无法连接到网络，请检查网络配置",
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case R.id.btn_login_sina_weibo:
			// arg1 0 means a valid token and a reply from the uid lookup; arg1 1 means
			// authorization failed, was cancelled or gave an invalid token, and restarts
			// authorization.
			switch (msg.arg1) {
			case 0:
				// Marks a Sina login; clearAccount later removes "qq" but never "sina".
				cookie.putVal("sina", "true");
				Alert.progresShow(this, "正在登录,请稍候...");
				if (cookie.getVal("sina") != null) {
					// Fetches the profile for the uid stored by AuthDialogListener using the
					// static accessToken. Long.valueOf throws NumberFormatException if the stored
					// uid is absent or not a number.
					UsersAPI usersAPI = new UsersAPI(accessToken);
					usersAPI.show(Long.valueOf(cookie.getVal("userSinaUid")),
				            new RequestListener() {

						@Override
						public void onComplete(final String response) {
							// 回调在SDK的工作线程中，进度框、提示与跳转须在UI线程
							runOnUiThread(new Runnable() {
							public void run() {
							try {
								// A JSONException anywhere in this chain, such as a missing field,
								// ends it with only a printed trace: no toast, and the progress
								// dialog stays open.
								JSONObject jsonObjectDetail = new JSONObject(
										response);
								// The previous identity is removed before the Sina id, screen
								// name, sex and avatar URL are written, so keys from an earlier
								// account cannot mix with these.
								clearAccount();
								cookie.putBool("firstLogin", false);
								cookie.putVal("uname",
										jsonObjectDetail.getString("id"));
								cookie.putVal("name", jsonObjectDetail
										.getString("screen_name"));
								String tempSex = jsonObjectDetail
										.getString("gender");
								// Gender "m" maps to 男, "f" to 女, "n" to 未知; any other value
								// leaves "sex" unset, because clearAccount just removed it.
								if ("m".equals(tempSex)) {
									cookie.putVal("sex", "男");
								} else if ("f".equals(tempSex)) {
									cookie.putVal("sex", "女");
								} else if ("n".equals(tempSex)) {
									cookie.putVal("sex", "未知");
								}
								String strSinaHead = jsonObjectDetail
										.getString("avatar_large");
								cookie.putVal("sinaicon", strSinaHead);
								// First server step: try to log in with the Sina id as user name
								// and the MD5 of a fixed password. The register branch below sends
								// the same digest, so an account created there passes this check
								// on the next Sina login.
								String urlVerify = getString(R.string.root)
										+ getString(R.string.login_url);
								List<NameValuePair> paramsVerify = new ArrayList<NameValuePair>();
								paramsVerify.add(new BasicNameValuePair(
										"uname", cookie.getVal("uname")));
								paramsVerify.add(new BasicNameValuePair("pswd",
										MD5Util.toMD5("123456")));
								String strResponseResultVerify = SmRedirect
										.post(urlVerify, paramsVerify);
								// A null reply from SmRedirect.post is treated as the server being
								// unreachable; every later step repeats this check.
								if (strResponseResultVerify == null) {
									Alert.progressClose();
									Toast.makeText(LoginActivity.this,
											"本地服务器暂时不可用，请稍后重试",
											Toast.LENGTH_LONG).show();
								} else if ("0".equals(strResponseResultVerify)) {
									// Reply "0" means the account already exists: the avatar is
									// uploaded again, bound, cached, and the profile refreshed.
									// Any other non-null reply goes to registration.
									Bitmap bitmap = WidgetUtils
											.loadImageFromInternet(cookie
													.getVal("sinaicon"));
									try {
										// Saved under the fixed name tempIcon.jpg in
										// FileUtils.CACHE_PATH and overwritten on each login; the
										// upload below sends that same path, so the save has to
										// come first.
										FileUtils.saveFile(bitmap,
												"tempIcon.jpg");
									} catch (IOException ioException) {
										ioException.printStackTrace();

									}
									String urls = getString(R.string.root)
											+ getString(R.string.edit_icon_url_0);
									List<NameValuePair> paramss = new ArrayList<NameValuePair>();
									paramss.add(new BasicNameValuePair(
											"uicon", FileUtils.CACHE_PATH
													+ "tempIcon.jpg"));
									// postMedia answers with a media id, or "1" on failure; the id
									// is kept as acciconid.
									String strResponseResults = SmRedirect
											.postMedia(urls, paramss);
									if (strResponseResults == null) {
										Alert.progressClose();
										Toast.makeText(LoginActivity.this,
												"本地服务器暂时不可用，请稍后重试",
												Toast.LENGTH_LONG).show();
									} else {
										if ("1".equals(strResponseResults)) {
											Alert.progressClose();
											Toast.makeText(LoginActivity.this,
													"本地服务器暂时不可用，请稍后重试",
													Toast.LENGTH_LONG).show();
										} else {
											cookie.putVal("acciconid",
													strResponseResults);
											// Second step binds the uploaded media id to the
											// account as its icon.
											String url1 = getString(R.string.root)
													+ getString(R.string.edit_icon_url_1);

											List<NameValuePair> params1 = new ArrayList<NameValuePair>();
											params1.add(new BasicNameValuePair(
													"uname", cookie
															.getVal("uname")));

											params1.add(new BasicNameValuePair(
													"media", cookie
															.getVal("acciconid")));

											String strResponseResult1 = SmRedirect
													.post(url1, params1);

											if (strResponseResult1 == null) {
												Alert.progressClose();
												Toast.makeText(LoginActivity.this,
														"本地服务器暂时不可用，请稍后重试",
														Toast.LENGTH_LONG).show();
											} else if ("0"
													.equals(strResponseResult1)) {
												// The icon URL is root + media + acciconid, and the
												// cache file is MD5 of that full URL plus ".jpg".
												// Example: acciconid "57" gives a URL ending in "57"
												// and the file CACHE_PATH + MD5(url) + ".jpg", so
												// the same id always maps to the same file.
												final String iconUrl = getString(R.string.root)
														+ getString(R.string.media)
														+ cookie.getVal("acciconid");
												String filePath = FileUtils.CACHE_PATH
														+ MD5Util.toMD5(iconUrl)
														+ ".jpg";
												final File iconFile = new File(
														filePath);
												try {
													// Downloads the icon just bound and re-encodes it as
													// JPEG at quality 80 into the cache file; a download
													// or write failure only prints a trace.
													Bitmap iconBitmap = BitmapFactory
															.decodeStream(new URL(
																	iconUrl)
																	.openStream());
													try {
														BufferedOutputStream bos = new BufferedOutputStream(
																new FileOutputStream(
																		iconFile));
														iconBitmap
																.compress(
																		Bitmap.CompressFormat.JPEG,
																		80,
																		bos);
														bos.flush();
														bos.close();
														// Pushes the Sina name and sex to the existing
														// account; only reply "0" leads to MainActivity.
														String urlEditInfo = getString(R.string.root)
																+ getString(
																		R.string.editaccinfourl)
																		.trim();
														List<NameValuePair> paramsEditInfo = new ArrayList<NameValuePair>();
														paramsEditInfo.add(new BasicNameValuePair(
																"uname", cookie
																		.getVal("uname")));
														paramsEditInfo.add(new BasicNameValuePair(
																"name", cookie
																		.getVal("name")));
														paramsEditInfo.add(new BasicNameValuePair(
																"sex", cookie
																		.getVal("sex")));
														String strResponseResultEditInfo = SmRedirect
																.post(urlEditInfo,
																		paramsEditInfo);
														if (strResponseResultEditInfo == null) {
															Alert.progressClose();
															Toast.makeText(LoginActivity.this,
																	"本地服务器暂时不可用，请稍后重试",
																	Toast.LENGTH_LONG).show();
														} else if ("0".equals(strResponseResultEditInfo)) {
															Alert.progressClose();
															clearIndex();
															SmRedirect.forward(
																	LoginActivity.this,
																	MainActivity.class);
														} else if ("1".equals(strResponseResultEditInfo)) {
															Alert.progressClose();
															Toast.makeText(LoginActivity.this,
																	"本地服务器更新失败，请稍后重试",
																	Toast.LENGTH_LONG).show();
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												} catch (MalformedURLException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											} else if ("1"
													.equals(strResponseResult1)) {
												Alert.progressClose();
												Toast.makeText(LoginActivity.this,
														"本地服务器暂时不可用，请稍后重试",
														Toast.LENGTH_LONG).show();
											}
										}
									}
								} else {
									// Registers with the Sina id as user name, the same fixed
									// password digest, name, sex, and an email made from
									// WidgetUtils.generateRandom() plus a sina.com.cn domain.
									String url = getString(R.string.root)
											+ getString(R.string.register_url);

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("uname",
											cookie.getVal("uname")));
									params.add(new BasicNameValuePair("pswd",
											MD5Util.toMD5("123456")));
									params.add(new BasicNameValuePair("name",
											cookie.getVal("name")));
									params.add(new BasicNameValuePair("sex",
											cookie.getVal("sex")));
									params.add(new BasicNameValuePair("email",
											WidgetUtils.generateRandom()
													+ "@sina.com.cn"));
									String strResponseResult = SmRedirect.post(
											url, params);
									if (strResponseResult == null) {
										Alert.progressClose();
										Toast.makeText(LoginActivity.this,
												"本地服务器暂时不可用，请稍后重试",
												Toast.LENGTH_LONG).show();
									} else if ("0".equals(strResponseResult)) {
										// After a successful registration the avatar is uploaded,
										// bound and cached as above. No profile update follows,
										// because registration already sent name and sex.
										Bitmap bitmap = WidgetUtils
												.loadImageFromInternet(cookie
														.getVal("sinaicon"));
										try {
											FileUtils.saveFile(bitmap,
													"tempIcon.jpg");
										} catch (IOException e) {
											e.printStackTrace();
										}
										String urls = getString(R.string.root)
												+ getString(R.string.edit_icon_url_0);
										List<NameValuePair> paramss = new ArrayList<NameValuePair>();
										paramss.add(new BasicNameValuePair(
												"uicon", FileUtils.CACHE_PATH
														+ "tempIcon.jpg"));
										String strResponseResults = SmRedirect
												.postMedia(urls, paramss);
										if (strResponseResults == null) {
											Alert.progressClose();
											Toast.makeText(LoginActivity.this,
													"本地服务器暂时不可用，请稍后重试",
													Toast.LENGTH_LONG).show();
										} else {
											if ("1".equals(strResponseResults)) {
												Alert.progressClose();
												Toast.makeText(LoginActivity.this,
														"本地服务器暂时不可用，请稍后重试",
														Toast.LENGTH_LONG).show();
											} else {
												cookie.putVal("acciconid",
														strResponseResults);
												String url1 = getString(R.string.root)
														+ getString(R.string.edit_icon_url_1);

												List<NameValuePair> params1 = new ArrayList<NameValuePair>();
												params1.add(new BasicNameValuePair(
														"uname", cookie
																.getVal("uname")));

												params1.add(new BasicNameValuePair(
														"media", cookie
																.getVal("acciconid")));

												String strResponseResult1 = SmRedirect
														.post(url1, params1);
												if (strResponseResult1 == null) {
													Alert.progressClose();
													Toast.makeText(LoginActivity.this,
															"本地服务器暂时不可用，请稍后重试",
															Toast.LENGTH_LONG).show();
												} else if ("0"
														.equals(strResponseResult1)) {
													String iconUrl = getString(R.string.root)
															+ getString(R.string.media)
															+ cookie.getVal("acciconid");
													String filePath = FileUtils.CACHE_PATH
															+ MD5Util.toMD5(iconUrl)
															+ ".jpg";
													File iconFile = new File(
															filePath);
													try {
														Bitmap iconBitmap = BitmapFactory
																.decodeStream(new URL(
																		iconUrl)
																		.openStream());

														try {
															BufferedOutputStream bos = new BufferedOutputStream(
																	new FileOutputStream(
																			iconFile));
															iconBitmap
																	.compress(
																			Bitmap.CompressFormat.JPEG,
																			80,
																			bos);
															bos.flush();
															bos.close();
															Alert.progressClose();
															clearIndex();
															SmRedirect
																	.forward(LoginActivity.this,
																			MainActivity.class);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} catch (MalformedURLException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}
												} else if ("1"
														.equals(strResponseResult1)) {
													Alert.progressClose();
													Toast.makeText(LoginActivity.this,
															"本地服务器暂时不可用，请稍后重试",
															Toast.LENGTH_LONG).show();
												}
											}
										}
									} else if ("1".equals(strResponseResult)) {
										Alert.progressClose();
										Toast.makeText(LoginActivity.this,
												"本地服务器暂时不可用，请稍后重试",
												Toast.LENGTH_LONG).show();
									} else if ("2".equals(strResponseResult)) {
										Alert.progressClose();
										Toast.makeText(LoginActivity.this,
												"本地服务器暂时不可用，请稍后重试",
												Toast.LENGTH_LONG).show();
									} else if ("3".equals(strResponseResult)) {
										Alert.progressClose();
										Toast.makeText(LoginActivity.this,
												"本地服务器暂时不可用，请稍后重试",
												Toast.LENGTH_LONG).show();
									}
								}
								// "type" is set to "sina" once the chain returns, whichever step
								// stopped it; only a JSONException skips this.
								cookie.putVal("type", "sina");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							}
							});
						}

						@Override
						public void onIOException(IOException exception) {
							runOnUiThread(new Runnable() {
							public void run() {
							Toast.makeText(LoginActivity.this, "需要重新获取授权",
									Toast.LENGTH_LONG).show();
							mWeibo.authorize(LoginActivity.this,
											new AuthDialogListener());
							}
							});
						}

						@Override
						public void onError(WeiboException error) {
							// Logged on the callback thread; the toast and authorize call are
							// posted to the UI thread.
							Log.e("sina", error.toString());
							runOnUiThread(new Runnable() {
							public void run() {
							Toast.makeText(LoginActivity.this, "需要重新获取授权",
									Toast.LENGTH_LONG).show();
							mWeibo.authorize(LoginActivity.this, new AuthDialogListener());
							}
							});
						}

					});
				}
				break;
			case 1:
				// Reached from every failure path of AuthDialogListener.
				Toast.makeText(LoginActivity.this, "需要重新获取授权",
						Toast.LENGTH_LONG).show();
				mWeibo.authorize(LoginActivity.this,
						new AuthDialogListener());
				break;
			default:
				break;
			}
			break;
		case R.id.btn_login_tencent_weibo:
			// Closes the dialog opened in onActivityResult. arg1 2 and 3 from that worker have no
			// case here, so they only close the dialog.
			Alert.progressClose();
			switch (msg.arg1) {
			case 0:
				// "type" and "qq" are written here on the UI thread only after the worker reports
				// success.
				cookie.putVal("type", "qq");
				cookie.putVal("qq", "true");
				// Releases the connection of the UserAPI the worker created; that worker always
				// sets userAPI before it can send arg1 0.
				userAPI.shutdownConnection();
				clearIndex();
				Intent it = new Intent(LoginActivity.this, MainActivity.class);
				// The OAuthV1 object is passed on as a Serializable extra, as it was received from
				// the authorize web view.
				it.putExtra("oauth", oAuth);
				startActivity(it);
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "获取信息失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity through SmRedirect.forward before the default back handling runs.
		SmRedirect.forward(LoginActivity.this, MainActivity.class);
		super.onBackPressed();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.login_layout);
		// 将activity添加到activity组
		App.getInstance().addActivity(this);
		// Weibo.getInstance is given the app key and redirect URL used by every later authorize
		// call.
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// Both preference stores are created here, before any click can start a flow that reads
		// them.
		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		btnReg = (Button) findViewById(R.id.btn_reg);
		btnReg.setOnClickListener(this);

		btnGetPassword = (Button)findViewById(R.id.btn_get_password);
		btnGetPassword.setOnClickListener(this);

		txtUserName = (EditText) findViewById(R.id.txt_login_user_name);
		txtPassword = (EditText) findViewById(R.id.txt_login_password);

		btnLoginBySinaWeibo = (Button) findViewById(R.id.btn_login_sina_weibo);
		btnLoginBySinaWeibo.setOnClickListener(this);

		btnLoginByTencentWeibo = (Button) findViewById(R.id.btn_login_tencent_weibo);
		btnLoginByTencentWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_password:
			SmRedirect.forward(LoginActivity.this, GetPassword.class);
			break;
		case R.id.btn_login:
			// The user name is taken as typed; only the password is trimmed before hashing.
			strUserName = txtUserName.getText().toString();
			strPassword = MD5Util.toMD5(txtPassword.getText().toString().trim());
			// This test sees the digest in strPassword, not the typed text.
			if (!("").equals(strUserName) && !("").equals(strPassword)) {
				Alert.progresShow(this, "正在登录,请稍候...");
				// Network calls run on a new thread; results come back only through msg.
				new Thread(new Runnable() {

					@Override
					public void run() {

						// what is btn_login; arg1 starts at 0, so any path that sends without
						// setting it shows the connection-failed toast.
						Message msg = mHandelr.obtainMessage(R.id.btn_login);
						if (SmRedirect.hasInternet(LoginActivity.this)) {
							if (strUserName != null && strPassword != null) {

								String url = getString(R.string.root)
										+ getString(R.string.login_url);

								// 建立一个NameValuePair列表，用于存储欲传送的参数
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uname",
										strUserName));
								params.add(new BasicNameValuePair("pswd",
										strPassword));
								String strResponseResult = SmRedirect.post(url,
										params);
								if (strResponseResult == null) {
									msg.arg1 = 0;
									msg.sendToTarget();
								} else {
									// Reply "0" is success: arg1 is set to 1 first, then the old
									// identity is cleared and the new name and password digest are
									// stored before the profile fetch.
									if ("0".equals(strResponseResult)) {
										msg.arg1 = 1;
										clearAccount();
										cookie.putBool("firstLogin", false);
										cookie.putVal("pwd", strPassword);
										cookie.putVal("uname", strUserName);
										String urlInfo = getString(R.string.root)
												+ getString(R.string.accinfourl);
										List<NameValuePair> paramsInfo = new ArrayList<NameValuePair>();
										paramsInfo.add(new BasicNameValuePair(
												"uname", cookie.getVal("uname")));
										String strResponseResultInfo = SmRedirect
												.post(urlInfo, paramsInfo);
										if (strResponseResultInfo == null) {
											// A missing profile reply overrides the success code
											// with 2 and stops, leaving uname and pwd stored.
											msg.arg1 = 2;
											msg.sendToTarget();
											return;
										} else {
											// The profile reply is a single JSON object; wrapping
											// it in brackets lets it parse as a one-element array,
											// so the loop runs once. If BeanUtil.isJSON rejects
											// it, the profile keys stay cleared and arg1 stays 1.
											strResponseResultInfo = "["+strResponseResultInfo+"]";
											if (BeanUtil.isJSON(strResponseResultInfo)) {
												try {
													JSONArray jArray = new JSONArray(
															strResponseResultInfo);
													JSONObject jObj;
													int j = jArray.length();
													for (int i = 0; i < j; i++) {
														jObj = jArray
																.getJSONObject(i);
														cookie.putVal(
																"acciconid",
																jObj.getString("acciconid"));
														cookie.putVal("name",
																jObj.getString("name"));
														cookie.putVal("sex",
																jObj.getString("sex"));
														cookie.putVal("email",
																jObj.getString("email"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									} else if ("1".equals(strResponseResult)) {
										// Reply "1" becomes 3 (account unknown) and "2" becomes 4
										// (wrong password); any other reply keeps 0.
										msg.arg1 = 3;
									} else if ("2".equals(strResponseResult)) {
										msg.arg1 = 4;
									}
									msg.sendToTarget();
								}
							} else {
								msg.arg1 = 5;
								msg.sendToTarget();
							}
						} else {
							msg.arg1 = 6;
							msg.sendToTarget();
						}
					}
				}).start();
			} else {
				Toast.makeText(this, "输入信息不完整！", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btn_reg:
			// Only the register button checks connectivity before opening Register.
			if (SmRedirect.hasInternet(LoginActivity.this)) {
				SmRedirect.forward(LoginActivity.this, Register.class);
			} else {
				Toast.makeText(LoginActivity.this, "无法连接到网络，请检查网络配置",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_login_sina_weibo:
			// CookieSyncManager.createInstance must precede getInstance; then every cookie in the
			// app's WebView cookie store is removed before the Sina authorization opens.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeAllCookie();
			mWeibo.authorize(this, new AuthDialogListener());
			break;
		case R.id.btn_login_tencent_weibo:
			// Builds a new OAuth1 client with the literal callback string "null" and the consumer
			// key and secret, and replaces the shared QHttpClient with a fresh one after shutting
			// the old one down.
			oAuth = new OAuthV1(oauthCallback);
			oAuth.setOauthConsumerKey(oauthConsumeKey);
			oAuth.setOauthConsumerSecret(oauthConsumerSecret);
			OAuthV1Client.getQHttpClient().shutdownConnection();
			OAuthV1Client.setQHttpClient(new QHttpClient());

			try {
				// A failed requestToken is only printed; the web view is still started with the
				// oAuth object built above.
				oAuth = OAuthV1Client.requestToken(oAuth);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(LoginActivity.this,
					OAuthV1AuthorizeWebView.class);
			intent.putExtra("oauth", oAuth);
			// Request code 1 is the one onActivityResult matches.
			startActivityForResult(intent, 1);
		default:
			break;
		}

	}

	/**
	 * Receives the Sina authorization outcome and reports it with what set to
	 * btn_login_sina_weibo; every failure path sends arg1 1.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// isSessionValid decides between storing the token and reporting arg1 1.
			accessToken = new Oauth2AccessToken(token, expires_in);
			final Message msgAuth = mHandelr.obtainMessage(R.id.btn_login_sina_weibo);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(LoginActivity.this,
						accessToken);
				// The expiry time is formatted as year/month/day with 24-hour time and stored as
				// "youxiaoqi", next to the raw token and expires_in.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = sdf
						.format(new Date(accessToken.getExpiresTime()));
				cookie.putVal("access_token", token);
				cookie.putVal("expires_in", expires_in);
				cookie.putVal("youxiaoqi", date);
				// Reads back the token just stored; when it is present, the uid lookup runs
				// asynchronously and sends the message from its callback.
				if (cookie.getVal("access_token") != null) {
					AccountAPI accountAPI = new AccountAPI(accessToken);
					accountAPI.getUid(new RequestListener(){
						@Override
						public void onComplete(String response) {
							if (response != null) {
								JSONObject jsonObjectSina;
								try {
									// The uid is stored only if the reply parses, but arg1 0 is
									// sent either way, so handleMsg then reads whatever
									// "userSinaUid" holds.
									jsonObjectSina = new JSONObject(response);
									cookie.putVal("userSinaUid",
											jsonObjectSina.getString("uid"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								msgAuth.arg1 = 0;
								msgAuth.sendToTarget();
							} else {
								msgAuth.arg1 = 1;
								msgAuth.sendToTarget();
							}
						}
						@Override
						public void onError(WeiboException error) {
							// On an API error the WebView cookies are cleared as in onClick before
							// arg1 1 is sent.
							CookieSyncManager.createInstance(getApplicationContext());
							CookieSyncManager.getInstance().startSync();
							CookieManager.getInstance().removeAllCookie();
							Log.e("LoginActivity", error.toString());
							msgAuth.arg1 = 1;
							msgAuth.sendToTarget();
						}
						@Override
						public void onIOException(IOException exception) {
							Log.e("LoginActivity", exception.toString());
							msgAuth.arg1 = 1;
							msgAuth.sendToTarget();
						}
						
					});
				}
			} else {
				CookieSyncManager.createInstance(getApplicationContext());
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				msgAuth.arg1 = 1;
				msgAuth.sendToTarget();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.e("LoginActivity", "Auth error : " + e.getMessage());
			// Dialog error, cancel and SDK exception all map to arg1 1, which in handleMsg shows a
			// toast and calls authorize again.
			Message msg = mHandelr.obtainMessage(R.id.btn_login_sina_weibo);
			msg.arg1 = 1;
			msg.sendToTarget();
		}

		@Override
		public void onCancel() {
			Log.e("LoginActivity", "Auth onCancel : ");
			Message msg = mHandelr.obtainMessage(R.id.btn_login_sina_weibo);
			msg.arg1 = 1;
			msg.sendToTarget();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("LoginActivity", "Auth error : " + e.getMessage());
			Message msg = mHandelr.obtainMessage(R.id.btn_login_sina_weibo);
			msg.arg1 = 1;
			msg.sendToTarget();
		}
	}

	/**
	 * OAuth1 settings used in onClick; the callback is the literal string "null".
	 */
	private String oauthCallback = "null";
	private String oauthConsumeKey = "YOUR_TENCENT_APP_KEY";
	private String oauthConsumerSecret = "YOUR_TENCENT_APP_SECRET";

	private OAuthV1 oAuth;

	private String randomStr;
	private UserAPI userAPI;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 1 continues; any other result is ignored and no
		// message is sent.
		if (requestCode == 1 && resultCode == 1) {
			oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
			Alert.progresShow(this, "正在登录,请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandelr
							.obtainMessage(R.id.btn_login_tencent_weibo);
					try {
						// Swaps the authorized request token for an access token, saves it through
						// OauthHelper, and then fetches user info as JSON whose "data" object
						// holds the profile.
						oAuth = OAuthV1Client.accessToken(oAuth);
						OauthHelper.saveOAuth(LoginActivity.this, oAuth);
						userAPI = new UserAPI("1.0");
						qqUserInfo = userAPI.info(oAuth, "json");
						if (qqUserInfo != null) {
							JSONObject jsonObject = new JSONObject(
									qqUserInfo);
							JSONObject jsonObjectData = new JSONObject(
									jsonObject.getString("data"));
							clearAccount();
							cookie.putBool("firstLogin", false);
							// Tencent "name" becomes uname and "nick" becomes name.
							String strQQName = jsonObjectData.getString("name");
							cookie.putVal("uname", strQQName);
							String strQQNick = jsonObjectData.getString("nick");
							cookie.putVal("name", strQQNick);
							String strQQSex = jsonObjectData.getString("sex");
							// Sex "1" maps to 男 and "2" to 女, and anything else to 未知, so unlike
							// the Sina flow, "sex" is always written.
							if ("1".equals(strQQSex)) {
								strQQSex = "男";
							} else if ("2".equals(strQQSex)) {
								strQQSex = "女";
							} else {
								strQQSex = "未知";
							}
							cookie.putVal("sex", strQQSex);
							// Every "app" in the head URL is replaced by "t2", and "/100" is
							// appended before it is stored.
							String strQQHead = jsonObjectData
									.getString("head").replace("app", "t2");
							cookie.putVal("qqicon", strQQHead + "/100");
							String urlVerify = getString(R.string.root)
									+ getString(R.string.login_url);
							List<NameValuePair> paramsVerify = new ArrayList<NameValuePair>();
							paramsVerify.add(new BasicNameValuePair(
									"uname", cookie.getVal("uname")));
							paramsVerify.add(new BasicNameValuePair("pswd",
									MD5Util.toMD5("123456")));
							String strResponseResultVerify = SmRedirect
									.post(urlVerify, paramsVerify);
							// Worker codes: 0 success, 1 no info or registration rejected, 2 no
							// server reply, 3 server reported a failure.
							if (strResponseResultVerify == null) {
								msg.arg1 = 2;
								msg.sendToTarget();
								return;
							} else {
								// "0" means the account exists and "1" leads to registration; any
								// other verify reply skips both and reaches the final send with
								// arg1 still 0.
								if ("0".equals(strResponseResultVerify)) {
									Bitmap bitmap = WidgetUtils
											.loadImageFromInternet(cookie
													.getVal("qqicon"));
									try {
										FileUtils.saveFile(bitmap,
												"tempIcon.jpg");
									} catch (IOException ioException) {
										// Here a failed avatar save stops the flow with code 3,
										// whereas the registration branch below only prints and
										// continues.
										ioException.printStackTrace();
										msg.arg1 = 3;
										msg.sendToTarget();
										return;
									}
									String urlq = getString(R.string.root)
											+ getString(R.string.edit_icon_url_0);

									List<NameValuePair> paramsq = new ArrayList<NameValuePair>();
									paramsq.add(new BasicNameValuePair(
											"uicon", FileUtils.CACHE_PATH
													+ "tempIcon.jpg"));
									String strResponseResultq = SmRedirect
											.postMedia(urlq, paramsq);
									if (strResponseResultq == null) {
										msg.arg1 = 2;
										msg.sendToTarget();
										return;
									} else {
										if ("1".equals(strResponseResultq)) {
											msg.arg1 = 3;
											msg.sendToTarget();
											return;
										} else {
											String url1 = getString(R.string.root)
													+ getString(R.string.edit_icon_url_1);

											List<NameValuePair> params1 = new ArrayList<NameValuePair>();
											params1.add(new BasicNameValuePair(
													"uname", cookie
															.getVal("uname")));
											params1.add(new BasicNameValuePair(
													"media",
													strResponseResultq));
											String strResponseResult1 = SmRedirect
													.post(url1, params1);
											if (strResponseResult1 == null) {
												msg.arg1 = 2;
												msg.sendToTarget();
												return;
											} else {
												if ("0"
														.equals(strResponseResult1)) {
													// acciconid is written only after binding succeeds,
													// while the Sina flow stores it before binding.
													cookie.putVal("acciconid",
															strResponseResultq);
													final String iconUrl = getString(R.string.root)
															+ getString(R.string.media)
															+ cookie.getVal("acciconid");
													String filePath = FileUtils.CACHE_PATH
															+ MD5Util.toMD5(iconUrl)
															+ ".jpg";
													File iconFile = new File(
															filePath);
													try {
														Bitmap iconBitmap = BitmapFactory
																.decodeStream(new URL(
																		iconUrl)
																		.openStream());

														try {
															BufferedOutputStream bos = new BufferedOutputStream(
																	new FileOutputStream(
																			iconFile));
															iconBitmap
																	.compress(
																			Bitmap.CompressFormat.JPEG,
																			80,
																			bos);
															bos.flush();
															bos.close();
															String urlEditInfo = getString(R.string.root)
																	+ getString(
																			R.string.editaccinfourl)
																			.trim();
															List<NameValuePair> paramsEditInfo = new ArrayList<NameValuePair>();
															paramsEditInfo.add(new BasicNameValuePair(
																	"uname",
																	cookie.getVal("uname")));
															paramsEditInfo.add(new BasicNameValuePair(
																	"name",
																	cookie.getVal("name")));
															paramsEditInfo.add(new BasicNameValuePair(
																	"sex",
																	cookie.getVal("sex")));
															String strResponseResultEditInfo = SmRedirect
																	.post(urlEditInfo,
																			paramsEditInfo);
															// These replies only set arg1; the message goes out
															// once, at the end of run.
															if (strResponseResultEditInfo == null) {
																msg.arg1 = 2;
															} else {
																if ("0".equals(strResponseResultEditInfo)) {
																	msg.arg1 = 0;
																} else if ("1".equals(strResponseResultEditInfo)) 
																{
																	msg.arg1 = 3;
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													} catch (MalformedURLException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}
												} else if ("1"
														.equals(strResponseResult1)) {
													msg.arg1 = 3;
													msg.sendToTarget();
													return;
												}
											}
										}
									}
								} else if ("1".equals(strResponseResultVerify)) {
									String url = getString(R.string.root)
											+ getString(R.string.register_url);

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("uname",
											cookie.getVal("uname")));
									params.add(new BasicNameValuePair("pswd",
											MD5Util.toMD5("123456")));
									params.add(new BasicNameValuePair("name",
											cookie.getVal("name")));
									params.add(new BasicNameValuePair("sex",
											cookie.getVal("sex")));
									// The generated email uses a qq.com domain.
									params.add(new BasicNameValuePair("email",
											WidgetUtils.generateRandom()
													+ "@qq.com"));
									String strResponseResult = SmRedirect.post(
											url, params);
									if (strResponseResult == null) {
										msg.arg1 = 2;
										msg.sendToTarget();
										return;
									} else if ("0".equals(strResponseResult)) {
										Bitmap bitmap = WidgetUtils
												.loadImageFromInternet(cookie
														.getVal("qqicon"));
										try {
											FileUtils.saveFile(bitmap,
													"tempIcon.jpg");
										} catch (IOException e) {
											e.printStackTrace();
										}
										String urlq = getString(R.string.root)
												+ getString(R.string.edit_icon_url_0);

										List<NameValuePair> paramsq = new ArrayList<NameValuePair>();
										paramsq.add(new BasicNameValuePair(
												"uicon", FileUtils.CACHE_PATH
														+ "tempIcon.jpg"));
										String strResponseResultq = SmRedirect
												.postMedia(urlq, paramsq);
										if (strResponseResultq == null) {
											msg.arg1 = 2;
											msg.sendToTarget();
											return;
										} else {
											if ("1".equals(strResponseResultq)) {
												msg.arg1 = 3;
												msg.sendToTarget();
												return;
											} else {
												String url1 = getString(R.string.root)
														+ getString(R.string.edit_icon_url_1);

												List<NameValuePair> params1 = new ArrayList<NameValuePair>();
												params1.add(new BasicNameValuePair(
														"uname", cookie
																.getVal("uname")));
												params1.add(new BasicNameValuePair(
														"media",
														strResponseResultq));
												String strResponseResult1 = SmRedirect
														.post(url1, params1);
												if (strResponseResult1 == null) {
													msg.arg1 = 2;
													msg.sendToTarget();
													return;
												} else {
													if ("0"
															.equals(strResponseResult1)) {
														cookie.putVal(
																"acciconid",
																strResponseResultq);
														String iconUrl = getString(R.string.root)
																+ getString(R.string.media)
																+ cookie.getVal("acciconid");
														String filePath = FileUtils.CACHE_PATH
																+ MD5Util.toMD5(iconUrl)
																+ ".jpg";
														File iconFile = new File(
																filePath);
														try {
															Bitmap iconBitmap = BitmapFactory
																	.decodeStream(new URL(
																			iconUrl)
																			.openStream());

															try {
																BufferedOutputStream bos = new BufferedOutputStream(
																		new FileOutputStream(
																				iconFile));
																iconBitmap
																		.compress(
																				Bitmap.CompressFormat.JPEG,
																				80,
																				bos);
																bos.flush();
																bos.close();
																// Success is set only after the cached icon has been
																// written.
																msg.arg1 = 0;
															} catch (Exception e) {
																e.printStackTrace();
															}
														} catch (MalformedURLException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														}
													} else if ("1"
															.equals(strResponseResult1)) {
														msg.arg1 = 3;
														msg.sendToTarget();
														return;
													}
												}
											}
										}
									} else if ("1".equals(strResponseResult)) {
										// Registration replies "1", "2" and "3" all become code 1.
										msg.arg1 = 1;
										msg.sendToTarget();
										return;
									}else if ("2".equals(strResponseResult)) {
										msg.arg1 = 1;
										msg.sendToTarget();
										return;
									}else if ("3".equals(strResponseResult)) {
										msg.arg1 = 1;
										msg.sendToTarget();
										return;
									}
								}
							}
						} else {
							// No info reply gives code 1, shown as the failed-to-get-info toast.
							msg.arg1 = 1;
						}
					} catch (JSONException jsonException) {
						jsonException.printStackTrace();
						// 工作线程中不能直接显示Toast
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, "暂时不可用，请稍后重试", Toast.LENGTH_LONG).show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, "发生未知异常，请稍后重试", Toast.LENGTH_LONG).show();
							}
						});
					}
					// The single send for every path that did not return early, including both
					// exception paths; arg1 carries the last value set.
					msg.sendToTarget();
				}
			}).start();
		}
	}
	
	/**
	 * 清空用户信息
	 */
	public void clearAccount(){
		// Removes the identity keys only; "sina", "access_token", "expires_in", "youxiaoqi",
		// "userSinaUid", "sinaicon" and "qqicon" are kept.
		cookie.removeVal("uname");
		cookie.removeVal("name");
		cookie.removeVal("pwd");
		cookie.removeVal("email");
		cookie.removeVal("sex");
		cookie.removeVal("acciconid");
		cookie.removeVal("type");
		cookie.removeVal("qq");
	}
	
	/**
	 * 清空索引
	 */
	public void clearIndex(){
		cookieApp.removeVal("startId");// 清空新发布
		cookieApp.removeVal("endId");
		
		cookieApp.removeVal("myUpStartId");// 清空我关注的楼经
		cookieApp.removeVal("myUpEndId");
		// Each list keeps start and end ids plus the matching keys ending in "Ided", and each
		// group removes all four.
		cookieApp.removeVal("myUpStartIded");
		cookieApp.removeVal("myUpEndIded");
		
		cookieApp.removeVal("hisUpStartId");// 清空他人关注的楼经
		cookieApp.removeVal("hisUpEndId");
		cookieApp.removeVal("hisUpStartIded");
		cookieApp.removeVal("hisUpEndIded");
		
		
		cookieApp.removeVal("myCollectStartId");// 清空我收藏的楼经
		cookieApp.removeVal("myCollectEndId");
		cookieApp.removeVal("myCollectStartIded");
		cookieApp.removeVal("myCollectEndIded");
		
		cookieApp.removeVal("hisCollectStartId");// 清空他人收藏的楼经
		cookieApp.removeVal("hisCollectEndId");
		cookieApp.removeVal("hisCollectStartIded");
		cookieApp.removeVal("hisCollectEndIded");
	}
	
}
