package com.torrorio.rmtj.util;

public class StringUtils {
	/** 非 null 且非空 */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}
}
