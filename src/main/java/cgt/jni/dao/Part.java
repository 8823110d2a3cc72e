/*
 * One shared instance, created on the first GetInstance call, over four native calls into
 * nativejni: three return history as strings and deleteHistory returns an int.
 */
package cgt.jni.dao;

/**
 * @ClassName: partMgr
 * @Description: 部件空间管理器
 * 
 */
public class Part {

	private static Part partMgr_Native = null;

	private Part() {
	}

	public static Part GetInstance() {
		if (partMgr_Native == null) {
			partMgr_Native = new Part();
		};
		return partMgr_Native;
	}

	//获取所有历史数据
	public native String getHistory(int isCheck);

	

	public native String getAllHistory();

	public native String getHistoryByTime(int id);

	//删除记录
	public native int deleteHistory(String id);

	static {
		System.loadLibrary("nativejni");
	}

}
