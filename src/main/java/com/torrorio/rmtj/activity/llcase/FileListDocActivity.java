/*
 * Lists files found by FileUtil with a .docx or .doc extension and returns the one the user taps
 * to the activity that started it. onCreate gathers the paths once into infos, which the Adapter
 * shows by file name; onItemClick sends the chosen full path back under the path extra and closes
 * the screen.
 */
package com.torrorio.rmtj.activity.llcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.util.FileUtil;

import java.util.List;

//doc文件获取
public class FileListDocActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView file_phone_list;
	private Adapter adapter;
	/**
	 * Full path strings, loaded once in onCreate and read by both the adapter and the click
	 * handler.
	 */
	private List<String> infos = null;
	private Button btn_tohome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_phone_list);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setText("选择文件");

		file_phone_list = (ListView) findViewById(R.id.file_phone_list);
		file_phone_list.setOnItemClickListener(this);
		
		infos = FileUtil.getSpecificTypeOfFile(this,new String[] { ".docx", ".doc" });
		adapter = new Adapter();
		file_phone_list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String file = infos.get(position);
		Intent intent = new Intent();
		intent.putExtra("path", file);
		// The caller gets the full path from the path extra, and the result code is 5 rather than
		// RESULT_OK.
		this.setResult(5, intent);
		this.finish();
	}

	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and then reused through the Holder kept in the view's tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(FileListDocActivity.this)
						.inflate(R.layout.file_phone_list_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.file_item_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.file_item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String file = infos.get(position);

			// Only the part after the last slash is shown, so a path ending in /docs/report.docx
			// shows report.docx; a path with no slash shows whole, because lastIndexOf gives -1
			// and the start becomes 0.
			file = file.substring(file.lastIndexOf("/") + 1, file.length());

			holder.name.setText(file);
			return convertView;
		}

		public class Holder {
			public ImageView icon;
			public TextView name;
		}
	}
}
