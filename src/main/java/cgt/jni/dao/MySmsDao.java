package cgt.jni.dao;

/**
 * @ClassName: MySmsDao
 * @Description: 短信息Dao
 * 
 */
public class MySmsDao {

	private static MySmsDao mySmsDao = null;

	private MySmsDao() {
	}

	/**
	 * Returns the same instance on every call.
	 */
	public static MySmsDao GetInstance() {
		if (mySmsDao == null) {
			mySmsDao = new MySmsDao();
		}
		return mySmsDao;
	}

	/**
	 * @Description: 获取未读短信数量
	 */
	public native int getUnreadSmsCount();

	/**
	 * @Description: 获取未读短信
	 */
	public native String getAllUnreadSmsInfo();

	/**
	 * @Description: 获取已读短信
	 */
	public native String getAllReadSmsInfo();

	/**
	 * @Description:获取所有联系人 联系人是去掉重复的联系人
	 * @return
	 */
	public native String getAllNumber();

	/**
	 * @Description:通过联系人获取聊天记录
	 * @param add
	 *            联系人
	 */
	public native String getConInfoByNumber(String add);

	/**
	 * @Description: 通过ID获取聊天记录
	 * @param id
	 *            短信如Id
	 */
	public native String getConInfoById(int id);

	/**
	 * @Description:更新读取状态 已读
	 * @param id
	 *            短信如Id
	 */
	public native int updateSmsStatu(int id);

	/**
	 * @Description: 根据状态删除短信
	 * @param status
	 *            短信状态
	 */
	public native int deleteAllSmsByStatu(int status);

	/**
	 * @Description: 删除一条聊天记录 根据Id
	 * @param id
	 *            短信如Id
	 */
	public native int deleteSmsById(int id);

	/**
	 * id and status come from the caller. Ids passed later to getConInfoById, updateSmsStatu and
	 * deleteSmsById must match the id stored here.
	 */
	public native int insertSmsToDb(int id, int status, String address,
			String body);
	static {
		System.loadLibrary("nativejni");
	}

}
