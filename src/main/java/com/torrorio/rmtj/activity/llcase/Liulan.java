/*
 * Shows a title and an HTML body passed in by the starting activity, such as CaseUserXxList, in a
 * WebView.
 */
package com.torrorio.rmtj.activity.llcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torrorio.rmtj.R;

public class Liulan extends Activity {
	private Button btn_tohome;
	private WebView webView;
	private TextView common_title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_ll_liulan);
		webView = (WebView)findViewById(R.id.webview);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		String subtitle = intent.getStringExtra("subtitle");//获取上次界面传递过来的标题信息
		common_title_text.setText(subtitle);
		String nr = intent.getStringExtra("nr");//获取信息内容
		// The nr extra is rendered as HTML text rather than fetched as a URL, and the null
		// encoding means the data is not treated as base64.
		webView.loadData(nr,"text/html; charset=UTF-8", null);
	}
}
