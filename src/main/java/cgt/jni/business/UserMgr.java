/*
 * Gives one lazily created shared instance whose two native methods, login and changPassWord,
 * return int results from nativejni, loaded at class initialization.
 */
package cgt.jni.business;

/**
 * @ClassName: UserMgr
 * @Description: 账户管理器
 * 
 */
public class UserMgr {

	private static UserMgr account_Native = null;

	private UserMgr() {
	}

	public static UserMgr GetInstance() {
		if (account_Native == null) {
			account_Native = new UserMgr();
		}
		return account_Native;
	}

	// 登陆
	public native int login(String name, String pwd);

	// 修改密码
	public native int changPassWord(String uid, String oldPwd, String newPwd);

	static {
		System.loadLibrary("nativejni");
	}

}
