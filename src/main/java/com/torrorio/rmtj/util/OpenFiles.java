package com.torrorio.rmtj.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开文件的 Intent
 */
public class OpenFiles {

	public static Intent getWordFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/msword");
		return intent;
	}

	public static void openFile(Context context, String path) {
		FileUtil.openFile(new File(path), context);
	}
}
