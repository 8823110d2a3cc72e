/*
 * Stand-in for the Tencent Weibo SDK's QHttpClient, written for this project from its callers;
 * not the real SDK. The stand-in opens no connection, so there is nothing to shut.
 */
package com.tencent.weibo.utils;

public class QHttpClient {

	public void shutdownConnection() {
	}
}
