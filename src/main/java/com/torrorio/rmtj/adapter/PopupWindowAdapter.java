package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrorio.rmtj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弹出菜单的各项，显示每项的 "mc"
 */
public class PopupWindowAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public PopupWindowAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.popup_window_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position).get("mc").toString());
		return convertView;
	}
}
