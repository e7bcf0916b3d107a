/*
 * A ProgressDialog subclass that adds nothing beyond the platform constructor.
 */
package com.torrorio.rmtj.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 上传进度对话框
 */
public class MyProgressDialog extends ProgressDialog {
	public MyProgressDialog(Context context) {
		super(context);
	}
}
