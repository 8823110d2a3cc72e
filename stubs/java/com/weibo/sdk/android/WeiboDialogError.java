/*
 * Stand-in for the Sina Weibo SDK's WeiboDialogError, written for this project from its callers;
 * not the real SDK.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	private static final long serialVersionUID = 1L;
}
