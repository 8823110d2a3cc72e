package cgt.jni.dao;

/**
 * @ClassName: ThemeDao
 * @Description: 皮肤Dao
 * 
 */
public class ThemeDao {
	private static ThemeDao themeDao = null;

	private ThemeDao() {
	}

	/**
	 * Returns the same instance on every call; the class keeps no other state.
	 */
	public static ThemeDao GetInstance() {
		if (themeDao == null) {
			themeDao = new ThemeDao();
		}
		return themeDao;
	}

	/**
	 * @Description: 插入包名称
	 * @param pkName
	 * @param version
	 * @return
	 */
	public native int insertPackageInfo(String pkName, String version);


	/**
	 * Removes by pkName alone, while insertPackageInfo also takes a version.
	 */
	public native int deletePackageInfo(String pkName);

	/**
	 * @Description:获取所有包信息
	 * @return
	 */
	public native String getAllPackageInfo();

	/**
	 * @Description: 通过包名获取包信息
	 * @param pkName
	 * @return
	 */
	public native String getPackageByName(String pkName);
	static {
		System.loadLibrary("nativejni");
	}
}
