/*
 * Stand-in for the Sina Weibo SDK's RequestListener, written for this project from its callers;
 * not the real SDK.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Gets the reply of an API call, on a worker thread.
 */
public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
