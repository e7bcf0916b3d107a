/*
 * Shows a flat node list as an indented, expandable tree in a list view. The visible rows live in
 * a separate list that resetTree rebuilds depth-first from the parent node after every change.
 * Clicking a row name collapses other branches and toggles that node. Clicking a radio button
 * selects one subtree and recomputes each parent's selection from its children. Both clicks then
 * call notifyDataSetChanged.
 */
package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.util.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {
	private RelativeLayout items;
	public TreeNode parent;
	/**
	 * Full node list. The constructor replaces it with the caller's own list, so the level, expand
	 * and selected flags set here change the caller's nodes.
	 */
	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	/**
	 * Visible rows in display order, read by getCount, getItem and getView. It must be cleared
	 * before each resetTree call, or rows would be appended twice.
	 */
	public List<TreeNode> cacheNodes = new ArrayList<TreeNode>();
	private Context context;

	public TreeAdapter(Context context, List<TreeNode> nodes, TreeNode parent) {
		this.context = context;
		this.parent = parent;
		this.nodes = nodes;
		cacheNodes.clear();
		resetTree(parent.getId(), -1);
	}

	/**
	 * Appends each child of pid in node-list order at level + 1, then recurses only into expanded
	 * non-leaf children, so collapsed subtrees never reach cacheNodes. Starting at -1 puts the
	 * parent's direct children at level 0. Example: child A of the parent, expanded, with child B
	 * gives [A at level 0, B at level 1].
	 */
	private void resetTree(String pid, int level) {
		for (TreeNode node : nodes) {
			if (node.getPid().equals(pid)) {
				node.setLevel(level + 1);
				cacheNodes.add(node);
				if (!node.isLeaf() && node.isExpand()) {
					this.resetTree(node.getId(), node.getLevel());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return this.cacheNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cacheNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tree_view_item, null);
			holder = new ViewHolder();
			holder.tname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iButton = (ImageButton) convertView.findViewById(R.id.ib_image);
			holder.cBox = (RadioButton) convertView.findViewById(R.id.cb_users);
			holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.layout_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TreeNode node = cacheNodes.get(position);
		// Indent is 50 px per level, so a level 2 row gets 100 px of left padding.
		holder.rLayout.setPadding(node.getLevel() * 50, 0, 0, 0);
		holder.tname.setText(node.getName());
		if (node.isSelected()) {
			holder.cBox.setChecked(true);
		} else {
			holder.cBox.setChecked(false);
		}

		if (node.isLeaf()) {
			holder.iButton.setVisibility(View.GONE);
		} else {
			holder.iButton.setVisibility(View.VISIBLE);
			if (node.isExpand()) {
				holder.iButton.setBackgroundResource(R.drawable.g_down);
			} else {
				holder.iButton.setBackgroundResource(R.drawable.g_right);
			}
		}

		if (node.getLevel() > 0) {
			holder.cBox.setVisibility(View.VISIBLE);
		} else {
			holder.cBox.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind because a recycled view would otherwise still point
		// at an earlier row's node.
		holder.tname.setOnClickListener(new itemClick(node));
		holder.cBox.setOnClickListener(new checkboxClick(node));
		return convertView;
	}

	private class itemClick implements OnClickListener {

		TreeNode node;

		public itemClick(TreeNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			// Every node except the clicked one and its ancestors is collapsed first, then the
			// clicked node's state is flipped.
			for (TreeNode t : nodes) {
				if (t.getRealId() != node.getRealId()) {
					t.setExpand(false);
				}
			}
			TreeNode up = node;
			// Walks up from the clicked node. Each time the current pid's node is found, it is
			// expanded and i is reset to -1 so the scan restarts for that node's parent. The loop
			// ends once no id matches the current pid.
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i).getId().equals(up.getPid())) {
					up = nodes.get(i);
					up.setExpand(true);
					i = -1;
				}
			}
			// Passing the node's current state makes departmentClick store its opposite, which
			// toggles the node before the rows are rebuilt.
			departmentClick(node, node.isExpand());
			TreeAdapter.this.notifyDataSetChanged();
		}
	}

	private class checkboxClick implements OnClickListener {
		private TreeNode node;

		public checkboxClick(TreeNode treeNode) {
			this.node = treeNode;
		}

		@Override
		public void onClick(View v) {
			// Clicking an already selected node passes false, and since refreshChecked clears
			// every selection first, nothing stays selected.
			refreshChecked(node.getId(), !node.isSelected());
			TreeAdapter.this.notifyDataSetChanged();
		}
	}

	private void departmentClick(TreeNode node, Boolean flag) {
		for (TreeNode n : this.nodes) {
			if (n.getRealId() == node.getRealId()) {
				n.setExpand(!flag);
				break;
			}
		}
		cacheNodes.clear();
		resetTree(parent.getId(), -1);
	}

	/**
	 * Selection covers one branch only. All flags are cleared, the node with this id and all its
	 * descendants take flag, and reOrderCheckStatus recomputes the non-leaf nodes before the rows
	 * are rebuilt.
	 */
	private void refreshChecked(String id, boolean flag) {
		for (TreeNode n : nodes) {
			n.setSelected(false);
		}

		for (TreeNode n : nodes) {
			if (n.getId().equals(id)) {
				n.setSelected(flag);
				if (!n.isLeaf()) {
					refreshCheckByPid(n.getId(), flag);
				}
			}
		}
		cacheNodes.clear();
		reOrderCheckStatus(parent.getId());
		resetTree(parent.getId(), -1);
	}

	private void refreshCheckByPid(String pid, boolean flag) {
		for (TreeNode n : nodes) {
			if (n.getPid().equals(pid)) {
				n.setSelected(flag);
				if (!n.isLeaf()) {
					refreshCheckByPid(n.getId(), flag);
				}
			}
		}
	}

	/**
	 * Returns true only when pid has at least one child and every child is selected, setting each
	 * non-leaf child from its own children first. A non-leaf with no children therefore ends
	 * unselected, even right after being chosen.
	 */
	private boolean reOrderCheckStatus(String pid) {
		boolean flag = true;
		boolean hasChild = false;
		for (TreeNode n : nodes) {
			if (n.getPid().equals(pid)) {
				hasChild = true;
				if (!n.isLeaf()) {
					n.setSelected(reOrderCheckStatus(n.getId()));
					if (!n.isSelected()) {
						flag = false;
					}
				} else {
					if (!n.isSelected()) {
						flag = false;
					}
				}
			}
		}
		if (!hasChild) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		RadioButton cBox;
		TextView tname;
		RelativeLayout rLayout;
		ImageButton iButton;
	}
}
