/*
 * Shows a pull-to-refresh list of entries fetched page by page through CaseManager, and opens an
 * entry's HTML content in Liulan when it is tapped. onCreate, onRefresh and onLoadMore each set
 * the page counter and p_map, then post a message whose what is the lx extra and whose arg1 is the
 * request type. The handler calls getflfg for lx 1 or getxxdt for lx 2, passing an
 * ApplyRequestCallBack of that type. The callback parses the reply's list field into listData,
 * which the Adapter renders, and stops the matching list indicator.
 */
package com.torrorio.rmtj.activity.llcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 法律信息汇总
 *	法律法规，信息动态
 */
public class CaseUserXxList extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private TextView common_title_text;
	private Button menu_btn;
	private XListView list;
	private Adapter adapter;
	/**
	 * Rows from the reply's list array, each a JSON object parsed into a map; the adapter and
	 * click handler read the keys bt, djr, djrq and nr.
	 */
	private List<Map<String,Object>> listData;
	private CaseManager caseManager;
	/**
	 * Zero-based page index sent as the count parameter; reset to 0 on refresh, raised on load
	 * more and lowered again if that load fails.
	 */
	private int count = 0;
	/**
	 * Chooses the request in the handler: 1 calls getflfg, 2 calls getxxdt, and any other value
	 * sends nothing.
	 */
	private int lx;
	/**
	 * Request parameters are read by the handler only when it runs, so each caller builds a fresh
	 * map before posting its message.
	 */
	private Map<String,String> p_map ;
	private ProgressDialog dialog ;
	private Button btn_tohome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_ll_box);
		
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		menu_btn = (Button) findViewById(R.id.menu_btn);
		
		menu_btn.setVisibility(View.GONE);
	
		list = (XListView) findViewById(R.id.lvdw);
		list.setOnItemClickListener(this);
		list.setDividerHeight(0);
		
		list.setPullRefreshEnable(true);
		// Load more stays off until a page of at least 10 rows arrives.
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		
		Intent intent = getIntent();
		String subtitle = intent.getStringExtra("subtitle");//获取上次界面传递过来的标题信息
		common_title_text.setText(subtitle);
		
		
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		// 首页，返回主界面
		btn_tohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		caseManager = new CaseManager(this);
		
		adapter = new Adapter();
		// Created before the first request is posted, since the callback clears and fills this
		// list.
		listData = new ArrayList<Map<String,Object>>();
		list.setAdapter(adapter);
		
		dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载数据中请稍后...");
        dialog.setProgressStyle(4);
        
        count = 0;
        // Defaults to 1 when the caller passed no lx extra.
        lx = intent.getIntExtra("lx", 1);
        p_map = new HashMap<String,String>();
		p_map.put("count",count+"");
		// The request goes through the handler rather than being called directly; arg1 = 1 marks
		// it as the first load.
		Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        msg.what = lx;
		handler.sendMessage(msg);
		

        //启动进度条
		dialog.show();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions run one ahead of listData indexes, so position 0 is ignored and position 1
		// maps to index 0.
		if(position>=1){
			Map<String,Object> map = listData.get(position-1);
			String nr=map.get("nr")==null?null:map.get("nr").toString();
			// Entries without nr are not opened.
			if(nr!=null){
				Intent intent = new Intent(this, Liulan.class);
				intent.putExtra("nr", nr);
				intent.putExtra("subtitle", map.get("bt").toString());
				startActivity(intent);
			}
		}
	}

	//刷新
	@Override
	public void onRefresh() {
		count=0;
        p_map = new HashMap<String,String>();
		p_map.put("count", count+"");
		Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        msg.what = lx;
		handler.sendMessage(msg);
        //启动进度条
		dialog.show();
	}
	//加载
	@Override
	public void onLoadMore() {
		// Example: after the first page count is 0, so the first load more asks for page 1.
		count++;
        p_map = new HashMap<String,String>();
		p_map.put("count", count+"");
		Message msg = handler.obtainMessage();
        msg.arg1 = 3;
        msg.what = lx;
		handler.sendMessage(msg);
        //启动进度条
		dialog.show();
	}

	
	public class ApplyRequestCallBack extends RequestCallBack<String>{
		
		/**
		 * Decides how the reply is merged into listData and which list indicator is stopped.
		 */
		private int type;
		
		public ApplyRequestCallBack(int type){
			this.type = type;
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.cancel();
			// The indicator stops, and a page that did not come is asked for again next time.
			if (type == 2) {
				list.stopRefresh();
			} else if (type == 3) {
				count--;
				list.stopLoadMore();
			}
		}

		//type: 1 首次加载，2 刷新，3 加载更多
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.cancel();
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The whole reply becomes a map; Gson turns a JSON array held as Object into a List of
			// maps, which the cast below relies on.
			Map<String,Object> map = gson.fromJson(json,new  TypeToken<Map<String, Object>>() {}.getType());
			if(map!=null){
				List<Map<String, Object>> listdata1 = (List<Map<String, Object>>) map.get("list");
				if(type==1){
					// A page of 10 or more rows enables load more; for example 10 rows enables it
					// and 7 rows disables it.
					if(listdata1!=null){
						// First load and refresh replace the rows, while load more appends them.
						listData.clear();
						//判断是否继续
						if(listdata1.size()>=10)
							list.setPullLoadEnable(true);
						else
							list.setPullLoadEnable(false);
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
				}
				else if(type==2){
					if(listdata1!=null){
						listData.clear();
						//判断是否继续
						if(listdata1.size()>=10)
							list.setPullLoadEnable(true);
						else
							list.setPullLoadEnable(false);
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
					// Stopped whether or not the reply carried a list, so the refresh header is
					// released.
					list.stopRefresh();
				}
				else if(type==3){
					// Appended rows follow the existing ones, and count already points at this
					// page.
					if(listdata1!=null){
						//判断是否继续
						if(listdata1.size()>=10)
							list.setPullLoadEnable(true);
						else
							list.setPullLoadEnable(false);
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
					list.stopLoadMore();
				}
			}
		}
	}
	
	public class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData==null?0:listData.size();
		}

		@Override
		public Map<String,Object> getItem(int position) {
			return listData==null?null:listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				// Views are inflated once and reused, and the Holder kept in the tag saves
				// repeated findViewById calls.
				convertView = View.inflate(CaseUserXxList.this, R.layout.case_fx_item, null);
				holder = new Holder();
				
				holder.box_item_user = (TextView)convertView.findViewById(R.id.box_item_user);
				holder.box_item_date = (TextView)convertView.findViewById(R.id.box_item_date);
				holder.box_item_title = (TextView)convertView.findViewById(R.id.box_item_title);
				
				convertView.setTag(holder);
			}
			Map<String,Object> map = listData.get(position);
			// A row missing bt or djr throws here; the exception is printed and the row is still
			// returned.
			try{
				String results = "";
				// djrq is parsed and re-formatted with the same yyyy-MM-dd pattern through
				// SDUtils; without djrq the date shows empty.
				if(map.get("djrq")!=null){
					results = SDUtils.dateToString(SDUtils.stringToDate(map.get("djrq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd");
				}
				holder.box_item_date.setText(results);
				holder.box_item_title.setText(map.get("bt").toString());
				holder.box_item_user.setText(map.get("djr").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		class Holder {
			public TextView box_item_user;
			public TextView box_item_date;
			public TextView box_item_title;
		}
	}
	//按类型请求列表数据
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			int type = msg.arg1;
			switch (msg.what) {
			case 1:
				caseManager.getflfg(new ApplyRequestCallBack(type), p_map);
				break;
			case 2:
				caseManager.getxxdt(new ApplyRequestCallBack(type), p_map);
				break;
			default:
				break;
			}
		
		};
	};
	
}
