package com.torrorio.rmtj.bean;

/**
 * 表单的一项：标签、提交名、控件 id（或 -1、-2 表示不读控件）、值
 */
public class FormItem {
	private String label;
	private String name;
	private int type;
	private String value;
	private String remark;

	public FormItem(String label, String name, int type, String value, String remark) {
		this.label = label;
		this.name = name;
		this.type = type;
		this.value = value;
		this.remark = remark;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
