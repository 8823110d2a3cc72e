/*
 * Static helpers shared by the app's screens: connectivity checks, activity navigation with
 * explicit intents, and HTTP calls through Apache HttpClient. The navigation overloads start the
 * target, optionally attach a Bundle, finish the source or delay the start through a Handler, and
 * turn thrown exceptions into false. The methods that send requests each build their own
 * DefaultHttpClient per call and block the calling thread. get rethrows I/O errors, while post,
 * postMedia and uploadPicture turn failures into sentinel return values.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.torrerio.android.cpmp.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 公用的帮助类
 */
public class SmRedirect extends Activity {

	private HttpGet httpGet;
	private HttpPost httpPost;
	private StringBuffer result;
	private String resultStr;
	private File fileInfo;
	private HttpResponse response;
	private DefaultHttpClient httpClient;
	private static final String TAG = "com.torrerio.android.commons.SmRedirect";
	private static Location android_location;
	private String url = "";
	public static final int NO_NET = -2;
	final static String NL = System.getProperty("line.separator");
	BufferedReader bufferedReader;
	String line = "";

	public SmRedirect() {
	};

	public SmRedirect(String url) {
		this.url = url;
	}

	/**
	 * 是否有网络连接 （参照）
	 * 
	 * @param mActivity
	 * @return 返回是否联网
	 */
	public static boolean hasInternet(Activity mActivity) {
		// getActiveNetworkInfo returns null when there is no default network, which leaves the
		// result false.
		boolean isHasInternet = false;
		ConnectivityManager conn = (ConnectivityManager) mActivity
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetwork = conn.getActiveNetworkInfo();
		if (mNetwork != null) {
			isHasInternet = mNetwork.isConnected();
		}
		return isHasInternet;
	}

	/**
	 * 检测网络是否结连接（wifi和移动网络）
	 * 
	 * @return true 表示网络可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Looks up the Wi-Fi and mobile entries by type rather than asking for the active network.
		ConnectivityManager mConnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean isAvailable = false;

		if (mWifi != null || mMobile != null) {
			// Either NetworkInfo may be missing (a Wi-Fi-only tablet has no mobile one). The result
			// is true when either network is available and either one is connected, so a mix of the
			// two also counts.
			if ((mWifi != null && mWifi.isAvailable()) || (mMobile != null && mMobile.isAvailable())) {

				if ((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected())) {
					isAvailable = true;
				} else {
					isAvailable = false;
				}
			} else {
				isAvailable = false;
			}
		} else {
			isAvailable = false;
		}

		return isAvailable;
	}

	/**
	 * 进入新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @return 是否进入成功
	 */
	public static boolean forward(Context from, Class<?> go) {
		boolean flag = true;

		try {
			Intent it = new Intent();
			it.setClass(from, go);
			// overridePendingTransition must follow startActivity directly to apply the zoom
			// animations to this transition; the cast requires from to be an Activity, and a
			// ClassCastException is caught and reported as false.
			from.startActivity(it);
			((Activity) from).overridePendingTransition(R.anim.zoomin,
					R.anim.zoomout);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 进入新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @return 是否进入成功
	 */
	public static boolean forward(Activity from, String go, boolean isFinish) {
		boolean flag = true;

		try {
			Intent it = new Intent();
			// setClassName takes the package from from, so go must be the fully qualified name of
			// a class in that package.
			it.setClassName(from, go);
			from.startActivity(it);
			// Finishing after startActivity removes the source from the back stack, so Back from
			// the new screen skips it.
			if (isFinish) {
				from.finish();
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 进入新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @param true
	 *            完成上一个Activity,false不完成
	 * @return 是否进入成功
	 */
	public static boolean forward(Activity from, Class<?> go, boolean isFinish) {
		try {
			Intent it = new Intent();
			it.setClass(from, go);
			from.startActivity(it);

			if (isFinish) {
				from.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 进入新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @param startAnim
	 *            进入的动画
	 * @param endAnim
	 *            退出的动画
	 * @param delayMillis
	 *            延时多少毫秒进入一个Activity
	 */
	public static void forward(final Activity from, final Class<?> go,
			int startAnim, int endAnim, long delayMillis) {
		// new Handler() binds to the calling thread's looper, so this must be called from a looper
		// thread such as the main thread; the two-argument forward then runs after delayMillis and
		// plays the zoom animations.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				forward(from, go);
			}
		}, delayMillis);
	}

	/**
	 * 进入新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @param paramter
	 *            参数
	 * @param startAnim
	 *            进入的动画
	 * @param endAnim
	 *            退出的动画
	 * @param delayMillis
	 *            延时多少毫秒进入一个Activity
	 */
	public static void forward(final Activity from, final Class<?> go,
			final Bundle paramter, int startAnim, int endAnim, long delayMillis) {
		// Runs the Bundle overload with isFinish true, so the source activity is also finished
		// when the delay ends; the boolean result is dropped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				forward(from, go, paramter, true);
			}
		}, delayMillis);
	}

	/**
	 * 以参数方式进入一个新的页面
	 * 
	 * @param from
	 *            的Activity
	 * @param 要进入的新页面
	 * @param paramter
	 *            传递进去的参数
	 * @param 是否完成上一个Activity
	 * @return 是否进入成功
	 */
	public static boolean forward(Activity from, Class<?> go,
			Bundle paramter, boolean isFinish) {
		boolean flag = true;

		try {
			Intent it = new Intent();
			it.setClass(from, go);

			// A null Bundle starts the target with no extras.
			if (paramter != null) {
				it.putExtras(paramter);
			}

			from.startActivity(it);
			if (isFinish) {
				from.finish();
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public static String get(String url) throws IOException {
		HttpParams params = null;
		// Null params leave the request on the client's defaults.
		return (get(url, params));
	}

	/**
	 * get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return 返回的数据
	 */
	public static String get(String url, HttpParams params) throws IOException {
		String result = "";
		HttpGet httpGet = new HttpGet(url);

		if (params != null) {
			httpGet.setParams(params);
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 yields the empty string, the same as an empty 200 body;
			// the body is decoded with the charset named in the response, or ISO-8859-1 when none
			// is named.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			// Both handlers rethrow unchanged, so connection and protocol errors reach the caller
			// as IOException.
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return result;
	}

	/**
	 * get请求（未实现，返回null）
	 * 
	 * @param url
	 *            请求地址
	 * @param context
	 *            Activity
	 * @return null
	 */
	public static String get(String url, Context context) {

		return null;
	}

	public static String post(String url) {

		return "post(url,null)";
	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回请求结果
	 */
	public static String postMedia(String url, List<NameValuePair> nameValuePairs) {
		// "-1" is returned unless the server answers 200, including after an IOException.
		String resultStr = "-1";

		HttpClient client = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
		  MultipartEntity entity = new MultipartEntity(
			        HttpMultipartMode.BROWSER_COMPATIBLE);
		   // Each pair names a multipart field and gives a local file path as its value; each file
		   // is sent with an empty MIME type string, and nameValuePairs must be non-null.
		   for(int index=0; index < nameValuePairs.size(); index++) {
	            FileBody fb = new FileBody(new File(nameValuePairs.get(index).getValue()),"");
				entity.addPart(nameValuePairs.get(index).getName(),fb);
		   }
		    
	       
	       httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost, localContext);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					resultStr = EntityUtils.toString(response.getEntity());
				}
			} else
				Log.d(TAG, "服务器无响应");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回请求结果
	 */
	public static String post(String url, List<NameValuePair> params) {
		// Stays null for a non-200 status and for encoding, protocol or I/O failures; only a
		// connect timeout returns "-1".
		String resultStr = null;

		HttpClient client = null;
		HttpPost httpPost = new HttpPost(url);

		try {
			if (params != null) {
				// The form is URL-encoded as UTF-8; a null params list sends the POST with no
				// body.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}

			client = new DefaultHttpClient();
			// 设置超时时间
			client.getParams().setParameter("http.connection.timeout", 5000);
			// The socket timeout limits, in milliseconds, how long a read waits for data once
			// connected.
			client.getParams().setParameter("http.socket.timeout", 5000);

			HttpResponse response = client.execute(httpPost);

			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					resultStr = EntityUtils.toString(response.getEntity());
				}
			} else
				Log.d(TAG, "服务器无响应");
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an IOException, so this catch must stay before the
			// IOException one to be told apart.
			resultStr = "-1";
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager after the body is read releases the connections
			// held for this call.
			client.getConnectionManager().shutdown();
		}

		return resultStr;
	}

	/**
	 * Sends one file plus two fixed string fields as a multipart POST with 15-second timeouts over
	 * HTTP/1.1. It returns "0" only when the response body is exactly "1", returns "1" for any
	 * other reply, and returns an exception's message when building parts, sending or reading
	 * fails.
	 */
	private String uploadPicture(String actionUrl, String uploadFile) {
		String resultcode = "1";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 15000);
		httpclient.getParams().setParameter("http.socket.timeout", 15000);
		httpclient.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(actionUrl);

		File file = new File(uploadFile);

		MultipartEntity mpEntity = new MultipartEntity();
		// The file part is labelled image/jpg whatever the file holds.
		ContentBody cbFile = new FileBody(file, "image/jpg");

		ContentBody cbMessage;
		try {
			cbMessage = new StringBody("TEST TSET");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			resultcode = e1.getMessage();
			return resultcode;
		}
		ContentBody cbAccessToken;
		try {
			cbAccessToken = new StringBody("sfsdfsdf");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			resultcode = e1.getMessage();
			return resultcode;
		}

		mpEntity.addPart("source", cbFile);
		mpEntity.addPart("message", cbMessage);
		mpEntity.addPart("access_token", cbAccessToken);
		httppost.setEntity(mpEntity);

		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resultcode = e.getMessage();
			return resultcode;
		} catch (IOException e) {
			e.printStackTrace();
			resultcode = e.getMessage();
			return resultcode;
		}

		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			try {
				if ("1".equals(EntityUtils.toString(resEntity)))
					resultcode = "0";
			} catch (ParseException e) {
				e.printStackTrace();
				resultcode = e.getMessage();
				return resultcode;
			} catch (IOException e) {
				e.printStackTrace();
				resultcode = e.getMessage();
				return resultcode;
			}
		}

		httpclient.getConnectionManager().shutdown();
		return resultcode;
	}

	/**
	 * 转成BASE64数据（未实现，返回null）
	 * 
	 * @param bitmap
	 * @return null
	 */
	public static String getBitmapStrBase64(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 读取图片到ByteArrayOutputStream
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		baos.toByteArray();

		return null;
	}

	@SuppressWarnings("unused")
	void showAlert(Location location) {
		Alert.popup(this, "");
	}
}
