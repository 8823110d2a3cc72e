package cgt.jni.dao;

/**
 * @ClassName: ExpandableDao
 * @Description: 树形控件菜单
 * 
 */
public class ExpandableDao {

	/**
	 * @return
	 * @Description:获得所有数据类型
	 */
	native public static String findAllNative();
	static {
		// findAllNative is static, so calls need no instance. This block runs before the first
		// call.
		System.loadLibrary("nativejni");
	}

}
