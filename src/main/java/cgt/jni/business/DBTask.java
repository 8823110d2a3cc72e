/*
 * One shared instance, created on the first GetInstance call, over six native calls into
 * nativejni: taskSupervisor returns an int and the other five return strings.
 */
package cgt.jni.business;

/**
 * @ClassName: DBTask
 * 
 */
public class DBTask {

	private static DBTask dbTask_Native = null;

	private DBTask() {
	}

	public static DBTask GetInstance() {
		if (dbTask_Native == null) {
			dbTask_Native = new DBTask();
		}
		return dbTask_Native;
	}

	public native String getTaskList(String user_id, int page, int countprepage,
			int tasktype, int statetype);

	public native int taskSupervisor(String supumans, String uuid, String text);

	public native String getDepStat(String tll, int level);

	public native String getTaskStat(String dept_id, int date, int time);

	public native String getSuperMsg(String user_id, String uuid);

	public native String getProcess(String user_id, String uuid);
	static {
		System.loadLibrary("nativejni");
	}

}
