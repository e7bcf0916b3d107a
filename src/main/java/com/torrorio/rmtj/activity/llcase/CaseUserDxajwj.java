/*
 * Collects local documents picked through FileListDocActivity into the path list, shows each as a
 * row that can be opened or removed, and uploads them all through CaseManager.setdxaj. The path
 * list is the shared state: onActivityResult adds to it, each row's delete handler removes from
 * it, and the confirm button sends it as an array. Upload progress drives a horizontal dialog. A
 * successful reply returns result 1003 with sx 1 to the caller before the screen closes.
 */
package com.torrorio.rmtj.activity.llcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description：根据文件添加典型案例
 */
public class CaseUserDxajwj extends Activity implements OnClickListener {
	private TextView common_title_text;
	private TextView mail_file;
	private LinearLayout llContainer;
	private MyProgressDialog progressDialog;
	private Button btn_tohome;// 返回按钮
	private Button queding_btn;
	private Button quxiao_btn;
	private CaseManager caseManager;
	private String subtitle;

	/**
	 * Picked file paths in selection order, with no duplicates or nulls. DealPopWindowView builds
	 * the rows from this list.
	 */
	private List<String> path = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseuserdxajwj);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		mail_file = (TextView) findViewById(R.id.mail_file);
		mail_file.setOnClickListener(this);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		queding_btn.setVisibility(View.VISIBLE);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		quxiao_btn.setVisibility(View.VISIBLE);
		llContainer = (LinearLayout) findViewById(R.id.llContainer);

		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		caseManager = new CaseManager(this);
		subtitle = getIntent().getStringExtra("subtitle");
		common_title_text.setText(subtitle);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setTitle("正在保存中请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_queding) {
			// Uploading needs at least one picked file.
			if (this.path == null || this.path.size() <= 0) {
				Toast.makeText(CaseUserDxajwj.this, "请选择文件！", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.show();
			// 保存数据
			Map<String, String> map = new HashMap<String, String>();
			caseManager.setdxaj(new PicRequestCallBack(), map, path.toArray(new String[path.size()]));

		} else if (v.getId() == R.id.mail_quxiao) {
			CaseUserDxajwj.this.finish();

		} else if (v.getId() == R.id.nor_btn_tohome) {
			CaseUserDxajwj.this.finish();

		} else if (v.getId() == R.id.mail_file) {
			Intent intent = new Intent(CaseUserDxajwj.this, FileListDocActivity.class);
			// onActivityResult checks only for result code 5, which carries the picked file in the
			// path extra.
			startActivityForResult(intent, 5);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5) {
			String pathStr = data.getStringExtra("path");
			boolean checkpath = path.contains(pathStr);
			// A path that is null or already listed is ignored, so picking the same file twice
			// still gives one row.
			if (checkpath == false && pathStr != null) {
				path.add(pathStr);
				DealPopWindowView();
			}
		}
	}

	/**
	 * Rebuilds every row from path on each call instead of adding just the new one. Each row gets
	 * a sequential view id, opens its file when the name is tapped, and on delete removes both its
	 * view and its entry. path.remove matches by equals, which finds the single copy because
	 * duplicates are never added.
	 */
	private void DealPopWindowView() {

		llContainer.removeAllViews();
		if (path == null || path.size() == 0) {
			return;
		}
		int k = 0;
		for (final String str : path) {
			if (str == null)
				continue;
			final View view = View.inflate(CaseUserDxajwj.this, R.layout.mail_file_list_item, null);
			view.setId(k);
			k++;

			TextView mail_file_name = (TextView) view.findViewById(R.id.mail_file_name);
			TextView mail_file_del = (TextView) view.findViewById(R.id.mail_file_del);

			File file = new File(str);
			mail_file_name.setText(file.getName());
			mail_file_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vb) {
					FileUtil.openFile(new File(str), CaseUserDxajwj.this);
				}
			});

			mail_file_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vb) {
					llContainer.removeView(view);
					path.remove(str);
				}
			});
			llContainer.addView(view);
		}
	}

	public static final int REQUEST_CODE = 1001;

	/**
	 * Returns result code 1003 with sx in a bd bundle, then closes the screen.
	 * CaseUserDxajList.onActivityResult checks that bundle before refreshing.
	 */
	public void backdata(int sx) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("sx", sx + "");
		intent.putExtra("bd", bd);
		CaseUserDxajwj.this.setResult(1003, intent);
		finish();
	}

	private class PicRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// Percent of bytes sent: for example, 512 of 2048 gives 25. The float division
				// keeps the fraction until the int cast truncates it.
				progressDialog.setProgress((int) ((float) current / total * 100));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String jsonResults = responseInfo.result;
			// A bare integer reply above zero means the upload succeeded. On any other value or
			// text the dialog closes and the selection is kept for another try.
			int results;
			try {
				results = Integer.parseInt(jsonResults);
			} catch (NumberFormatException e) {
				results = 0;
			}

			if (results > 0) {
				Toast.makeText(CaseUserDxajwj.this, "上传成功", Toast.LENGTH_LONG).show();
				backdata(1);
			} else {
				Toast.makeText(CaseUserDxajwj.this, "上传失败", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A transport failure only closes the dialog, with no message, and keeps the picked
			// files for another try.
			progressDialog.dismiss();
		}
	}

}
