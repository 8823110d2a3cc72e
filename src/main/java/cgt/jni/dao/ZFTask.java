package cgt.jni.dao;

public class ZFTask {

	private static ZFTask enforc_Native = null;

	private ZFTask() {
	}

	public static ZFTask GetInstance() {
		if (enforc_Native == null) {
			enforc_Native = new ZFTask();
		}
		return enforc_Native;
	}


	// 获取所有历史数据
	public native String getAllHistory(String userid);

	/**
	 * 根据事件ID获得历史纪录
	 * 
	 * @param taskID
	 *            事件ID
	 * @return 事件详细信息
	 */
	public native String getHistoryByTaskID(String taskID);

	/**
	 * 根据状态获得执法事件
	 * 
	 * @param status
	 *            事件状态
	 * @return
	 */
	public native String getHistoryByState(int status);
	
	/**
	 * Removes one entry by ipTaskID. deleteAllHistoryTask returns how many entries it removed.
	 */
	public native int deleteHistoryTask(String ipTaskID);

	/**
	 * @return 返回删除的条数
	 * @Description: 删除所有历史记录
	 */
	public native int deleteAllHistoryTask();
	
	/**
	 * Takes the start time and then the end time, both as Strings.
	 */
	public native String getHistoryByTime(String startTime,String endTime);
	
	static {
		System.loadLibrary("nativejni");
	}

}
