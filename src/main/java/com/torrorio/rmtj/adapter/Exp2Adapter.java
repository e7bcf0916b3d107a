/*
 * Shows a two-level list of groups and their "items" children as single-choice radio rows, with
 * one selection kept across the whole tree. A group that has children renders as an expandable
 * header with an arrow. A childless group and every child render as selectable rows. Picking a
 * row, by its radio or by tapping its text, stores its label in jg and its position in group and
 * child. It then calls notifyDataSetChanged, and every visible row redraws its radio from that
 * shared state. getJg returns the chosen label, which stays empty until something is picked.
 */
package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorio.rmtj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Exp2Adapter extends BaseExpandableListAdapter {
    private List<Map<String, Object>> tcdwlist;
    private Context context;
    /**
     * Position of the current choice. A group index with child -1 means a childless group is
     * chosen, and both at -1 means nothing is chosen yet.
     */
    private int group = -1;
    private int child = -1;
    /**
     * Label of the current choice: a group's "group_name" or a child's "zzqc".
     */
    private String jg = "";

    public Exp2Adapter(Context context, List<Map<String, Object>> tcdwlist) {
        this.context = context;
        this.tcdwlist = tcdwlist == null ? new ArrayList<Map<String, Object>>()
                : tcdwlist;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Map<String, Object> getGroup(int groupPosition) {
        return this.tcdwlist.get(groupPosition);
    }

    public String getJg() {
        return jg;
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
    public Map<String, Object> getChild(final int groupPosition,
                                        final int childPosition) {
        // Children are read from the group map's "items" entry. A group without that entry has
        // none, and this method then returns null.
        List<Map<String, Object>> children = (List<Map<String, Object>>) this.tcdwlist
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
        // One or more children make the group a header. An empty or absent "items" list makes the
        // group itself a selectable radio row.
        List<Map<String, String>> children = (List<Map<String, String>>) this.tcdwlist
                .get(groupPosition).get("items");
        final String nr = getGroup(groupPosition).get("group_name").toString();
        View v;
        if (children != null && children.size() > 0) {
            v = LayoutInflater.from(context).inflate(R.layout.ajz_list_item,
                    parent, false);
            // A header gets no radio and no tag. Its arrow shows g_down when expanded and g_right
            // when collapsed.
            Holder holder = new Holder(v);
            holder.t1.setText(nr);
            holder.iv.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.iv.setImageResource(R.drawable.g_down);
            } else {
                holder.iv.setImageResource(R.drawable.g_right);
            }
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.tjjg_list_item,
                    parent, false);
            Holder2 holder = new Holder2(v);
            v.setTag(holder);
            holder.t1.setText(nr);

            // The listener is attached before setChecked below, so the initial check also reaches
            // it. The guard keeps that from storing the choice again and renotifying.
            holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Binding the selected row checks its radio too; that changes nothing.
                    if (isChecked && (group != groupPosition || child != -1)) {
                        jg = nr;
                        group = groupPosition;
                        child = -1;
                        notifyDataSetChanged();
                    }
                }
            });
            holder.t1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jg = nr;
                    group = groupPosition;
                    child = -1;
                    notifyDataSetChanged();
                }
            });
            // The radio follows shared state and is checked only when this group is chosen with no
            // child. Example: group 2 with child -1 checks group 2's row.
            if (child == -1 && group == groupPosition) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }

        }
        return v;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        // Each child gets a new row on every call, and convertView is not reused.
        View v = LayoutInflater.from(context).inflate(R.layout.tjjg_list_item,
                parent, false);
        Holder2 holder = new Holder2(v);
        v.setTag(holder);
        final Map<String, Object> d = getChild(groupPosition, childPosition);
        // Every child map needs a "zzqc" value, or toString throws here.
        holder.t1.setText("  " + d.get("zzqc").toString());
        holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Binding the selected row checks its radio too; that changes nothing.
                if (isChecked && (group != groupPosition || child != childPosition)) {
                    // The label is looked up again through getChild when the event fires, instead
                    // of using the captured d.
                    jg = getChild(groupPosition, childPosition).get("zzqc")
                            .toString();
                    child = childPosition;
                    group = groupPosition;
                    notifyDataSetChanged();
                }
            }
        });
        holder.t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jg = getChild(groupPosition, childPosition).get("zzqc")
                        .toString();
                child = childPosition;
                group = groupPosition;
                notifyDataSetChanged();
            }
        });
        // Only the exact pair is checked. Example: with group 1 and child 3 chosen, child 3 of any
        // other group stays unchecked.
        if (group == groupPosition && child == childPosition) {
            holder.rb.setChecked(true);
        } else {
            holder.rb.setChecked(false);
        }
        return v;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so the list can deliver child clicks, alongside the text
        // and radio handlers.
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

    class Holder2 {
        public TextView t1;
        public RadioButton rb;

        public Holder2(View v) {
            t1 = (TextView) v.findViewById(R.id.t1);
            rb = (RadioButton) v.findViewById(R.id.rb);
        }
    }
}
