/*
 * Checks e-mail and password text against fixed patterns; null text throws.
 */
package com.torrerio.android.commons;

import java.util.regex.Pattern;

public class Validates {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * A password needs at least one digit and one ASCII letter and may contain nothing else:
	 * "abc123" passes, "abcdef" fails.
	 */
	private static final Pattern PASSWORD = Pattern
			.compile("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]+$");

	public static boolean isEmail(String text) {
		return EMAIL.matcher(text).matches();
	}

	/** 数字字母混合（长度由调用方检查） */
	public static boolean isPassword(String text) {
		return PASSWORD.matcher(text).matches();
	}
}
