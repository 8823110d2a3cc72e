/*
 * Declares native calls from nativejni that send a message and return a reply, and that send a
 * heartbeat.
 */
package com.torrerio.jni.net;

public class SocketSupportJni {
	static {
		System.loadLibrary("nativejni");// ---->> 加载
	}

	public static final String TIME_OUT_ERROR = "-1";

	/*** 发送消息并返回消息 */
	public static native String sendMsgNative(String msg);

	/** 发送心跳包 */
	public static native void sendBeatPack();

}
