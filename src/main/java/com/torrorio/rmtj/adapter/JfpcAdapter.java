/*
 * Binds records, each a map from string keys to values, to case_list_item rows. Each row shows a
 * date from "djrq", a name from "tjymc", and a title built from "pcnd", "pcyf" and "pczq". The
 * list can be replaced with setData, extended with addData, or shortened with delete, and only
 * delete redraws the view by itself. Rows are recycled through a Holder tag, and a bad value
 * leaves the rest of its row blank instead of crashing.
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

public class JfpcAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;

    /**
     * Starts with an empty list, so getCount and addData work before any setData.
     */
    public JfpcAdapter(Context context) {
        this.context = context;
        list = new ArrayList<Map<String, Object>>();
    }

    public JfpcAdapter(Context context, List<Map<String, Object>> list) {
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
    /**
     * Appends in place to the current list, which may be a list the caller passed in earlier. A
     * null argument is ignored, and the caller must notify the adapter afterwards.
     */
    public void addData(List<Map<String, Object>> list) {
        if (list != null) {
            this.list.addAll(list) ;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Takes a position one higher than the list index, as delete does: position 1 reads element 0.
     * getView indexes by position directly.
     */
    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Removes element position - 1, so position 1 removes the first record, then redraws at once.
     */
    public  void delete(int position){
        list.remove(position-1);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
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
        // Cleared below before filling, as in the case list, so a recycled row shows none of its
        // old text.
        Map<String, Object> map = list.get(position);
        // Cleared first, so that a row whose values fail shows no text of a recycled row.
        holder.box_item_date.setText("");
        holder.box_item_user.setText("");
        holder.box_item_title.setText("");
        try {
            String results = "";
            // The date is parsed and reformatted with the same pattern. A parse failure jumps to
            // the catch and leaves the rest of the row blank.
            if (map.get("djrq") != null) {
                results = SDUtils.dateToString(SDUtils.stringToDate(map.get("djrq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd");
            }
            holder.box_item_image.setVisibility(View.GONE);

            holder.box_item_date.setText(results);
            holder.box_item_user.setText("   "+map.get("tjymc").toString());

            // The year and month are truncated to whole numbers. Example: pcnd "5.0", pcyf "3.0"
            // and pczq "Q" give "   5年3月  Q". Any missing key throws and leaves the title blank.
            holder.box_item_title.setText("   "+formatWholeNumber(map.get("pcnd").toString())+"年"+ formatWholeNumber(map.get("pcyf").toString())+"月  "+ map.get("pczq").toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Parses as a float and truncates toward zero, so "3.9" gives "3" and "-1.5" gives "-1". Empty
     * or non-numeric text throws NumberFormatException, which getView's catch absorbs, leaving the
     * title blank.
     */
    private String formatWholeNumber(String number) {
        // 将字符串转换为浮点数  
        float floatValue = Float.parseFloat(number);
        // 通过截断将浮点数转换为整数  
        int wholeNumber = (int) floatValue;
        // 将整数转换为字符串
        return String.valueOf(wholeNumber);
    }

    /**
     * Holds the four views of one row so that a recycled row skips findViewById.
     */
    class Holder {
        public ImageView box_item_image;
        public TextView box_item_user;
        public TextView box_item_date;
        public TextView box_item_title;
    }
}
