package com.torrorio.rmtj.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具：保存目录、删除、打开与查找
 */
public class FileUtil {

	/** 应用文件目录下的 sub 目录，不存在时建立 */
	public static String getSaveFilePath(Context context, String sub) {
		File dir = new File(context.getFilesDir(), sub);
		dir.mkdirs();
		return dir.getPath();
	}

	/** 删除文件或整个目录 */
	public static void deleteFileAll(Context context, File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileAll(context, child);
			}
		}
		file.delete();
	}

	/** 用能处理该类型的应用打开文件；没有这样的应用时抛出 ActivityNotFoundException */
	public static void openFile(File file, Context context) {
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/** 外部存储中文件名以 endings 之一结尾的文件路径 */
	public static List<String> getSpecificTypeOfFile(Context context, String[] endings) {
		List<String> paths = new ArrayList<String>();
		collect(Environment.getExternalStorageDirectory(), endings, paths);
		return paths;
	}

	private static void collect(File dir, String[] endings, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, endings, paths);
			} else {
				for (String ending : endings) {
					if (f.getName().toLowerCase().endsWith(ending)) {
						paths.add(f.getPath());
						break;
					}
				}
			}
		}
	}
}
