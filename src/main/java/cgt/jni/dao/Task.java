package cgt.jni.dao;

/**
 * @ClassName: Task
 * @Description: 事件管理器
 * 
 */
public class Task {

	/**
	 * Holds the only instance. The constants below are static and can be used without it.
	 */
	private static Task taskMgr_Native = null;

	private Task() {
	}

	public static Task GetInstance() {
		if (taskMgr_Native == null) {
			taskMgr_Native = new Task();
		}
		return taskMgr_Native;
	}

	/**
	 * Codes for the iptime argument: LOCAL is 0 (本地) and NET is 1 (网络), as listed on the history
	 * methods.
	 */
	public static final int LOCAL = 0;
	public static final int NET = 1;

	/**
	 * @Description: 从出获得可用事件
	 * @param nowtime
	 * @param flag
	 * @return
	 */
	public native String getTask(String nowtime, int flag);

	/**
	 * @Description: 删除一个事件，参数为事件ID
	 * @param id
	 * @return
	 */
	public native int deleteTask(String id);


	/**
	 * @Description: 获取历史记录
	 * @param id
	 * @param iptime
	 *            0本地,1网络
	 * @return
	 */
	public native String getHistoryTask(String id, int iptime);

	/**
	 * @Description: 删除历史记录
	 * @param id
	 * @param iptime
	 *            0本地,1网络
	 * @return
	 */
	public native int deleteHistoryTask(String id, int iptime);

	/**
	 * @Description: 删除所有历史记录
	 * @param iptime
	 *            0本地,1网络
	 * @return
	 */
	public native int deleteAllHistoryTask(int iptime);

	/**
	 * @Description: 删除任务列表中所有任务
	 * 
	 * @return
	 */
	public native int deleteAllTask();

	/**
	 * @Description: 获取核查详细信息
	 * @param id
	 * @return
	 */
	public native String getCheckHistory(String id);

	/**
	 * @Description: 获取核查结果 详细信息
	 * @param id
	 * @return
	 */
	public native String getVerifyHistory(String id);

	/**
	 * @Description: 获取历史事件信息
	 * @param taskId
	 * @return
	 */
	public native String getEventHistory(String taskId);

	/**
	 * @Description: 获取发件箱信息
	 * @param time
	 *            0原始时间戳,1最晚核查时间戳,2最晚处置时间戳
	 * @return
	 */
	public native String getOutBoxTask(int time);

	public native String getTaskDetails(String taskID);

	/**
	 * iptime takes LOCAL or NET. state is a String, and page chooses one page of results.
	 */
	public native String getHistoryByTime(int iptime, String state, int page);

	static {
		System.loadLibrary("nativejni");
	}

}
