/*
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener, written for this project from its callers;
 * not the real SDK.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: "access_token" and "expires_in" (seconds) */
	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
