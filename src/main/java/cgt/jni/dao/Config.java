package cgt.jni.dao;

/**
 * @ClassName: Config
 * @Description: 配置表操作类
 * 
 */
public class Config {
	/**
	 * Holds the only instance. The class keeps no state of its own, so every configuration read
	 * and write goes through the library.
	 */
	private static Config config_Native = null;

	private Config() {
	}

	public static Config GetInstance() {
		if (config_Native == null) {
			config_Native = new Config();
		}
		return config_Native;
	}

	/**
	 * @Description: 获得配置项
	 * @param key
	 *            key
	 * @return
	 */
	public native String getConfigration(String key);

	/**
	 * @Description: 获取配置项
	 * @param key
	 * @return
	 */
	public native String getValueConfigration(String key);

	/**
	 * @Description: 推送插入时，添加固定配置
	 * @return
	 */
	public native int addConfigration(String key, String value, String remark);

	/**
	 * @Description:通过Key设置value
	 * @param key
	 * @param value
	 * @return
	 */
	public native int setConfigration(String key, String value);

	static {
		System.loadLibrary("nativejni");
	}
}
