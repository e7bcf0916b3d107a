/*
 * Stores and reads strings in one private SharedPreferences file named by NAME. putString writes
 * synchronously with commit, and getString returns an empty string for a key never stored.
 */
package com.torrorio.rmtj.util;

import android.content.Context;

/**
 * 简单的键值保存
 */
public class SharedUtil {
	private static final String NAME = "rmtj";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
