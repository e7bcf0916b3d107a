/*
 * Keeps an editable list of applicant entries, each a map with name, value and tjxy, shown one per
 * row. The caller passes the list and the zy and mz lists inside the bundle extra "b". The zy and
 * mz lists are never changed here and are only forwarded to AddSqr. The menu button and each row's
 * edit button start AddSqr with request code 1011, and a returned result code of 1010 adds or
 * replaces a row. Confirm returns the list in bundle "s" with result code 1010, while cancel and
 * home finish without setting a result.
 */
package com.torrorio.rmtj.activity.addcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSqrList extends Activity implements View.OnClickListener {
	private TextView  			common_title_text;
	private Button 				btn_tohome;
	private Button              queding_btn,quxiao_btn,btn_memu;
	private XListView 			xListView;
	private Adapter 			adapter;// ListView适配器
	/**
	 * Backing data for the adapter; every add, replace and delete goes through this list and is
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, Object>> zylist;
	private List<Map<String, Object>> mzlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_sqr_list);
		common_title_text=(TextView) findViewById(R.id.common_title_text);//标题
		quxiao_btn=(Button) findViewById(R.id.mail_quxiao);
		queding_btn=(Button) findViewById(R.id.mail_queding);		
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		  
		quxiao_btn.setVisibility(View.VISIBLE);
	    queding_btn.setVisibility(View.VISIBLE);
	    btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
      	btn_tohome.setOnClickListener(this);
        btn_memu = (Button) findViewById(R.id.btn_memu);
	  	btn_memu.setOnClickListener(this);
	  	btn_memu.setVisibility(View.VISIBLE);
		xListView = (XListView) findViewById(R.id.add_sqr_list);
		
		Intent intent = getIntent();
		String subtitle= intent.getStringExtra("subtitle");
		common_title_text.setText(subtitle);
		
		// The bundle "b" must be present, since its entries are read without a null check.
		Bundle bundle = intent.getBundleExtra("b");
		zylist= (List<Map<String, Object>>) bundle.getSerializable("zy");
		mzlist= (List<Map<String, Object>>) bundle.getSerializable("mz");
		list= (List<Map<String, String>>) bundle.getSerializable("list");
		
		// A missing "list" entry starts as an empty list, so the adapter count and later appends
		// work from the first use.
		if(list==null)list=new ArrayList<Map<String,String>>();
		
		adapter = new Adapter();
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
	    if(id==R.id.mail_quxiao){
	    	this.finish();
		}else if(id==R.id.nor_btn_tohome){
			this.finish();
		}   else if(id==R.id.mail_queding){//确定
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The list goes back under "list" inside bundle "s", with the same result code 1010
			// that this activity itself accepts from AddSqr.
			bundle.putSerializable("list", (Serializable)list);
			intent.putExtra("s",bundle);
			this.setResult(1010, intent);
			this.finish();
		}else if(id==R.id.btn_memu){		
			// Unlike the row edit, no "val" or "position" is sent here, so a result without a
			// "position" extra reads as -1 and is appended.
			Intent intent = new Intent(this, AddSqr.class);
			intent.putExtra("subtitle", "申请人信息");  
			Bundle bundle = new Bundle();
			bundle.putSerializable("zy",(Serializable) zylist);
			bundle.putSerializable("mz", (Serializable)mzlist);
			intent.putExtra("b", bundle);
			startActivityForResult(intent,1011);
		}
	}
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; data must be non-null whenever it
        // is 1010.
        if(resultCode==1010){
        	  int position=data.getIntExtra("position",-1);
        	  String name=data.getStringExtra("name");
        	  String value=data.getStringExtra("value");
        	  String tjxy=data.getStringExtra("tjxy");
        	  Map<String,String> map=new HashMap<String, String>();
        	  map.put("name", name);
        	  map.put("value", value);
        	  map.put("tjxy", tjxy);
        	  
        	  // Position -1 appends. Any other index is swapped in place: for example, position 2
        	  // in a four-row list removes row 2 and inserts the new map at 2, so row order and
        	  // size stay the same.
        	  if(position==-1){
        		  list.add(map);
        	  }else{
        		 list.remove(position);
        		 list.add(position, map);
        	  }
        	  
        	  adapter.notifyDataSetChanged();
        	
        }
    }
	
	/**
	 * Reads straight from the activity's list, so item positions are list indexes and getItemId
	 * returns the index itself.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
		  Holder holder = null;
		  // A recycled row keeps its looked-up views in the tag, so findViewById runs only when a
		  // row is first inflated.
		  if(convertView == null) {
			holder = new Holder();
		    convertView = View.inflate(AddSqrList.this, R.layout.add_sqr_list_item, null);
		    holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
		    holder.btn_xiugai= (Button) convertView.findViewById(R.id.btn_xiugai);
		    holder.btn_delete=(Button) convertView.findViewById(R.id.btn_delete);
		    convertView.setTag(holder);
		  }else{
			holder = (Holder) convertView.getTag();
		  }
		  Map<String,String> map=AddSqrList.this.list.get(position);
		  holder.text_name.setText(map.get("name"));
		  // Listeners are set again on every bind because a recycled row would otherwise keep the
		  // position of the row it last showed.
		  holder.btn_delete.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing shifts later entries down by one; the refresh rebinds each row, so
					// its listeners capture the new indexes.
					AddSqrList.this.list.remove(position);
					AddSqrList.this.adapter.notifyDataSetChanged();
				}
			});
		  holder.btn_xiugai.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddSqrList.this, AddSqr.class);
					intent.putExtra("subtitle", "申请人信息");  
					Bundle bundle = new Bundle();
					bundle.putSerializable("zy",(Serializable) AddSqrList.this.zylist);
					bundle.putSerializable("mz", (Serializable)AddSqrList.this.mzlist);
					// The current entry and its index go to AddSqr, so the result can replace this
					// row rather than append.
					bundle.putSerializable("val", (Serializable)list.get(position));	
					bundle.putInt("position", position);	
					intent.putExtra("b", bundle);
					startActivityForResult(intent,1011);
				}
			});
		  return convertView;
		 }
	    class Holder {
	          public Button btn_delete;
			  public Button btn_xiugai;
			  public TextView text_name;
	   }
		 
	}
}
