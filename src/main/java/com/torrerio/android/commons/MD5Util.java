/*
 * Turns text into its MD5 digest, written as hexadecimal.
 */
package com.torrerio.android.commons;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	/**
	 * UTF-8文本的MD5，32位小写十六进制；空文本得空串
	 */
	public static String toMD5(String text) {
		// A null text passes this check and then fails with a NullPointerException at getBytes.
		if ("".equals(text)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the byte unsigned, so each byte prints as two digits; for
				// example, -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
