/*
 * Plain data holder for one tree node. id, pid, name, realId and leaf can only be read here, while
 * level, expand and selected have setters so the node's depth, open state and checked state can
 * change as the tree is shown.
 */
package com.torrorio.rmtj.util;

/**
 * 树的一个节点，按 pid 连到父节点（TreeAdapter 使用）
 */
public class TreeNode {
	private String id;
	private String pid;
	private String name;
	private long realId;
	private int level;
	private boolean leaf;
	private boolean expand;
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public long getRealId() {
		return realId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
