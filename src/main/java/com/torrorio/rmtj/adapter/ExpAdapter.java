/*
 * Backs an expandable picker whose groups are labelled by "group_name" and whose children come
 * from each group's "items" list. Choosing a group passes the target TextView and the group
 * position to the hosting AddCase or AddSqr screen through its Dismiss method, and any other host
 * gets no callback. The type flag decides which groups can be chosen: with 1, only groups without
 * children; with 0, every group not named "其他". Children are drawn as indented text, and this
 * adapter attaches no handler to them.
 */
package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.addcase.AddCase;
import com.torrorio.rmtj.activity.addcase.AddSqr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpAdapter extends BaseExpandableListAdapter {
    private List<Map<String, Object>> tcdwlist;
    private Context context;
    /**
     * Passed unchanged to Dismiss so the host knows which field the choice belongs to.
     */
    private TextView text;
    /**
     * Selection mode tested in getGroupView. Only 0 and 1 make any group choosable, and any other
     * value leaves every group without a choice handler.
     */
    private int type = 0;

    public ExpAdapter(Context context, List<Map<String, Object>> tcdwlist,
                      TextView text, int type) {
        this.context = context;
        this.tcdwlist = tcdwlist == null ? new ArrayList<Map<String, Object>>()
                : tcdwlist;
        this.text = text;
        this.type = type;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Map<String, Object> getGroup(int groupPosition) {
        return this.tcdwlist.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.tcdwlist.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        List<Map<String, String>> children = (List<Map<String, String>>) this.tcdwlist
                .get(groupPosition).get("items");
        if (children != null) {
            return children.get(childPosition);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getChildrenCount(int groupPosition) {
        List<Map<String, Object>> children = (List<Map<String, Object>>) this.tcdwlist
                .get(groupPosition).get("items");
        return children != null ? children.size() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group rows are inflated fresh on each call, so no listener carries over from an earlier
        // row.
        View v = LayoutInflater.from(context).inflate(R.layout.ajz_list_item,
                parent, false);
        Holder holder = new Holder(v);
        final List<Map<String, String>> children = (List<Map<String, String>>) this.tcdwlist
                .get(groupPosition).get("items");
        final String nr = getGroup(groupPosition).get("group_name").toString();
        holder.t1.setText(nr);
        // Example: with type 0, a group named "其他" gets no text handler. With type 1, a group that
        // has two children gets none either, so its click only reaches the list.
        if ((children == null || children.size() == 0) && type == 1 // 需要被选，但没下级
                || ("其他".equals(nr) == false && type == 0)) { // 不能选，没有其他
            holder.t1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler checks the captured children, name and type again at tap time
                    // before calling the host.
                    if ((children == null || children.size() == 0) && type == 1 // 需要被选，但没下级
                            || ("其他".equals(nr) == false && type == 0)) { // 不能选，没有其他
                        if (context instanceof AddCase) {
                            ((AddCase) context).Dismiss(text,groupPosition);
                        } else if (context instanceof AddSqr) {
                            ((AddSqr) context).Dismiss(text,groupPosition);
                        }
                    }
                }
            });
        }

        if (children != null && children.size() > 0) {
            holder.iv.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.iv.setImageResource(R.drawable.g_down);
            } else {
                holder.iv.setImageResource(R.drawable.g_right);
            }
        } else {
            // A childless group hides the arrow but keeps its space. The whole row gets the same
            // conditional handler, so a tap beside the text selects too.
            holder.iv.setVisibility(View.INVISIBLE);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((children == null || children.size() == 0) && type == 1 // 需要被选，但没下级
                            || ("其他".equals(nr) == false && type == 0)) { // 不能选，没有其他
                        if (context instanceof AddCase) {
                            ((AddCase) context).Dismiss(text,groupPosition);
                        } else if (context instanceof AddSqr) {
                            ((AddSqr) context).Dismiss(text,groupPosition);
                        }
                    }
                }
            });

        }
        return v;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ajz_list_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Child rows reuse the group layout with the arrow hidden. A recycled view carries the
        // Holder tag set when it was first inflated.
        holder.iv.setVisibility(View.INVISIBLE);
        // Each child map must hold "zzqc", or toString throws here.
        holder.t1.setText("  "
                + getChild(groupPosition, childPosition).get("zzqc").toString());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class Holder {
        public TextView t1;
        public ImageView iv;

        public Holder(View v) {
            t1 = (TextView) v.findViewById(R.id.t1);
            iv = (ImageView) v.findViewById(R.id.iv);
        }
    }
}
