/*
 * Reads and writes string values by key through nativejni and builds absolute paths by joining
 * FileOperate's root path with a stored value; GetInstance creates one instance on its first call
 * and returns it afterwards.
 */
package cgt.jni.business;

import com.torrerio.jni.file_mgr.FileOperate;

/**
 * @ClassName: BXmlMgr
 * 
 */
public class BXmlMgr {
	private static BXmlMgr xmlMgr_Native = null;

	private BXmlMgr() {
	}

	public static BXmlMgr GetInstance() {
		if (xmlMgr_Native == null) {
			xmlMgr_Native = new BXmlMgr();
		}
		return xmlMgr_Native;
	}

	public native String getValue(String key);

	public native int setValue(String key, String value);

	static {
		System.loadLibrary("nativejni");
	}

	/**
	 * @Description:获得绝对路劲
	 * @param key
	 * @return
	 */
	public String getAbsolutePath(String key) {
		// The two strings are joined as they are, with no separator added, so the stored value
		// must be written to follow the root path directly.
		return FileOperate.getRootPath()
				+ getValue(key);
	}

	/**
	 * @Description:获得config配置项key的形式
	 * @param configPath
	 * @param key
	 * @return
	 */
	public String getConfigNodeFormer(String configPath, String key) {
		return "";
	}

	/**
	 * @Description:获取Config的value
	 * @param key
	 * @param configPath
	 * @return
	 */
	public native String getConfigNodeFormerNative(String key, String configPath);

}
