/*
 * Wraps one SharedPreferences file per name, private to the app. Each put or remove opens its own
 * editor and commits it at once, so several puts mean several writes.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享参数：每个名称对应一个SharedPreferences文件，写入即提交
 */
public class SmSharedPrefer {
	private SharedPreferences prefer;

	public SmSharedPrefer(Context context, String name) {
		prefer = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 键不存在时为null */
	public String getVal(String key) {
		return prefer.getString(key, null);
	}

	public String getVal(String key, String def) {
		return prefer.getString(key, def);
	}

	/** 键不存在时为null */
	public Boolean getBool(String key) {
		// The nullable Boolean tells a key that was never set apart from one stored as false.
		return prefer.contains(key) ? Boolean.valueOf(prefer.getBoolean(key, false)) : null;
	}

	public boolean getBool(String key, boolean def) {
		return prefer.getBoolean(key, def);
	}

	/** 键不存在时为0 */
	public int getInt(String key) {
		return prefer.getInt(key, 0);
	}

	public void putVal(String key, String val) {
		// commit writes on the calling thread and returns only when the write is done.
		prefer.edit().putString(key, val).commit();
	}

	public void putVal(String key, boolean val) {
		putBool(key, val);
	}

	public void putVal(String key, int val) {
		prefer.edit().putInt(key, val).commit();
	}

	public void putBool(String key, boolean val) {
		prefer.edit().putBoolean(key, val).commit();
	}

	public void removeVal(String key) {
		prefer.edit().remove(key).commit();
	}
}
