/*
 * One shared instance, created on the first GetInstance call, over three native calls into
 * nativejni: lowsUpdate returns an int and the other two return strings.
 */
package cgt.jni.business;

/**
 * @ClassName: BZFTask
 * @Description: 重复参保
 * 
 */
public class BZFTask {

	private static BZFTask bzfTask_Native = null;

	private BZFTask() {
	}

	public static BZFTask GetInstance() {
		if (bzfTask_Native == null) {
			bzfTask_Native = new BZFTask();
		}
		return bzfTask_Native;
	}

	public native int lowsUpdate(String param);

	public native String getMdwfHistory(String type, String state);

	public native String getMDDetail(String type, String key);
	static {
		System.loadLibrary("nativejni");
	}

}
