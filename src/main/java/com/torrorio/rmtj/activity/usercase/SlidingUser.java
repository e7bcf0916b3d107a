package com.torrorio.rmtj.activity.usercase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.HttpDown;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看案件材料：no 为 "0" 时看全部。每份一行，文字显示其内容，图片点开后全屏查看
 */
public class SlidingUser extends Activity implements AdapterView.OnItemClickListener {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private BaseAdapter adapter;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_show_file);
		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		((TextView) findViewById(R.id.common_title_text)).setText(intent.getStringExtra("subtitle"));
		findViewById(R.id.nor_btn_tohome).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(SlidingUser.this, R.layout.pic_show_listview_item, null);
				}
				Map<String, Object> row = list.get(position);
				Object text = row.get("nr") != null ? row.get("nr") : row.get("filename");
				((TextView) convertView.findViewById(R.id.box_item_title)).setText(String.valueOf(row.get("name")));
				((TextView) convertView.findViewById(R.id.box_item_text)).setText(String.valueOf(text));
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.pic_layout_show_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Map<String, String> map = new HashMap<String, String>();
		map.put("number", number);
		map.put("no", intent.getStringExtra("no"));
		map.put("workmemo", intent.getStringExtra("workmemo"));
		new CaseManager(this).findCasezp(new FindRequestCallBack(), map);
	}

	/** 图片下载到本案件的材料目录后全屏打开 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object filename = list.get(position).get("filename");
		if (filename == null) {
			return;
		}
		String dir = FileUtil.getSaveFilePath(this, "ajcl" + File.separator + number);
		String url = Consts.URL + "file/showimg.shtml?filename=" + filename + "&sessionId=" + Consts.SESSIONID;
		if (HttpDown.downMeeting_sign(url, filename.toString(), dir)) {
			Intent intent = new Intent(this, PicViewActivity.class);
			intent.putExtra("image", dir + File.separator + filename);
			startActivity(intent);
		} else {
			Toast.makeText(this, "未发现文件!", Toast.LENGTH_SHORT).show();
		}
	}

	private class FindRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Map<String, Object> map = new Gson().fromJson(responseInfo.result,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("list");
			if (rows != null) {
				list = rows;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(SlidingUser.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
