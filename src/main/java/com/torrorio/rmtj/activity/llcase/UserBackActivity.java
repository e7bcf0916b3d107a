/*
 * Sends the text typed in the feedback box to the server through CaseManager.setyjjy and closes
 * the screen when the reply reports success. The submit button builds a map with the text under nr
 * and shows a progress dialog; ApplyRequestCallBack hides the dialog and reads the reply as an
 * integer, where a value above 0 means the submission was saved.
 */
package com.torrorio.rmtj.activity.llcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.manager.CaseManager;

import java.util.HashMap;
import java.util.Map;

public class UserBackActivity extends Activity {

	private EditText nr;
	private Button tj;
	private TextView common_title_text;
	private CaseManager caseManager;
	private ProgressDialog dialog;
	private Button btn_tohome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_back);
		
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		Intent intent = getIntent();
		String subtitle = intent.getStringExtra("subtitle");// 获取上次界面传递过来的标题信息
		common_title_text.setText(subtitle);

		nr = (EditText) findViewById(R.id.feedback_content);
		tj = (Button) findViewById(R.id.feedback_submit);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		// 首页，返回主界面
		btn_tohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		caseManager = new CaseManager(this);
		tj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// The text is sent as typed, including an empty string.
				map.put("nr", nr.getText().toString());
				caseManager.setyjjy(new ApplyRequestCallBack(), map);
				dialog.show();
			}
		});

		// Created after the listener is set but before any click can run, so dialog.show() in the
		// listener always has a dialog.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
	}

	public class ApplyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
		}

		// 返回值大于0表示提交成功
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The reply body is read as a plain integer string; for example 1 counts as success
			// and 0 as failure.
			int results = Integer.parseInt(responseInfo.result);
			dialog.dismiss();
			if (results > 0) {
				Toast.makeText(UserBackActivity.this, "提交成功!",
						Toast.LENGTH_SHORT).show();
				backdata();
			} else {
				Toast.makeText(UserBackActivity.this, "提交失败~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called only after a successful submit, and finishing returns to the previous screen.
	 */
	public void backdata() {
		this.finish();
	}
}
