/*
 * Reports whether external storage is mounted for both reading and writing.
 */
package com.torrerio.android.commons;

import android.os.Environment;

public class SdcardUtils {
	/** SD卡是否已挂载 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
