package com.torrorio.rmtj.adapter;

/**
 * 组下可勾选的一项（EListAdapter 使用）
 */
public class Child {
	private String id;
	private String name;
	private String value;
	private boolean checked;

	public Child(String id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
