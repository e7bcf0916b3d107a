package com.torrorio.rmtj.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的一组（EListAdapter 使用）
 */
public class Group {
	private String id;
	private String name;
	private boolean checked;
	private List<Child> children = new ArrayList<Child>();

	public Group(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void addChildrenItem(Child child) {
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public List<Child> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	/** 勾选一组时，其下各项随之勾选或取消 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (Child child : children) {
			child.setChecked(checked);
		}
	}
}
