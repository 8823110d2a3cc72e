/*
 * One shared instance, created on the first GetInstance call, over ten native calls into
 * nativejni. The four delete calls return ints, and the six reads return strings, keyed by a piID
 * string, a start and end time, a state or a time string.
 */
package cgt.jni.dao;

/**
 * @ClassName: kpTaskMgr
 * @Description: 人口核查管理器
 * 
 */
public class KPTask {
	private static KPTask kpTaskMgr_Native = null;

	private KPTask() {
	}

	public static KPTask GetInstance() {
		if (kpTaskMgr_Native == null) {
			kpTaskMgr_Native = new KPTask();
		}
		return kpTaskMgr_Native;
	}

	// 从出获得可用事件
	public native String getTask(String piID, int isRemark);

	// 删除事件
	public native int deleteTask(String piID);

	// 删除历史事件
	public native int deleteHistoryTask(String piID);

	/**
	 * Unlike deleteHistoryTask, this takes no piID and returns the native int result.
	 */
	public native int deleteAllHistoryTask();

	/**
	 * Unlike deleteTask, this takes no piID and returns the native int result.
	 */
	public native int deleteAllTask();

	public native String geHistoryTask(String piID);

	/**
	 * @param startTime
	 * @param endTime
	 * @return
	 * @Description: 查看某一段时间范围内的任务
	 */
	public native String getHistoryByTime(String startTime, String endTime);

	/**
	 * @param state
	 * @return
	 * @Description: 根据状态查询处置记录
	 */
	public native String getHistoryByState(int state);

	public native String getTaskDetails(String piID);

	public native String getAllHistory(String time);
	
	

	static {
		System.loadLibrary("nativejni");
	}

}
