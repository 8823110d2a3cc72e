/*
 * Gives one shared instance, created on the first GetInstance call, through which checkAllUpdate
 * asks nativejni for an int; the library loads when the class initializes.
 */
package cgt.jni.business;

/**
 * @ClassName: BVersion
 * @Description:更新
 * 
 */
public class BVersion {

	private static BVersion bversion_Native = null;

	private BVersion() {
	}

	public static BVersion GetInstance() {
		if (bversion_Native == null) {
			bversion_Native = new BVersion();
		}
		return bversion_Native;
	}

	static {
		System.loadLibrary("nativejni");
	}

	/**
	 * @Description: 检查更新
	 * @return
	 */
	public native int checkAllUpdate();

}
