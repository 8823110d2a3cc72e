package cgt.jni.dao;

/**
 * @ClassName: Control
 * @Description: 控件关联类
 * 
 */
public class Control {

	private static Control control_Native = null;

	private Control() {
	}

	/**
	 * caseNo must be one of the codes 1 to 5 listed on getControl.
	 */
	public static Control GetInstance() {
		if (control_Native == null) {
			control_Native = new Control();
		}
		return control_Native;
	}

	/**
	 * @Description: 控件关联
	 * @param caseNo
	 *            1为上报事件，2为核查上报，3为核查信息，4为核查结果上报，5为查看详情
	 * @return
	 */
	public native String getControl(int caseNo);

	static {
		System.loadLibrary("nativejni");
	}

}
