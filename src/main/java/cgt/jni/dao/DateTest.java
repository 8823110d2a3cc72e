package cgt.jni.dao;

/**
 * @ClassName: DateTest
 * @Description: 获得当前时间
 * 
 */
public class DateTest {

	/**
	 * Named control_Native, but it holds the DateTest instance.
	 */
	private static DateTest control_Native = null;

	private DateTest() {
	}

	public static DateTest GetInstance() {
		if (control_Native == null) {
			control_Native = new DateTest();
		}
		return control_Native;
	}

	/**
	 * @Description: 获得当前日期
	 * @return
	 */
	public native String getDate();
	static {
		// Loads the library before getDate can be called.
		System.loadLibrary("nativejni");
	}

}
