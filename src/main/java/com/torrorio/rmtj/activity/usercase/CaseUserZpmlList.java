/*
 * Shows a paged list of documents for one case and lets the user open, delete, play or download
 * entries, upload material, close the case or pass it on. Every server call goes through the
 * handler: a caller fills the shared p_map and then posts a message whose what value picks the
 * CaseManager call and its callback. Each callback then updates list, the adapter and page, or
 * cancels the progress dialog and returns to the caller. p_map is replaced or overwritten by each
 * action, so a request carries only the keys last put there. Downloads run on worker threads and
 * report back through message 8 or runOnUiThread.
 */
package com.torrorio.rmtj.activity.usercase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.Exp2Adapter;
import com.torrorio.rmtj.adapter.PopupWindowAdapter;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.HttpDown;
import com.torrorio.rmtj.util.OpenFiles;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseUserZpmlList extends Activity implements View.OnClickListener, XListView.IXListViewListener, View.OnKeyListener {
	
	/**
	 * A single player for the recording rows; it is stopped and released before a new one replaces
	 * it, and again in backClick.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The upload menu popup; it is dismissed as soon as an entry is picked.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Its measured height, taken in onCreate, raises the popup above this bar.
	 */
	private LinearLayout mail_line;
	
	private Context context;
	private EditText mail_main_search;
	private XListView xListView;
	/**
	 * Row index parsed in ShowData and passed on as the "no" extra.
	 */
	private Integer no = 0;
	private String subtitle;
	private TextView common_title_text;
	/**
	 * Rows on screen: list responses of mode 1 and 2 replace it, mode 3 appends to it, and szAjzFj
	 * adds recording rows to its end. The adapter holds the same reference.
	 */
	private List<Map<String, Object>> list;
	private CaseUserAdapter caseUserAdapter;
	private CaseManager caseManager;
	/**
	 * Request parameters, read only when the handler runs. Save, delete and transfer replace it
	 * with a fresh map, so refresh and load-more put page, lx, flag, number and dsr back each
	 * time.
	 */
	private Map<String, String> p_map;
	private Bundle bd;
	/**
	 * Next page to request: reset to 1 by refresh and search, and raised by one after each list
	 * response whose list is not null.
	 */
	private Integer page = 1;
	private Integer pageMax = 15;
	private Button show_btn;
	private Button quxiao_btn;
	private Button queding_btn;
	private Button btn_tohome;
	private PopupWindowAdapter popupWindowAdapter;
	/**
	 * Mode from the "lx" extra: 1 shows the upload and close buttons and the per-row actions, 2
	 * hides the per-row action view.
	 */
	private Integer lx = 1;
	private boolean isSldj = false;
	private boolean isTjxy = false;
	/**
	 * Case number: the "number" extra is parsed as a double and truncated, so "12.0" becomes 12.
	 * It is sent as text in every request and used in download paths.
	 */
	private Long number = 0L;
	private ProgressDialog dialog;
	/**
	 * Starts empty; the close branch in onClick runs only while it is empty, and it is sent with
	 * saves, deletes and transfers.
	 */
	private String workmemo = "";
	private String dsr = "";
	private String flag = "";
	/**
	 * Scratch value reused to parse number, listsum and row numbers.
	 */
	double numberValue = 0;
	/**
	 * Result options from the latest list response, shown by DialogShowJieAn through Exp2Adapter.
	 */
	private List<Map<String, Object>> dcjglist;
	/**
	 * Material group names from the list response; when non-empty, choosing the image upload asks
	 * for one of them first.
	 */
	String[] smclmc;
	/**
	 * Filled by DwData from the "username" of each entry in listblr.
	 */
	String[] userNames = {};
	/**
	 * Staff list from CaseDwrRequestCallBack; SaveData picks an entry from it by position.
	 */
	List<Map<String, Object>> listblr = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> listd = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> listu = new ArrayList<Map<String, Object>>();
	/**
	 * Total row count reported by the server, parsed from a double and truncated.
	 */
	private Integer listsum = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(1), p_map);
					break;
				case 2:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(2), p_map);
					break;
				case 3:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(3), p_map);
					break;
				case 4:
					caseManager.saveJieGui(new SaveRequestCallBack(), p_map);
					break;
				case 5:
					caseManager.delList(new DelRequestCallBack(), p_map);
					break;
				case 6:
					caseManager.findysscr(new CaseDwrRequestCallBack(), p_map);
					break;
				case 7:
					caseManager.saveYssc(new CaseDwrsaveRequestCallBack(), p_map);
					break;
				// Posted by a download thread: arg1 is 1 when the download reported success, and
				// obj holds the local path. The progress dialog is dismissed either way.
				case 8:
					dialog.dismiss();
					String path = msg.obj.toString();
					if (msg.arg1 == 1) {
						try {
							OpenFiles.openFile(CaseUserZpmlList.this, path);
						} catch (Exception e) {
							Toast.makeText(CaseUserZpmlList.this, "没有找到打开该文件的应用程序", Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.cancel();
						Toast.makeText(CaseUserZpmlList.this, "未发现文件!", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_uyw_box);
		context = this;
		mail_line = (LinearLayout) findViewById(R.id.mail_line);
		// Measuring with unspecified sizes gives mail_line a height before layout, which
		// showPopupWindowm needs.
		mail_line.measure(0, 0);
		xListView = (XListView) findViewById(R.id.case_doc_box_list);
		common_title_text = (TextView) findViewById(R.id.common_title_text);

		mail_main_search = (EditText) findViewById(R.id.mail_main_search);
		mail_main_search.setOnKeyListener(this);
		
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		
		bd = this.getIntent().getExtras();
		lx = Integer.valueOf(bd.getString("lx"));
		numberValue =  Double.valueOf(bd.getString("number"));
		number = (long) numberValue;
		subtitle = bd.getString("bianhao");
		common_title_text.setText(subtitle);
		flag = bd.getString("flag");
		dsr = bd.getString("dsr");
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		// onClick dispatches by id: R.id.mail_quxiao opens the upload menu and R.id.mail_queding
		// starts closing the case.
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		show_btn = (Button) findViewById(R.id.mail_show);
		
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		show_btn.setOnClickListener(this);
		
		// In mode 2 the close button shows only when workmemo is non-empty, and workmemo starts
		// empty.
		if (lx == 1) {
			quxiao_btn.setVisibility(View.VISIBLE);
			queding_btn.setVisibility(View.VISIBLE);
		} else if (lx == 2) {
			if (workmemo.length() != 0) {
				queding_btn.setVisibility(View.VISIBLE);
			}
		}
		show_btn.setVisibility(View.VISIBLE);
		caseUserAdapter = new CaseUserAdapter(this,lx);
		popupWindowAdapter = new PopupWindowAdapter(this);
		list = new ArrayList<Map<String, Object>>();
		caseManager = new CaseManager(this);
		// First-page query; it has no "text" key, so the first load has no search term.
		p_map = new HashMap<String, String>();
		p_map.put("page", "" + page);
		p_map.put("pageMax", "" + pageMax);// pageMax ：每页显示数据条数
		p_map.put("lx", "" + lx);
		p_map.put("flag", flag);
		p_map.put("number", "" + number);
		p_map.put("dsr", dsr + "");
		// Posted rather than called, so the query starts after onCreate returns.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);

		// One progress dialog serves delete, save, transfer and download; callers that set no
		// message show the last one set.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在删除中请稍后…...");
		dialog.setProgressStyle(4);
	}
	
	/**
	 * The item click reads the row's shown text and compares it with the image-upload label. That
	 * choice goes through DialogShowTwo when material types are known; any other choice goes
	 * straight to Opendialogw with the label as the name.
	 */
	private View getPopupWindowContentViewm(List<Map<String, Object>> list,final String flag) {
		int layoutId = R.layout.popup_content_list;
		View contentView = LayoutInflater.from(this).inflate(layoutId, null);

		ListView lv = (ListView) contentView.findViewById(R.id.poplist);

		popupWindowAdapter.setData(list);
		lv.setAdapter(popupWindowAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The text comes from the row view, not the data map, so the match relies on
				// tv_content showing the "mc" value.
				String tx = ((TextView) view.findViewById(R.id.tv_content))
						.getText().toString();

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				if (tx.equals("上传图片材料")) {
					if ((smclmc!=null)&&(smclmc.length>0)) {
						DialogShowTwo(flag);
					}else {
						Opendialogw(tx, flag);
					}
				}else {
					Opendialogw(tx, flag);
				}
			}
		});
		return contentView;
	}

	@SuppressLint("InflateParams")
	private void DialogShowTwo(final String flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择扫描材料类型");
		builder.setItems(smclmc, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Opendialogw(smclmc[which], flag);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	@SuppressLint("RtlHardcoded")
	private void showPopupWindowm(List<Map<String, Object>> list, View anchorView, String flag) {
		View contentView = getPopupWindowContentViewm(list, flag);

		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setBackgroundDrawable(new ColorDrawable());

		int xOff = 5;

		int yOff = mail_line.getMeasuredHeight() + 5;

		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,
				xOff, yOff);

	}

	/************** 点击操作  *****************/
	
	public void Opendialogw(String name, String flag) {
		// Started with request code 1003; onActivityResult refreshes the list when that screen
		// returns result 1003 with sx "1".
		Intent intent = new Intent(this, com.torrorio.rmtj.activity.usercase.CaseUserwj.class);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number", "" + number);
		intent.putExtra("flag", flag);
		intent.putExtra("name", name);
		startActivityForResult(intent, 1003);
	}
	
	/**
	 * lx 5 closes the case with the chosen result jg, and lx 6 saves without jg. Both send message
	 * 4 with a new p_map, and any other value does nothing. The parameter hides the field of the
	 * same name.
	 */
	public void Opendialogsave(int lx,String jg) {
		if (lx == 5) {
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", "" + number);
			p_map.put("lx", "1");//结案
			p_map.put("jg", jg);
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessageDelayed(msg, 1);
			dialog.setMessage("正在保存中请稍后…...");
			dialog.setProgressStyle(4);
			dialog.show();
			
		} else if (lx == 6) {
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", "" + number);
			p_map.put("lx", "2");//保存
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessageDelayed(msg, 1);
			dialog.show();
		}
	}
	
	@SuppressLint("InflateParams")
	private void DialogShowJieAn(final int lx) {
		 final AlertDialog builder = new AlertDialog.Builder(this).create();
		  LayoutInflater inflater = LayoutInflater.from(this);
		  builder.setTitle("请选择调解结果");
		  View textEntryView = inflater.inflate(R.layout.add_ajz_list, null);
		  ExpandableListView addlist = (ExpandableListView)textEntryView.findViewById(R.id.add_list);
		  final Exp2Adapter ad = new Exp2Adapter(context, dcjglist);
		  addlist.setAdapter(ad);
		  builder.setView(textEntryView,0 ,0 ,0 ,0 );
		  builder.setButton("确定", new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int whichButton) {
				   String jg = ad.getJg();
				   Opendialogsave(lx,jg);
				   dialog.dismiss();
				}
		  });
		  builder.setButton2("取消", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int whichButton) {
				  dialog.dismiss();
			  }
		  });
		 builder.show();
	 }
	
	@SuppressLint("InflateParams")
	private void DialogLayout(String bt) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.case_doc_select_sign_alert, null);
		TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(bt);
		builder.setCancelable(false);
		builder.setView(textEntryView,0 ,0 ,0 ,0 );
		builder.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
    }
	
	/************** 点击操作  *****************/

	public void SaveData(int position) {
		// A null or empty staff list does nothing; a position past its end throws, and an entry
		// without "userid" or "username" throws NullPointerException.
		if ((listblr!=null)&&(listblr.size()>0)) {
			Map<String, Object> ms = listblr.get(position);
			p_map = new HashMap<String, String>();
			p_map.put("number", "" + number);
			p_map.put("workmemo", workmemo);
			p_map.put("cbrid", ms.get("userid").toString());
			p_map.put("cbr", ms.get("username").toString());
			Message msg = Message.obtain();
			msg.what = 7;
			handler.sendMessageDelayed(msg, 1);
			dialog.show();
		}
	}
	
	/**
	 * Same transfer request as SaveData, with the staff member given directly.
	 */
	public void SaveDataAll(String username,String userid) {
		p_map = new HashMap<String, String>();
		p_map.put("number", "" + number);
		p_map.put("workmemo", workmemo);
		p_map.put("cbrid", userid);
		p_map.put("cbr", username);
		Message msg = Message.obtain();
		msg.what = 7;
		handler.sendMessageDelayed(msg, 1);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_quxiao) {
			if (lx == 1) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mc", "上传图片材料");
				list.add(map);

				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("mc", "司法确认材料");
				list.add(map1);

				showPopupWindowm(list, v,"1");
			}
		}
		if (v.getId() == R.id.mail_queding) {
			if (lx == 1) {
				if (workmemo.length() == 0) {
					// Both flags are set in the adapter's getView when a row with a matching name
					// is drawn, and cleared whenever the list is replaced.
					if ((isSldj)&&(isTjxy) ) {//必须要有受理登记表和调解协议才能结案
						DialogShowJieAn(5);
					}else {
						DialogLayout("请制作《受理登记表》与调解协议（《调解协议书》或《口头协议登记表》或《未达成调解协议说明》）后再结案！");
					}
				}
			}
		}
		if (v.getId() == R.id.mail_show) {
			// The summary button opens SlidingUser at row 0.
			Intent intent = new Intent(this, SlidingUser.class);
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", "" + number);
			intent.putExtra("no", "0");
			startActivity(intent);
		}
		if (v.getId() == R.id.nor_btn_tohome) {
			// Home leaves the same way as the back key.
			backClick(1);
		}
	}
	

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Sets page to 1 and includes the current search text. The message is delayed 2000 ms, and
		// its mode 2 callback replaces the list and stops the refresh animation. Also used after a
		// delete and after CaseUserwj returns.
		page = 1;
		p_map.put("page", "" + page);
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", "" + lx);
		p_map.put("flag", flag);
		p_map.put("number", "" + number);
		p_map.put("dsr", dsr + "");
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 2000);
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// page was already advanced by the previous response, so this asks for the next page.
		// After a first load page is 2, and mode 3 appends the result.
		p_map.put("page", "" + page);
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", "" + lx);
		p_map.put("flag", flag);
		p_map.put("number", "" + number);
		p_map.put("dsr", dsr + "");
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 2000);
	}
	
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the returned intent to carry a bundle "bd" with key "sx"; a missing key makes
		// equals run on null.
		if (requestCode == 1003 && resultCode == 1003) {
			if (data != null) {
				Bundle bd2 = data.getBundleExtra("bd");
				if (bd2.getString("sx").equals("1")) {
					onRefresh();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InflateParams")
	private void saveDialog_Layout(String no) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		final String allno = no;
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.case_doc_select_sign_alert, null);
		builder.setCancelable(false);
		builder.setView(textEntryView,0 ,0 ,0 ,0 );

		builder.setButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				DeleteData(allno);
				builder.dismiss();
			}
		});
		builder.setButton2("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
    }
	
	public void DeleteData(String no) {
		// Gson reads JSON numbers in an Object map as Double, so a row number arrives as "3.0". It
		// is parsed and truncated to send "3".
		numberValue = Double.valueOf(no);
		p_map = new HashMap<String, String>();
		p_map.put("workmemo", workmemo);
		p_map.put("number", "" + number);
		p_map.put("no", (int) numberValue + "");
		Message msg = Message.obtain();
		msg.what = 5;
		handler.sendMessageDelayed(msg, 1);
		dialog.show();
	}
	
	public void ShowData(String allno) {
		// Same truncation as DeleteData, then opens SlidingUser at that row.
		numberValue = Double.valueOf(allno);
		no = (int) numberValue;
		Intent intent = new Intent(this, SlidingUser.class);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number", "" + number);
		intent.putExtra("no", no+"");
		intent.putExtra("workmemo", workmemo);
		startActivity(intent);
	}

	/**
	 * 当输入法回车健时，执行搜索功能
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Message msg;
		// The search goes once, as the Enter key comes up. Line breaks that Enter put into the
		// field are stripped before searching, and a blank query sends nothing. Returning false
		// lets the EditText still handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			p_map.put("workmemo", workmemo);
			p_map.put("number", "" + number);
			p_map.put("lx", "" + lx);
			// page is put as 1 in p_map even when the query is blank and nothing is sent.
			p_map.put("page", "" + 1);
			String text = mail_main_search.getText().toString().replace("\r", "").replace("\n", "");
			mail_main_search.setText(text);
			if (text != null && !text.trim().equals("")) {
				page = 1;
				p_map.put("text", text);
				msg = Message.obtain();
				msg.what = 1;
				handler.sendMessageDelayed(msg, 1);
			}
		}
		return false;
	}
	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list){
		
		if ((list != null) && (list.size() > 0)) {
			userNames = new String[list.size()];// 转为数组
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> m = list.get(i);
				userNames[i] = m.get("username").toString();
			}
		} else {
			userNames = new String[0];
		}
	}
	
	/**
	 * Adds up to two recording rows to the end of list, and the adapter recognises them by these
	 * exact names. A null map, or a null or empty file name, adds no row. This runs after each
	 * list response that replaces the list, not after load-more.
	 */
	private void szAjzFj(Map<String, Object> ajzfj){
		String bdcrhjd = null;
		String bdcrjzd = null;
		if (ajzfj != null) {
			if (ajzfj.get("bdcrhjd") == null) {
				bdcrhjd = null;
			} else {
				bdcrhjd = ajzfj.get("bdcrhjd").toString();
			}
			if (ajzfj.get("bdcrjzd") == null) {
				bdcrjzd = null;
			} else {
				bdcrjzd = ajzfj.get("bdcrjzd").toString();
			}
			if ((bdcrhjd != null) && (bdcrhjd.length() > 0)) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("name", "情况简述录音");
				map1.put("filename", bdcrhjd);
				list.add(map1);
			}
			if ((bdcrjzd != null) && (bdcrjzd.length() > 0)) {
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("name", "经调解，自愿达成的协议录音");
				map2.put("filename", bdcrjzd);
				list.add(map2);
			}
		}
	}
	/** 返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through backClick, so the caller gets result 1002 and the player is
		// released.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backClick(1);
		}
		return false;
	}
	
	/** 返回 */
	public void backClick(int sx){
		Intent intent = new Intent();
		intent.setClass(this, CaseUserDwList.class);
		Bundle bd = new Bundle();
		bd.putString("sx",sx+"");
		intent.putExtra("bd", bd);
		setResult(1002, intent);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		this.finish();
	}
	
	// 下载文件
		@SuppressLint("SdCardPath")
		private boolean downCldbNum(Long number, String filename, String linkname) {
			
			boolean flag = false;
			String savefilepath = FileUtil.getSaveFilePath(CaseUserZpmlList.this,"ajcldbnum"+File.separator+number);
			String url = Consts.URL + "app/apppicdbnum" + ".shtml" + "?&linkname="+linkname;
			url = url + "&sessionId="+Consts.SESSIONID;
			flag = HttpDown.downMeeting_sign(url + "&userjson=" + Consts.userjson, filename, savefilepath);
			return flag;
		}
		// 下载文件
	@SuppressLint("SdCardPath")
	private boolean downCl(Long number, String filename) {
		boolean flag = false;
			String filepatha = filename.split("_")[0] + File.separator
					+ filename.split("_")[1] + File.separator + filename.split("_")[2] + File.separator
					+ filename;
			String savefilepath1 = FileUtil.getSaveFilePath(CaseUserZpmlList.this,"ajcl"+File.separator+number);
			String savefilepath = Environment.getExternalStorageDirectory().getPath()+File.separator+"rmtjapp"+ File.separator;
			// 检测目录是否存在
			File f = new File(savefilepath);
			if (!f.exists()) {
				f.mkdirs();
			}
			// A name that resolves outside the folder is not downloaded, and the method returns
			// false.
			if (!isInsideFolder(savefilepath, filename)) {
				return false;
			}
			String url = Consts.URL + "file/showimg.shtml?filename=" + filename;
			flag = HttpDown.downMeeting_sign(url, filename, savefilepath);
			return flag;

		}

	/**
	 * Canonical paths resolve ".." and links. The target must then start with the folder plus a
	 * separator: with folder /sdcard/rmtjapp, "../x.mp3" becomes /sdcard/x.mp3 and fails. An empty
	 * name resolves to the folder itself and also fails; an IOException gives false.
	 */
	private boolean isInsideFolder(String folder, String filename) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, filename).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressWarnings("hiding")
	@SuppressLint("NewApi")
	public class CaseUserAdapter extends BaseAdapter {
		private Integer lx = 1;
		private Context context;
		private List<Map<String, Object>> list;

		class Holder {
			public TextView box_item_title;
			public TextView box_item_date;
		}

		public CaseUserAdapter(Context context,Integer lx) {
			this.context = context;
			this.lx = lx;
		}
		
		public CaseUserAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			if (list != null) {
				this.list = list;
			} else {
				list = new ArrayList<Map<String, Object>>();
			}
		}

		/**
		 * Keeps the caller's list reference, so rows the activity adds to list show after
		 * notifyDataSetChanged.
		 */
		public void setData(List<Map<String, Object>> list) {
			if (list != null) {
				this.list = list;
			} else {
				list = new ArrayList<Map<String, Object>>();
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
			return position;
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Only a LinearLayout is reused, since its tag holds the Holder; anything else is
			// inflated anew.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.flyz_list_item,
						null);
				holder = new Holder();
				holder.box_item_title = (TextView) convertView.findViewById(R.id.box_item_title);
				holder.box_item_date = (TextView) convertView.findViewById(R.id.box_item_date);
				convertView.setTag(holder);
			}
			final Map<String, Object> cmap = list.get(position);
			// name is read outside the try block, so every row needs a "name" key.
			final String name = cmap.get("name").toString();
			final String s;
			if(cmap.get("filename")==null){
				s= "";
			}else{
				s= cmap.get("filename").toString();
			}
			// These are substring matches, so any name containing one of these words sets its
			// flag.
			if (name.indexOf("受理登记表") >= 0) 
			{
				isSldj = true;
			}else if(name.indexOf("口头协议登记表") >= 0)
			{isTjxy = true;}
			else if(name.indexOf("调解协议书") >= 0 || name.indexOf("未达成调解协议说明") >= 0)
			{isTjxy = true;}
			try {
				holder.box_item_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This row downloads a .doc through downCldbNum and shows progress;
						// message 8 then opens it or reports that no file was found.
						if (name.contains("未达成调解协议说明")) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									String savefilepath = FileUtil.getSaveFilePath(CaseUserZpmlList.this,"ajcldbnum"+File.separator+number);
									// The row must have a "linkname", or toString throws inside
									// the worker thread.
									boolean fileflag = downCldbNum(number,"未达成调解协议说明.doc",cmap.get("linkname").toString());
									Message msg = handler.obtainMessage();
									msg.what = 8;
									if (fileflag) {
										msg.arg1 = 1;
										
									}else {
										msg.arg1 = 0;
									}
									// The path is sent whether or not the download worked; the
									// handler decides by arg1.
									msg.obj = savefilepath + File.separator + "未达成调解协议说明.doc";
									handler.sendMessage(msg);
								}
							}).start();
							dialog.setMessage("正在下载中请稍后…...");
							dialog.show();

						} else if (name.equals("情况简述录音") || name.equals("经调解，自愿达成的协议录音")) {
							String savefilepath = FileUtil.getSaveFilePath(CaseUserZpmlList.this,"ajcl"+File.separator+number);
							String savefilepath1 = Environment.getExternalStorageDirectory().getPath()+File.separator+"rmtjapp"+ File.separator;
							final String filenameStr = savefilepath1+File.separator+s;
							final File f = new File(filenameStr);
							// A file not yet here is downloaded off the main thread, then played on it.
							new Thread(new Runnable() {
								public void run() {
									boolean flag = isInsideFolder(savefilepath1, s);
									if (flag && (!f.exists() || f.isDirectory())) {
										flag = downCl(number,s);
									}
									if (flag) runOnUiThread(new Runnable() {
										public void run() {
											// The previous player is stopped and released before a new one
											// replaces it, so the earlier recording stops.
											if (mediaPlayer != null) {
												mediaPlayer.stop();
												mediaPlayer.release();
											}
											mediaPlayer = new MediaPlayer();
											try {
												mediaPlayer.setDataSource(filenameStr);
												mediaPlayer.prepare();
												mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(
															MediaPlayer mediaPlayer) {
														mediaPlayer.start();
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}).start();
						} else {
							// Every other row opens the viewer at its "no".
							ShowData(cmap.get("no").toString());
						}
					}
				});
				// Only mode 1 gets an action on the second view; mode 2 hides it.
				if (lx == 1) {
					final String nameStr = cmap.get("name").toString();
					// The registration row gets no action view.
					if (nameStr.equals("人民调解登记表")) {
						holder.box_item_date.setVisibility(View.GONE);
					}else {
						holder.box_item_date.setVisibility(View.VISIBLE);
						
						if (nameStr.equals("情况简述录音") || nameStr.equals("经调解，自愿达成的协议录音")) {
							Drawable drawable_n = getResources().getDrawable(R.drawable.icon6);
							drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
							holder.box_item_date.setCompoundDrawables(null, null, drawable_n, null);
						}
						// For recordings this downloads when needed and shows where the file is;
						// for other rows it asks before deleting.
						holder.box_item_date.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(View v) {
								if (nameStr.equals("情况简述录音") || nameStr.equals("经调解，自愿达成的协议录音")) {
									String savefilepath = FileUtil.getSaveFilePath(CaseUserZpmlList.this,"ajcl"+File.separator+number);
									String savefilepath1 = Environment.getExternalStorageDirectory().getPath()+ File.separator+ "rmtjapp"+ File.separator;
									String filenameStr = savefilepath1+File.separator+s;
									final File f = new File(filenameStr);
									// The download runs off the main thread; its result shows on it.
									new Thread(new Runnable() {
										public void run() {
											boolean flag = isInsideFolder(savefilepath1, s);
											if (flag && (!f.exists() || f.isDirectory())) {
												flag = downCl(number,s);
											}
											if (flag) runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(CaseUserZpmlList.this, "下载完成！", Toast.LENGTH_SHORT).show();
													DialogLayout("下载文件位置：rmtjapp/"+s);
												}
											});
										}
									}).start();
								}else {
									saveDialog_Layout(cmap.get("no").toString());
								}
							}
						});
					}
				} else if (lx == 2) {
					holder.box_item_date.setVisibility(View.GONE);
				}
				// Rows are numbered from 1, so position 0 shows as "1、".
				holder.box_item_title.setText("   " + (position + 1) + "、"+ cmap.get("name").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	//列表查询回调函数
	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * 1 replaces the list (first load or search), 2 replaces it after pull-refresh, 3 appends
		 * a further page.
		 */
		private int refresh_loader;
		
		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader = refresh_loader;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current,boolean isUploading) {
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The whole reply is parsed into a loose map, so numbers come back as Double and lists
			// as lists of maps.
			Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
			dcjglist = (List<Map<String, Object>>) map.get("dcjglist");
			List<Map<String, Object>> smclmclist = (List<Map<String, Object>>) map.get("smclmc");
			// smclmc is only replaced when the reply has entries; otherwise the earlier names
			// stay.
			if ((smclmclist != null) && (smclmclist.size() > 0)) {
				smclmc = new String[smclmclist.size()];// 转为数组
				for (int i = 0; i < smclmclist.size(); i++) {
					Map<String, Object> m = smclmclist.get(i);
					smclmc[i] = m.get("group_name").toString();
				}
			}
			List<Map<String, Object>> templist = (List<Map<String, Object>>) map.get("list");
			Map<String, Object> ajzfj = (Map<String, Object>) map.get("ajzfj");
			
			if (map.get("listsum") != null) {
				numberValue =  Double.valueOf(map.get("listsum").toString());
				listsum = (int) numberValue;
			}
			if (templist != null) {
				// Resets both document flags, since the new rows set them again as they are drawn.
				if (refresh_loader == 1) {
					list = templist;
					isSldj = isTjxy = false;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					if (page == 1) { // 首页
						if (list.size() < pageMax) {
							xListView.setPullRefreshEnable(true);// 开启下拉刷新
						}
						// On the first page, load-more turns on at 11 rows or more: 15 rows enable
						// it, 8 disable it.
						if (list.size() >= 11) { // 满11条开启加载更多，否则关闭
							xListView.setPullLoadEnable(true);// 开启上拉加载
						} else {
							xListView.setPullLoadEnable(false);// 关闭上拉加载
						}
					}
					// Raised after a search as well, so the next load-more asks for page 2.
					page++;
				}
				if (refresh_loader == 2) {
					list = templist;
					isSldj = isTjxy = false;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm"));
					caseUserAdapter.notifyDataSetChanged();
					page++;
				}
				// Appends to the shared list, then scrolls to the first new row: with 15 old and
				// 15 new rows, the selection is 15.
				if (refresh_loader == 3) {
					if (templist != null) { // 数据记录不为空，加入列表
						for (Map<String, Object> m : templist) {
							list.add(m);
						}
						page++;
					} else {
						templist = new ArrayList<Map<String, Object>>();
					}
					xListView.setSelection(list.size() - templist.size());
					xListView.stopLoadMore();
					caseUserAdapter.notifyDataSetChanged();
				}
			} else { // 记录为空
				xListView.setPullRefreshEnable(true);// 开启下拉刷新
			}
			// The recording rows follow a replaced list; a further page has them already.
			if (templist != null && refresh_loader != 3) {
				szAjzFj(ajzfj);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, msg, Toast.LENGTH_SHORT).show();
			if (refresh_loader == 2) {
				xListView.stopRefresh();
			} else if (refresh_loader == 3) {
				xListView.stopLoadMore();
			}
		}
	}
	//查询人员列表回调函数
	
	private class CaseDwrRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
		}
		@Override
		public void onLoading(long total, long current,boolean isUploading) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
			listblr = (List<Map<String, Object>>) map.get("list");
			listd = (List<Map<String, Object>>) map.get("listd");
			listu = (List<Map<String, Object>>) map.get("listu");
			
			DwData(listblr);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
	
	//保存送审结果
	private class CaseDwrsaveRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
		}
		@Override
		public void onLoading(long total, long current,boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The reply body must be an integer, or parseInt throws NumberFormatException. Above 0
			// means success, which leaves the screen with sx 1.
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(CaseUserZpmlList.this,"移送审查成功!", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backClick(1);
			} else {
				dialog.cancel();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.cancel();
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
	// 删除回调函数
	public class DelRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.cancel();
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Above 0 means the delete succeeded; the list is then refreshed through onRefresh.
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {// 成功时返回值大于0
				Toast.makeText(CaseUserZpmlList.this,"删除成功!", Toast.LENGTH_SHORT).show();
				onRefresh();
				dialog.cancel();
			} else {
				dialog.cancel();
			}
		}
	}
	// 保存、结案回调函数
	public class SaveRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.cancel();
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Above 0 means the save or close succeeded, and the screen returns to its caller.
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {// 成功时返回值大于0
				Toast.makeText(CaseUserZpmlList.this,"保存成功!", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backClick(1);
			} else {
				dialog.cancel();
			}
		}
	}
}
