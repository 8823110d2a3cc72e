package cgt.jni.business;

/**
 * @ClassName: SocketMgr
 * @Description: socket 连接管理器
 * 
 */
public class SocketMgr {

	private static SocketMgr socket_Native = null;

	private SocketMgr() {
	}

	/**
	 * Returns the same instance on every call.
	 */
	public static SocketMgr GetInstance() {
		if (socket_Native == null) {
			socket_Native = new SocketMgr();
		}
		return socket_Native;
	}

	// 建立链接
	public native int Connect(String ip, int port);

	/**
	 * sendBeatPack returns void, so its outcome can only be seen through getState.
	 */
	public native int getState();

	// 心跳检测
	public native void sendBeatPack();

	// 关闭连接
	public native int Close();

	/**
	 * @Description: 发送消息给后台
	 * @param msg
	 * @return
	 */
	public native int Send(String msg);

	static {
		System.loadLibrary("nativejni");
	}

}
