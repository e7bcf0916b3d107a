/*
 * Holds string helpers: an emptiness test and a numeric comparison of dot-separated version
 * strings.
 */
package com.torrorio.rmtj.util;

public class StringUtils {
	/** 非 null 且非空 */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}

	/** 按点分的各段数字比较版本号："1.10" 高于 "1.9"，缺的段按 0 算 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The result is the difference of the first unequal segments, so "1.10" against "1.9"
			// gives 10 - 9 = 1. Integer.parseInt throws on any non-numeric segment.
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
