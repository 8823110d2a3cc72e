/*
 * Stand-in for the Sina Weibo SDK's WeiboException, written for this project from its callers;
 * not the real SDK.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
