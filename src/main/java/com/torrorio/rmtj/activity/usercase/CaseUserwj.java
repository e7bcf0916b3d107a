package com.torrorio.rmtj.activity.usercase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.pselect.ImageSelectorActivity;
import com.torrorio.rmtj.activity.pselect.preview.MultiImgSelectActivity;
import com.torrorio.rmtj.manager.CaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传案件图片材料：选图、列出、确定后上传为该案件的材料 name
 */
public class CaseUserwj extends Activity implements View.OnClickListener {
	private TextView list_name;
	private ArrayList<String> paths = new ArrayList<String>();
	private CaseManager caseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseuserwj);
		((TextView) findViewById(R.id.common_title_text)).setText(getIntent().getStringExtra("name"));
		list_name = (TextView) findViewById(R.id.list_name);
		findViewById(R.id.mail_image).setOnClickListener(this);
		findViewById(R.id.nor_btn_tohome).setOnClickListener(this);
		View quxiao_btn = findViewById(R.id.mail_quxiao);
		View queding_btn = findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		caseManager = new CaseManager(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_image) {
			Intent intent = new Intent(this, ImageSelectorActivity.class);
			intent.putExtra("maxsum", 9);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.mail_queding) {
			if (paths.size() == 0) {
				Toast.makeText(this, "请选择图片！", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("number", getIntent().getStringExtra("number"));
			map.put("flag", getIntent().getStringExtra("flag"));
			map.put("name", getIntent().getStringExtra("name"));
			caseManager.Savepic(new PicRequestCallBack(), map, paths.toArray(new String[paths.size()]));
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			paths = data.getStringArrayListExtra(MultiImgSelectActivity.EXTRA_RESULT);
			StringBuilder names = new StringBuilder();
			for (String path : paths) {
				names.append(new File(path).getName()).append("\n");
			}
			list_name.setText(names.toString().trim());
		}
	}

	private class PicRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (Integer.parseInt(responseInfo.result) > 0) {
				Toast.makeText(CaseUserwj.this, "上传成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("sx", "1");
				intent.putExtra("bd", bd);
				setResult(1003, intent);
				finish();
			} else {
				Toast.makeText(CaseUserwj.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserwj.this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}
