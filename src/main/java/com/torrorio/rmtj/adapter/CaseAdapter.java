/*
 * Binds case records, each a map from string keys to values, to case_list_item rows in a list.
 * Rows are recycled through a Holder kept as the view's tag. Each bind clears the row, then fills
 * the date from "djrq", the user from "dsr", and the title from "bianhao" or, failing that,
 * "jflb". setData swaps the backing list without redrawing, so callers notify the adapter
 * themselves.
 */
package com.torrorio.rmtj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.util.SDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaseAdapter extends BaseAdapter {
    /**
     * The two-argument constructor and setData never leave this null. The context-only constructor
     * does leave it null, so setData has to run before the list is queried.
     */
    private List<Map<String, Object>> list;
    private Context context;

    public CaseAdapter(Context context) {
        this.context = context;
    }

    public CaseAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Map<String, Object>>();
        }
    }

    public void setData(List<Map<String, Object>> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Map<String, Object>>();
        }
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
        // Ids are row positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a LinearLayout is treated as a recycled row that carries a Holder tag. Any other
        // convertView is dropped and a new row is inflated.
        if (convertView != null && convertView instanceof LinearLayout) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.case_list_item, null);
            holder = new Holder();
            holder.box_item_image = (ImageView) convertView.findViewById(R.id.box_item_image);
            holder.box_item_user = (TextView) convertView.findViewById(R.id.box_item_user);
            holder.box_item_date = (TextView) convertView.findViewById(R.id.box_item_date);
            holder.box_item_title = (TextView) convertView.findViewById(R.id.box_item_title);
            convertView.setTag(holder);
        }
        Map<String, Object> map = list.get(position);
        // Cleared first, so that a row whose values fail shows no text of a recycled row.
        holder.box_item_date.setText("");
        holder.box_item_user.setText("");
        holder.box_item_title.setText("");
        try {
            String results = "";
            // Parsing and re-formatting with the same pattern keeps only the date part. A parse
            // failure jumps to the catch and leaves the rest of the row blank.
            if (map.get("djrq") != null) {
                results = SDUtils.dateToString(SDUtils.stringToDate(map.get("djrq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd");
            }
            // The image view is hidden on every bind, so no row in this list shows an image.
            holder.box_item_image.setVisibility(View.GONE);
            holder.box_item_date.setText(results);
            // "dsr" must be present. If it is null, the catch is reached and the title stays
            // blank.
            holder.box_item_user.setText("   "+map.get("dsr").toString());

            // A non-empty "bianhao" becomes the title. If it is empty or absent, "jflb" is used
            // and the user line gets the 未编号 suffix. With neither key, the title is three spaces.
            // Example: bianhao "", jflb "X", dsr "A" gives title "   X" and user "   A（未编号）".
            if(map.get("bianhao")!=null) {
                if (map.get("bianhao").toString().length()>0) {
                    holder.box_item_title.setText("   " + map.get("bianhao").toString());
                }else  if (map.get("jflb")!=null){
                    holder.box_item_title.setText("   " + map.get("jflb").toString());
                    holder.box_item_user.setText("   "+map.get("dsr").toString()+"（未编号）");
                }else{
                    holder.box_item_title.setText("   ");
                }
            }else  if (map.get("jflb")!=null){
                holder.box_item_title.setText("   " + map.get("jflb").toString());
                holder.box_item_user.setText("   "+map.get("dsr").toString()+"（未编号）");
            }else{
                holder.box_item_title.setText("   ");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's four views so that a recycled row skips findViewById.
     */
    class Holder {
        public ImageView box_item_image;
        public TextView box_item_user;
        public TextView box_item_date;
        public TextView box_item_title;
    }
}
