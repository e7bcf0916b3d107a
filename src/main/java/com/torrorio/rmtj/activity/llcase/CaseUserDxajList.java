/*
 * Shows a pull-to-refresh list of typical cases, fetched page by page through CaseManager.getdxaj,
 * and opens a case's document, downloading it first if needed. Loads go through the handler: what
 * 1 sends p_map, whose count field is the page index, and arg1 marks the kind of load (1 first
 * load, 2 refresh, 3 load more). ApplyRequestCallBack keeps that kind to decide whether to replace
 * or append to listData. Tapping a row downloads on a worker thread and posts what 2 back so the
 * file is opened on the main thread. The menu button opens CaseUserDxajwj, and its result can
 * trigger a refresh.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.HttpDown;
import com.torrorio.rmtj.util.OpenFiles;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.XListView;
import com.torrorio.rmtj.view.XListView.IXListViewListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "InflateParams" })
public class CaseUserDxajList extends Activity implements IXListViewListener,OnItemClickListener{
	private TextView common_title_text;
	private Button btn_tohome; //返回按钮
	private Button menu_btn;
	private XListView list;
	private Adapter adapter;
	// Rows backing the adapter. They are replaced on first load and refresh, appended to on load
	// more, and read by position in onItemClick and getView.
	private List<Map<String,Object>> listData;
	private ProgressDialog dialog;
	private CaseManager caseManager;
	// Sent as "count": 0 on first load and refresh, raised by onLoadMore, and stepped back when
	// that load fails.
	private int count= 0; //请求次数
	private Map<String, String> p_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_ll_box);
		common_title_text = (TextView)findViewById(R.id.common_title_text);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaseUserDxajList.this.finish();
			}
		});
		menu_btn = (Button) findViewById(R.id.menu_btn);
		list = (XListView)findViewById(R.id.lvdw);
		list.setOnItemClickListener(this);
		list.setDividerHeight(0);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		String subtitle = getIntent().getStringExtra("subtitle");
		common_title_text.setText(subtitle);
		//获取sevice
		caseManager = new CaseManager(this);
		adapter = new Adapter();
		listData = new ArrayList<Map<String,Object>>();
		list.setAdapter(adapter);
		
		menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseUserDxajList.this, CaseUserDxajwj.class);
				intent.putExtra("subtitle", "添加典型案件");
				startActivityForResult(intent, 1003);
			}
		});
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据中请稍后...");
		dialog.setProgressStyle(4);
		// The first load uses arg1 1, so the reply replaces listData without stopping the refresh
		// or load-more indicator.
		count = 0;
		p_map = new HashMap<String, String>();
		p_map.put("count", count+"");
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		msg.what=1;
		handler.sendMessage(msg);
		dialog.show();
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions are offset by one from listData: position 1 maps to listData[0], and
		// position 0 is ignored.
		if(position>=1){
			dialog.show();
			final Map<String,Object> map = listData.get(position-1);
			// The download blocks on network I/O, so it runs on a new thread, and the result is
			// handed back through the handler.
			final Runnable run = new Runnable(){  
				@Override  
				public void run() {  
					// nr serves both as the row title and as the local file name, while
					// docfilename gives the server path.
					downfile(map.get("nr").toString(),map.get("docfilename").toString());
				}  
			};  
			new Thread(run).start();
		}
	}
	private void downfile(String filename,String docfilename){
		// The server path uses the first three underscore-separated parts of docfilename as
		// folders, followed by the full name. For example, a_b_c_d.doc becomes a/b/c/a_b_c_d.doc.
		// A name with fewer than two underscores throws ArrayIndexOutOfBoundsException on this
		// worker thread.
		String savefilepath= FileUtil.getSaveFilePath(CaseUserDxajList.this, "rmtj_doc");
		//拼装地址
		String filenameurl = docfilename.split("_")[0] + File.separator + docfilename.split("_")[1] + File.separator
								+ docfilename.split("_")[2] + File.separator + docfilename;
		String url = Consts.DOWNURL+"?filename="+filenameurl;
		File file = new File(savefilepath+"/"+filename);
		// Rejects a name such as ../x that resolves outside the save folder. The dialog is
		// cancelled here because no open message will follow.
		if(!isInsideFolder(new File(savefilepath), file)){
			dialog.cancel();
			return;
		}
		boolean flag = false;
		// An existing local copy is opened without downloading, and in that case the dialog stays
		// up until the handler's what 2 case cancels it. If the download fails, the dialog is
		// cancelled and nothing is opened.
		if(file.exists()){
			flag = true;
		}
		if(!flag){
			flag=HttpDown.downMeeting_sign(url, filename, savefilepath);
			dialog.cancel();
		}
		if(flag){
			Message msg = handler.obtainMessage();
			msg.obj = savefilepath+"/"+filename;
			msg.what=2;
			handler.sendMessage(msg);
		}
	}

	// Compares canonical paths, so .. segments are resolved before the check. The trailing
	// separator stops a sibling such as /sd/rmtj_doc2/x from matching the base /sd/rmtj_doc. An
	// IOException on either path counts as outside.
	private static boolean isInsideFolder(File base, File file){
		try{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}
	
	@Override
	public void onRefresh() {
		// Restarts at page 0 with arg1 2, so the reply replaces listData and stops the refresh
		// indicator. A fresh p_map is built because the handler reads the field only when it
		// handles the message.
		count = 0;
		p_map = new HashMap<String, String>();
		p_map.put("count", count+"");
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		msg.what=1;
		handler.sendMessage(msg);
		dialog.show();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request is sent. arg1 3 makes the reply append rows and
		// stop the load-more indicator, and a failed reply steps count back.
		count++;
		p_map = new HashMap<String, String>();
		p_map.put("count", count+"");
		Message msg = handler.obtainMessage();
		msg.arg1 = 3;
		msg.what=1;
		handler.sendMessage(msg);
		dialog.show();		
	}

	// Created on the main thread as an activity field, so messages sent from the download thread
	// are handled where views can be touched and startActivity called.
	protected Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			int type = msg.arg1;
			switch (msg.what) {
				case 1:
					// Reads p_map when the message is handled, so the most recently built map is
					// the one sent.
					caseManager.getdxaj(new ApplyRequestCallBack(type), p_map);
					break;
				case 2:
					dialog.cancel();
					String filename = (String)msg.obj;
					try{
						// If no installed app can open the file, startActivity throws; the
						// exception is caught and reported with a toast.
						Intent intent = OpenFiles.getWordFileIntent(filename);
						startActivity(intent);
					}catch(Exception e){
						Toast.makeText(CaseUserDxajList.this, "没有找到打开该文件的应用程序", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}  	
	}; 
	
	public class ApplyRequestCallBack extends RequestCallBack<String>{
		private int type=0;
		public ApplyRequestCallBack(int type){
			this.type = type;
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.cancel();
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The reply is a JSON object whose list entry holds the rows. Gson decodes nested
			// objects as maps and arrays as lists, which is what the unchecked cast below expects.
			Map<String,Object> map = gson.fromJson(json, new TypeToken<Map<String,Object>>(){}.getType());
			// A null map leaves listData and the refresh or load-more indicator unchanged.
			if(map!=null){
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> listdata1 = (List<Map<String, Object>>) map.get("list");
				if(type==1){
					if(listdata1!=null){
						listData.clear();
						// A page of 10 or more rows turns load-more on, and fewer rows turn it
						// off. For example, a reply with 7 rows disables it.
						if(listdata1.size()>=10){
							list.setPullLoadEnable(true);
						}else{
							list.setPullLoadEnable(false);
						}
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
				}else if(type==2){
					if(listdata1!=null){
						listData.clear();
						if(listdata1.size()>=10){
							list.setPullLoadEnable(true);
						}else{
							list.setPullLoadEnable(false);
						}
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
					list.stopRefresh();
				}else if(type==3){
					if(listdata1!=null){
						// Load more appends without clearing. For example, pages of 10, 10 and 4
						// rows leave 24 rows in listData.
						if(listdata1.size()>=10){
							list.setPullLoadEnable(true);
						}else{
							list.setPullLoadEnable(false);
						}
						listData.addAll(listdata1);
						adapter.notifyDataSetChanged();
					}
					list.stopLoadMore();
				}
			}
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
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	public class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData==null?0:listData.size();
		}
		@Override
		public Map<String, Object> getItem(int position) {
			return listData==null?null:listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their Holder in the view tag, so the three TextViews are looked
			// up only when a row is first inflated.
			Holder holder = null;
			if(convertView!=null){
				holder = (Holder)convertView.getTag();
			}else{
				convertView = View.inflate(CaseUserDxajList.this,R.layout.case_fx_item, null);
				holder = new Holder();
				holder.box_item_user = (TextView)convertView.findViewById(R.id.box_item_user);
				holder.box_item_date = (TextView)convertView.findViewById(R.id.box_item_date);
				holder.box_item_title = (TextView)convertView.findViewById(R.id.box_item_title);
				convertView.setTag(holder);
			}
			Map<String,Object> map = listData.get(position);
			try{
				String results = "";
				// An absent djrq leaves the date empty. Any exception, such as a missing nr or
				// djr, is logged and the row view is still returned.
				if(map.get("djrq")!=null){
					results = SDUtils.dateToString(SDUtils.stringToDate(map.get("djrq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd");
				}
				holder.box_item_date.setText(results);
				holder.box_item_title.setText(map.get("nr").toString());
				holder.box_item_user.setText(map.get("djr").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return convertView;
		}
		class Holder{
			public TextView box_item_user;
			public TextView box_item_date;
			public TextView box_item_title;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used by menu_btn and the result code set in
		// CaseUserDxajwj.backdata, which puts sx in the bd bundle. sx "1" reloads from page 0.
		if (1003 == requestCode && 1003 == resultCode) {
			if (data != null) {
				String sx = data.getBundleExtra("bd").getString("sx");
				if (sx.equals("1"))
					onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
