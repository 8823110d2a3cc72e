package cgt.jni.dao;

/**
 * @ClassName: SingnIn
 * 
 */
public class SingnIn {

	private static SingnIn singn_Native = null;

	private SingnIn() {
	}

	public static SingnIn GetInstance() {
		if (singn_Native == null) {
			singn_Native = new SingnIn();
		}
		return singn_Native;
	}

	/**
	 * @Description: 签到
	 * @param log_id
	 * @param time
	 * @param address
	 * @param isup
	 * @return
	 */
	public native int singnIn(String log_id, String time, String address,
			int isup);

	/**
	 * @Description: 获得所有签到
	 * @return
	 */
	public native String getAllRecord(String log_id);

	/**
	 * @Description: 获取一段时间内的签到纪录,参数为开始时间戳和结束时间戳
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public native String getRecordByTime(String log_id, String startTime);

	// 清楚用户登录数据
	public native int deleteAll(String log_id);

	/**
	 * type is an int, while id, path and tableName are Strings handed to native code.
	 */
	public native int pathUpLoad(String id, String path, String tableName,
			int type);

	/**
	 * Takes an int id, while the other methods take log_id as a String.
	 */
	public native int deleteRow(int id);
	static {
		System.loadLibrary("nativejni");
	}

}
