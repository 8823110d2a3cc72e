package cgt.jni.business;

/**
 * @ClassName: BTask 任务管理器
 */
public class BTask {

	/**
	 * addEventVals is static and can be called without this instance. The other natives need
	 * GetInstance.
	 */
	private static BTask task_Native = null;
	static {
		// Several classes load this same library. Later loads of a name that is already loaded are
		// ignored.
		System.loadLibrary("nativejni");
	}

	/**
	 * Private, so GetInstance is the only way to get an instance.
	 */
	private BTask() {
	}

	public static BTask GetInstance() {
		if (task_Native == null) {
			task_Native = new BTask();
		}
		return task_Native;
	}

	// 取得可以新建的事件类型
	public native String getTaskID(String params);

	// 获得多媒体 录音 照片 视频
	public native int getMedia(String type);

	// 提交事件
	public native int sendOutBoxTask(String json, int type);

	/**
	 * @Description: 提交核查结果
	 * @param taskid
	 *            事件id
	 * @param depid
	 *            部门ID
	 * @param userid
	 *            用户ID
	 * @param resulttype
	 *            核查结果类型 0属实 1不属实 2到晚了
	 * @param issolve
	 *            是否已解决 0未解决 1已解决
	 * @param r
	 *            措施
	 * @param paths
	 *            办案照片列表
	 * @return
	 */
	public native int taskCheckReport(int resulttype, String params);

	/**
	 * @param taskid
	 *            事件id
	 * @param depid
	 *            部门ID
	 * @param userid
	 *            用户ID
	 * @param resulttype
	 *            核查结果 结果类型 0属实 1不属实 2核查到晚了
	 * @param recheck
	 *            是否复查 0否 1是
	 * @param problem
	 *            发现的问题
	 * @param r
	 *            处理措施
	 * @param re
	 *            整改措施
	 * @param paths
	 *            办案照片列表
	 */
	public native int taskVerifyReport(int resulttype, String params);

	// 提交上报事件
	public native int CaseUp(int type, String result);

	/***
	 * 获取当前登陆的农历初始化
	 * 
	 * @param type
	 * @return
	 */
	public static native int addEventVals(String type);

}
