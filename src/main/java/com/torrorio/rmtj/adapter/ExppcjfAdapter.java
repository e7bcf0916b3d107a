/*
 * Backs an expandable picker like the case pickers, except that the group label key depends on
 * which TextView the choice is for. Choosing a group passes that TextView and the group position
 * to the hosting Addcase or Addfxwtxx screen through Dismiss. The type flag limits choices: with
 * 1, only groups without "items" children; with 0, every group whose label is not "其他". Children
 * are drawn as indented "zzqc" text with no handler from this adapter.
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
import com.torrorio.rmtj.activity.mdjfyfpc.Addcase;
import com.torrorio.rmtj.activity.mdjfyfpc.Addfxwtxx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExppcjfAdapter extends BaseExpandableListAdapter {
    private List<Map<String, Object>> tcdwlist;
    private Context context;
    /**
     * Handed to Dismiss, and its id also picks the group label key in getGroupView.
     */
    private TextView text;
    /**
     * Only 0 and 1 make any group choosable; any other value leaves every group without a choice
     * handler.
     */
    private int type = 0;

    public ExppcjfAdapter(Context context, List<Map<String, Object>> tcdwlist,
                          TextView text, int type) {
        this.context = context;
        this.tcdwlist = tcdwlist == null ? new ArrayList<Map<String, Object>>()
                : tcdwlist;
        this.text = text;
        this.type = type;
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
        // Each group row is inflated fresh, so no listener is left over from an earlier row.
        View v = LayoutInflater.from(context).inflate(R.layout.ajz_list_item,
                parent, false);
        Holder holder = new Holder(v);
        final List<Map<String, String>> children = (List<Map<String, String>>) this.tcdwlist
                .get(groupPosition).get("items");
        String Group_value = "";
        // A picker for add_pcr labels groups by "user_name", and every other target uses "mc". The
        // chosen key must exist in every group map, or toString throws.
        if(text.getId()== R.id.add_pcr) {
             Group_value = getGroup(groupPosition).get("user_name").toString();
        }else{
             Group_value = getGroup(groupPosition).get("mc").toString();
        }
        final String nr = Group_value;
        holder.t1.setText(nr);
        // Example: with type 0, only a group labelled "其他" is left unchoosable. With type 1, a
        // group with any children gets no handler and only expands.
        if ((children == null || children.size() == 0) && type == 1 // 需要被选，但没下级
                || ("其他".equals(nr) == false && type == 0)) { // 不能选，没有其他
            holder.t1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((children == null || children.size() == 0) && type == 1 // 需要被选，但没下级
                            || ("其他".equals(nr) == false && type == 0)) { // 不能选，没有其他
                        // Hosts other than Addcase and Addfxwtxx receive no callback.
                        if (context instanceof Addcase) {
                            ((Addcase) context).Dismiss(text,groupPosition);
                        }else if (context instanceof Addfxwtxx) {
                            ((Addfxwtxx) context).Dismiss(text,groupPosition);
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
                        if (context instanceof Addcase) {
                            ((Addcase) context).Dismiss(text,groupPosition);
                        }else if (context instanceof Addfxwtxx) {
                            ((Addfxwtxx) context).Dismiss(text,groupPosition);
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

    /**
     * Group and child ids are plain positions, so none are reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
