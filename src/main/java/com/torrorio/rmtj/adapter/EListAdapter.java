package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrorio.rmtj.R;

import java.util.ArrayList;

/**
 * 多选列表：组与其下各项都可勾选，勾选组即勾选其下各项
 */
public class EListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<Group> groups;

	public EListAdapter(Context context, ArrayList<Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	/** 已勾选各项的名称，以 "," 连接 */
	public String getName() {
		StringBuilder sb = new StringBuilder();
		for (Group group : groups) {
			for (Child child : group.getChildren()) {
				if (child.isChecked()) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(child.getName());
				}
			}
		}
		return sb.toString();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.group_layout, parent, false);
		final Group group = getGroup(groupPosition);
		((TextView) v.findViewById(R.id.tvGroup)).setText(group.getName());
		CheckBox box = (CheckBox) v.findViewById(R.id.chbGroup);
		box.setChecked(group.isChecked());
		box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				group.setChecked(((CheckBox) view).isChecked());
				notifyDataSetChanged();
			}
		});
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.child_layout, parent, false);
		final Child child = getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.tvChild)).setText(child.getName());
		CheckBox box = (CheckBox) v.findViewById(R.id.chbChild);
		box.setChecked(child.isChecked());
		box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				child.setChecked(((CheckBox) view).isChecked());
			}
		});
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
