package cgt.jni.business;

/**
 * @ClassName: logMgr
 * @Description: 日志管理器
 * 
 */
public class LogMgr {

	private static LogMgr log_Native = null;

	private LogMgr() {
	}

	/**
	 * Returns the same instance on every call.
	 */
	public static LogMgr GetInstance() {
		if (log_Native == null) {
			log_Native = new LogMgr();
		}
		return log_Native;
	}

	/**
	 * @Description: 输出日志
	 * @param message
	 * @return
	 */
	public native int writeLog(String message);

	/**
	 * @Description: 输出日志
	 * 
	 * @param tag
	 * @param message
	 * @return
	 */
	public native int writeMsg(String tag, String message);

	/**
	 * @Description: 获得日志文件夹路径
	 * @return
	 */
	public native String getLogPath();

	/**
	 * @Description: 上传日志文件夹zip包
	 * @return
	 */
	public native int upLoadlog(String info);

	/**
	 * @Description:获取date指定日期的多条日志信息，以Json封装
	 * @param date
	 *            日期
	 * @return
	 */
	public native String getLog(String date);

	static {
		// A library name that is already loaded is skipped, so every wrapper class calls into the
		// same loaded copy.
		System.loadLibrary("nativejni");
	}

}
