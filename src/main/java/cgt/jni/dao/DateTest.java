/*
 * Holds one lazily created instance whose only method, getDate, asks nativejni for a date string;
 * the library loads at class initialization.
 */
package cgt.jni.dao;

/**
 * @ClassName: DateTest
 * @Description: 获得当前时间
 * 
 */
public class DateTest {

	private static DateTest instance = null;

	private DateTest() {
	}

	public static DateTest GetInstance() {
		if (instance == null) {
			instance = new DateTest();
		}
		return instance;
	}

	/**
	 * @Description: 获得当前日期
	 * @return
	 */
	public native String getDate();
	static {
		System.loadLibrary("nativejni");
	}

}
