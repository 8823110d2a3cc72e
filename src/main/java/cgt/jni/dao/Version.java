package cgt.jni.dao;

/**
 * @ClassName: Version
 * @Description: 版本管理器~!
 * 
 */
public class Version {

	/**
	 * setVersion takes dbver as an int, so a version written 0012 arrives in native code as 12.
	 */
	private static Version version_Native = null;

	private Version() {
	}

	public static Version GetInstance() {
		if (version_Native == null) {
			version_Native = new Version();
		}
		return version_Native;
	}

	/**
	 * @Description: 插入版本信息
	 * @return
	 */
	public native int setVersion(String name, String ver, String desc,
			String zipname, int dbver);

	/**
	 * @Description: 获取版本信息
	 * @param name
	 * @return
	 */
	public native String searchByName(String name);

	/**
	 * @Description: 获取多版本信息
	 * @return
	 */
	public native String getAllVersion();
	static {
		System.loadLibrary("nativejni");
	}
}
