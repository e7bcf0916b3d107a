package com.torrorio.rmtj.activity.pselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.pselect.preview.MultiImgSelectActivity;
import com.torrorio.rmtj.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从设备上选图片：网格显示，点一张进入全屏预览并在那里勾选（预览经 sHandler 告知每次勾选），
 * 点"完成"返回所选路径（EXTRA_RESULT）。额外参数 maxsum 为最多可选张数
 */
public class ImageSelectorActivity extends Activity {

	public static Handler sHandler;

	private final List<Image> images = new ArrayList<Image>();
	private final ArrayList<String> selects = new ArrayList<String>();
	private final ImageLoader imageLoader = new ImageLoader();
	private int maxsum;
	private TextView title_right;
	private BaseAdapter adapter;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageselector_activity);
		maxsum = getIntent().getIntExtra("maxsum", 9);
		for (String path : FileUtil.getSpecificTypeOfFile(this, new String[] { ".jpg", ".jpeg", ".png" })) {
			images.add(new Image(path));
		}
		((TextView) findViewById(R.id.title_text)).setText("选择图片");
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selects.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra(MultiImgSelectActivity.EXTRA_RESULT, selects);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ImageSelectorActivity.this, R.layout.imageselector_item_image, null);
				}
				String path = images.get(position).path;
				imageLoader.displayImage(path, (ImageView) convertView.findViewById(R.id.photo_image));
				((ImageView) convertView.findViewById(R.id.photo_check)).setImageResource(selects.contains(path)
						? R.drawable.imageselector_select_checked : R.drawable.imageselector_select_uncheck);
				return convertView;
			}
		};
		GridView grid = (GridView) findViewById(R.id.image_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageSelectorActivity.this, MultiImgSelectActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("maxsum", maxsum);
				intent.putStringArrayListExtra("selects", new ArrayList<String>(selects));
				intent.putExtra("imagegon", new Gson().toJson(images));
				startActivityForResult(intent, 1001);
			}
		});
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					toggle((String) msg.obj);
				}
			}
		};
		showCount();
	}

	/** 预览中的一次勾选：已选则取消，未选且未到上限则选中（与预览的上限规则一致） */
	private void toggle(String path) {
		if (selects.contains(path)) {
			selects.remove(path);
		} else if (selects.size() < maxsum) {
			selects.add(path);
		}
		showCount();
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		title_right.setText(getString(R.string.finish) + "(" + selects.size() + "/" + maxsum + ")");
	}

	/** 预览返回 1001：sx 为 "2" 时返回所选，为 "1" 时刷新网格 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == 1001 && data != null) {
			if ("2".equals(data.getBundleExtra("bd").getString("sx"))) {
				title_right.performClick();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
