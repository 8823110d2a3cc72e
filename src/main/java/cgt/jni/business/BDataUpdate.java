package cgt.jni.business;

/**
 * @ClassName: BDataUpdate
 * @Description: 数据更新
 * 
 */
public class BDataUpdate {
	/**
	 * ProgramUpdate and DataUpdate take dbver as an int, so a version written 0012 arrives as 12.
	 * Only CheckAllUpdate receives it as a String.
	 */
	private static BDataUpdate dataUpdate_Native = null;

	private BDataUpdate() {
	}

	public static BDataUpdate GetInstance() {
		if (dataUpdate_Native == null) {
			dataUpdate_Native = new BDataUpdate();
		}
		return dataUpdate_Native;
	}

	/**
	 * 发布的程序更新
	 * 
	 * @param dbver
	 *            数据库版本号 四位数 0000
	 * @param file_ver
	 *            文件版本信息格式
	 * @return
	 */
	public native String ProgramUpdate(int dbver, String file_ver);

	/**
	 * 基础数据更新
	 * 
	 * @param dbver
	 *            数据库版本号 四位数 0000
	 * @param file_ver
	 *            文件版本信息格式
	 * @return
	 */
	public native String DataUpdate(int dbver, String file_ver);

	/**
	 * 检查所有更新 全部检查，包括程序更新和数据更新
	 * 
	 * @param dbver
	 *            数据库版本号 四位数 0000
	 * @return
	 */
	public native int CheckAllUpdate(String dbver);

	static {
		// Runs once when the class is initialized. Natives are bound by package, class and method
		// name, so renaming any of them breaks linking.
		System.loadLibrary("nativejni");
	};

}
