/*
 * Holds app-wide state in static fields: a set of live activities, a string-keyed value map with
 * typed getters, the cached user id, and coordinate fields. Persistent settings go through
 * SmSharedPrefer in two stores, initUserData for the uid and per-user first-login flags and
 * appConfig for theme, width and height. It also wraps the native SocketMgr state, where -1 means
 * closed and 0 open, writes exception summaries through LogMgr, and exit finishes registered
 * activities, goes home and ends the process. The nested Config class holds configuration key
 * names.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup.LayoutParams;

import cgt.jni.business.LogMgr;
import cgt.jni.business.SocketMgr;

import com.torrerio.jni.file_mgr.FileOperate;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * @类名称: 第一，不可分割原则  二，唯一原则<br/>
 * @类描述: 此类最核心的作用是提供应用的必须属性<br/>
 */

public class App extends Application {
	private static String uid = null;
	private static App app = null;
	/**
	 * Filled by BaseActivity.onCreate and not emptied in this class, so exit calls finish on every
	 * activity registered so far.
	 */
	private static HashSet<Activity> mActivityList = new HashSet<Activity>();
	private static HashMap<String, Object> mVals = new HashMap<String, Object>();
	public static double x = 0, y = 0;
	public static double upX = -1, upY = -1;

	private App() {}

	/**
	 * Lazily creates an instance through the private constructor; the activity set addActivity
	 * fills is static, so every caller shares it.
	 */
	public static App getInstance() {
		if (app == null) {
			app = new App();
		}
		return app;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}
	/**
	 * 用来判断是否是 首次登陆
	 * 初始化用户信息
	 * @param mAct
	 * @param flag
	 */
	public static void setLoginFirst(Activity mAct, String uid, boolean flag){
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "initUserData");
		// Keyed by the user id itself, so each user has a separate flag in initUserData.
		prefer.putVal(uid, flag);
	}
	public static boolean getLoginFirst(Activity mAct, String uid){
		return new SmSharedPrefer(mAct, "initUserData").getBool(uid);
	}
	/*
	 * 设置主题路径
	 */
	public static void setThemeName(Activity mAct, String fileName) {
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "appConfig");
		prefer.putVal("theme_name", fileName);
	}

	/*
	 * 获取主题路径
	 */
	public static String getThemeName(Activity mAct) {
		Object obj = new SmSharedPrefer(mAct, "appConfig").getVal("theme_name");
		return obj == null ? null : obj.toString();
	}

	/**
	 * Activities are finished and the home screen started before the service is stopped;
	 * System.exit then ends the process, so nothing after it runs.
	 */
	public static void exit(Context context) {
		for (Activity activity : mActivityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
		context.stopService(new Intent(
				"com.torrerio.android.cpmp.service.PositionUploadService"));
		System.exit(0);
	}

	public static boolean isOpen() {
		// Tries one connect only when the state is -1, then reports whether the state is now 0.
		// The port text is parsed by new Integer, which throws NumberFormatException if it is not
		// a number.
		cgt.jni.dao.Config config = cgt.jni.dao.Config.GetInstance();
		// -1: closed, 0: open
		if (SocketMgr.GetInstance().getState() == -1) {
			SocketMgr
					.GetInstance()
					.Connect(
							config.getValueConfigration("ServiceAddress"),
							new Integer(config.getValueConfigration("ServicePort")));
		}
		return SocketMgr.GetInstance().getState() == 0;
	}

	public static boolean isClose() {
		// Closes only an open connection (state 0), then reports whether the state is now -1.
		if (SocketMgr.GetInstance().getState() == 0) {
			SocketMgr.GetInstance().Close();
		}
		return SocketMgr.GetInstance().getState() == -1;
	}

	public static void set(String key, Object val) {
		if (mVals == null) {
			mVals = new HashMap<String, Object>();
		}
		mVals.put(key, val);
	}

	public static Object get(String key) {
		if (mVals == null) {
			mVals = new HashMap<String, Object>();
		}
		return mVals.containsKey(key) ? mVals.get(key) : null;
	}

	public static String getString(String key) {
		if (mVals == null) {
			mVals = new HashMap<String, Object>();
		}
		// A missing key gives an empty string, not null; a key stored with a null value throws
		// NullPointerException on toString.
		return mVals.containsKey(key) ? mVals.get(key).toString() : "";
	}

	public static int getInt(String key) {
		if (mVals == null) {
			mVals = new HashMap<String, Object>();
		}
		// The value is parsed as a double and cast, which truncates toward zero: a stored 12.7 or
		// "12.7" gives 12. Non-numeric text throws NumberFormatException; a missing key gives -1.
		return mVals.containsKey(key) ? (int) Double.parseDouble(mVals.get(key)
				.toString()) : -1;
	}

	public static Boolean getBool(String key) {
		if (mVals == null) {
			mVals = new HashMap<String, Object>();
		}
		// A stored value that is not a Boolean throws ClassCastException.
		return mVals.containsKey(key) ? ((Boolean) mVals.get(key)) : Boolean.valueOf(false);
	}

	public static String getUid() {
		return uid;
	}

	public static String getUid(Context mAct) {
		// Reads the store only when the cached uid is null or blank, and caches whatever it
		// returns; a null result is returned as an empty string.
		if(uid==null || "".equals(uid.trim())){
			SmSharedPrefer prefer = new SmSharedPrefer(mAct, "initUserData");
			uid = prefer.getVal("uid");
		}
		
		return uid == null?"":uid;
	}

	public static void setUid(Activity mAct, String uid1) {
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "initUserData");
		prefer.putVal("uid", uid1);
		// Keeps the cache in step with the store, so getUid() without a Context sees the new id.
		uid = uid1;
	}

	public static void setWidth(Activity mAct, int width){
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "appConfig");
		prefer.putVal("width", width);
	}
	public static int getWidth(Activity mAct){
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "appConfig");
		int width =  prefer.getInt("width");
		// A stored width of 0 becomes WRAP_CONTENT; getHeight has no such fallback.
		if(width == 0){
			width = LayoutParams.WRAP_CONTENT;
		}
		return width;
	}

	public static void setHeight(Activity mAct, int height){
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "appConfig");
		prefer.putVal("height", height);
	}
	public static int getHeight(Activity mAct){
		SmSharedPrefer prefer = new SmSharedPrefer(mAct, "appConfig");
		return prefer.getInt("height");
	}
	
	public static String getNormalNumber(float scinceNumber){
		String normalNumber = "";
		// Both branches format with six decimals: 1.5f gives 1.500000 and 0 gives 0.000000.
		DecimalFormat df = new DecimalFormat("0.000000");  
		if( scinceNumber !=0.0){
			normalNumber=df.format(scinceNumber);
		}else{
			normalNumber=df.format(0.0);
		}
		return normalNumber;
	}
	/**
	 * Reused by every log call.
	 */
	static StackTraceElement element = null;
	static StringBuilder sb = null;
	public static void log(Exception ex){
		// Uses only the top stack frame; an exception with an empty stack trace throws
		// ArrayIndexOutOfBoundsException here.
		element = ex.getStackTrace()[0];
		if (sb == null) {
			sb = new StringBuilder(String.valueOf(ex.getMessage()));
		}else{
			sb.delete(0,sb.length());
		}
		sb.append("from:\t");
		sb.append(element.getFileName());
		sb.append("\tin method:\t");
		sb.append(element.getMethodName());
		sb.append("\tline：");
		sb.append(element.getLineNumber());
		LogMgr.GetInstance().writeLog(sb.toString());
	}
	
	/**
	 * Key names for configuration values, plus PATH, the config.xml path under the native file
	 * root.
	 */
	public static class Config {
				
		 /**
		 * 拨打电话功能
		 */
		public static final String CALL_PHONE = "call_phone";
		/**
		 * 客服电话
		 */
		public static final String SERVICE_PHONE = "service_phone";
		/**
		 * gps设置
		 */
		public static final String GPS_SETTING = "gpsSetting";
		/**
		 * 网格图层名
		 */
		public static final String GRID_LAYER_NAME = "grid_layer_name";
		/**
		 * 模板id
		 */
		public static final String TEMPLATE_TD = "templateId";
		/**
		* 配置文件路径
		*/
		public static final String PATH = FileOperate.getRootPath() + "/config.xml";
		/**
		 * 是否开启定时上传服务
		 */
		public static final String MY_POSION_UPLOAD = "myPositionUpload";
		/**
		 * 连续定位时长
		 */
		
		public static final String GPS_TIME = "time";
		public static final String GPS_ENABLE = "enable";
		/**
		 * 连续定位范围
		 */
		public static final String GPS_RANGE = "range";
		public static final String DISPLAY_LAYERS = "displayLayers";
		public static final String MAP_DATA_PATH = "mapDataPath";
		public static final String VIDEO_DATA_PATH = "videoDataPath";
		public static final String PHOTO_PATH = "photoPath";
		public static final String DB_PATH="dbPath";
		public static final String COMPONET_FILE_PATH = "componetFilePath";
		public static final String DOOR_THREE_KIT  = "door_three_kit";
	}

}
