package com.torrerio.android.commons;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理器：记录未捕获的异常，再交给原来的处理器
 */
public class SmCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "SmCrashHandler";
	private static SmCrashHandler instance = new SmCrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private SmCrashHandler() {
	}

	public static SmCrashHandler getInstance() {
		return instance;
	}

	/**
	 * Registers the handler for every thread. context: the application's.
	 */
	public void init(Context context) {
		// A second init keeps the first one's handler, or a crash would loop back here.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
