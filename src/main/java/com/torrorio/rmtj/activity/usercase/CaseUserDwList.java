/*
 * Shows a paged list of cases split into two tabs, case_dq (lx 1) and case_yq (lx 2), loaded
 * through CaseManager.findCaseuserzp. Every fetch goes through the handler: message 1 is the first
 * load, 2 a pull-to-refresh and 3 a load-more, and each builds a CaseDocRequestCallBack tagged
 * with that code so onSuccess knows how to apply the reply. The shared p_map carries page, page
 * size, lx and workmemo; GetData creates it, so refresh and load-more depend on onCreate having
 * run first. Each reply holds both tabs' counts and row lists, cached in templist1 and templist2,
 * so switching tabs needs no request. Tapping a row opens CaseUserZpmlList, and a returned sx of
 * "1" triggers a refresh.
 */
package com.torrorio.rmtj.activity.usercase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.CaseAdapter;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseUserDwList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private XListView xListView;

	private TextView case_dq, case_yq, common_title_text;
	private CaseAdapter caseAdapter;
	private Map<String, String> p_map;
	/**
	 * Selected tab: 1 shows templist1 (case_dq), 2 shows templist2 (case_yq); also sent as the
	 * "lx" request parameter.
	 */
	private Integer lx = 1;
	Drawable leftDrawable = null;
	List<Map<String, Object>> list1 = null;
	List<Map<String, Object>> list2 = null;
	List<Map<String, Object>> list3 = null;
	private CaseManager caseManager;
	/**
	 * Rows shown in the list; it is the same object as templist1 or templist2, so appending to it
	 * also grows that tab's cached list.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Next page number to request; a refresh resets it to 1, and a successful refresh or load-more
	 * advances it.
	 */
	private Integer page = 1;
	private Integer pageMax = 15;
	/**
	 * Tab totals from the reply's ms1 and ms2, held as doubles because Gson reads untyped JSON
	 * numbers as Double, then truncated into dqCount and yqCount.
	 */
	double dqCountExact = 0;
	double yqCountExact = 0;
	private Integer dqCount = 0;
	private Integer yqCount = 0;

	private String subtitle;
	private Button btn_tohome;
	private String workmemo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(1), p_map);
				break;
			case 2:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(2), p_map);
				break;
			case 3:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(3), p_map);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_udw_box);
		common_title_text = (TextView) this
				.findViewById(R.id.common_title_text);
		xListView = (XListView) this.findViewById(R.id.lvdw);

		case_dq = (TextView) this.findViewById(R.id.case_dq);
		case_yq = (TextView) this.findViewById(R.id.case_yq);
		case_dq.setOnClickListener(this);
		case_yq.setOnClickListener(this);
		btn_tohome = (Button) this.findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		Intent intent = getIntent();
		// lx arrives as a string extra and is parsed to pick the starting tab.
		lx = Integer.valueOf(intent.getStringExtra("lx"));
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		common_title_text.setText(subtitle);
		// 设置文字左侧图标
		leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());// 设置图标大小
		// case_dq starts as the selected tab with gwn_07; onClick swaps the two icons along with
		// the tab.
		case_dq.setCompoundDrawables(leftDrawable, null, null, null);
		leftDrawable = getResources().getDrawable(R.drawable.gw_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());// 设置图标大小
		case_yq.setCompoundDrawables(leftDrawable, null, null, null);

		case_dq.setText("办理中");
		case_yq.setText("已办结");
		xListView.setDividerHeight(0);

		xListView.setPullRefreshEnable(true);
		// Load-more starts enabled; setmAdapter later turns it on or off from the tab's count.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);

		caseAdapter = new CaseAdapter(this);

		list = new ArrayList<Map<String, Object>>();
		caseManager = new CaseManager(this);
		GetData();
	}

	private void GetData() {
		// A fresh map is built here with page 1; onRefresh and onLoadMore only overwrite its
		// entries.
		p_map = new HashMap<String, String>();
		p_map.put("page", page + "");
		p_map.put("pageMax", pageMax + "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 1;
		// The first load goes out after 1 ms; refresh and load-more wait 2000 ms.
		handler.sendMessageDelayed(msg,1);
	}

	public void onRefresh() {
		// page resets to 1 for this request, and the refresh reply then moves it to 2.
		page = 1;
		p_map.put("page", page + "");
		p_map.put("text", "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 2000);
	}

	public void onLoadMore() {

		// Requests the current page, which the previous success already advanced; a failed
		// load-more leaves it unchanged, so the same page is asked for again.
		p_map.put("page", page + "");
		p_map.put("text", "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 2000);
	}

	@SuppressLint("ResourceAsColor")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list is indexed one below the adapter position, so position 0 has no row and position 3
		// opens list.get(2).
		if (position < 1) {

		} else {
			Map<String, Object> map = list.get(position - 1);
			Intent intent = new Intent(this, CaseUserZpmlList.class);
			Bundle bd = new Bundle();
			if (map.get("number") != null)
				bd.putString("number", map.get("number").toString());
			if (map.get("bianhao") != null)
				bd.putString("bianhao", map.get("bianhao").toString());
			if (map.get("dsr") != null)
				bd.putString("dsr", map.get("dsr").toString());
			// djrq2 and tjksrq2 are passed on under the keys djrq and tjksrq; absent or null
			// values are left out of the bundle.
			if (map.get("djrq2") != null)
				bd.putString("djrq", map.get("djrq2").toString());
			if (map.get("jflb") != null)
				bd.putString("jflb", map.get("jflb").toString());
			if (map.get("djr") != null)
				bd.putString("djr", map.get("djr").toString());
			if (map.get("sldwmc") != null)
				bd.putString("sldwmc", map.get("sldwmc").toString());
			if (map.get("cbr") != null)
				bd.putString("cbr", map.get("cbr").toString());
			if (map.get("tjksrq2") != null)
				bd.putString("tjksrq", map.get("tjksrq2").toString());
			if (map.get("qkjs") != null)
				bd.putString("qkjs", map.get("qkjs").toString());

			bd.putString("lx", lx + "");
			bd.putString("flag", 2 + "");
			intent.putExtras(bd);
			// Request code 1002 pairs with the check in onActivityResult.
			this.startActivityForResult(intent, 1002);
			for (int i = 0; i < xListView.getChildCount(); i++) {
				xListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);// 设置未选中状态的背景色，此处为透明色
			}
			// 改变背景色
			view.setBackgroundColor(Color.GRAY); // 设置选中背景色，即灰色
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 1002 result carrying a bundle under "bd" with sx "1" reloads from page 1;
		// anything else leaves the list untouched.
		if (1002 == requestCode && 1002 == resultCode && null != data) {
			Bundle bd = data.getBundleExtra("bd");
			String sx = bd.getString("sx");
			if (sx.equals("1")) {
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.case_dq) {
			// Switching tabs shows the cached list for the new lx without a request; p_map picks
			// up the new lx on the next refresh or load-more.
			lx = 1;
			setmAdapter();
			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());// 设置图标大小

			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());// 设置图标大小
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.case_yq) {
			lx = 2;
			setmAdapter();
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());// 设置图标大小
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);

			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());// 设置图标大小
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.nor_btn_tohome) {
			backClick();
		}

	}

	/**
	 * Shows the cached rows of the current tab; paging goes on after the pages that tab has
	 * loaded (16 rows are two pages, so load-more asks for page 3). Load-more is enabled only when
	 * the tab's count exceeds pageMax (15). A count of 16 enables it; 15 disables it.
	 */
	private void setmAdapter() {
		if (lx == 1)
			list = templist1;
		else
			list = templist2;
		page = list == null ? 2 : (list.size() + pageMax - 1) / pageMax + 1;

		caseAdapter.setData(list);
		xListView.setAdapter(caseAdapter);
		if ((lx == 1 ? dqCount : yqCount) > pageMax)
			xListView.setPullLoadEnable(true);
		else
			xListView.setPullLoadEnable(false);

		caseAdapter.notifyDataSetChanged();
	}

	/**
	 * Cached rows per tab from the last first-load or refresh reply; null if the reply lacked that
	 * key.
	 */
	List<Map<String, Object>> templist1;
	List<Map<String, Object>> templist2;

	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * 1 is the first load, 2 a refresh and 3 a load-more, matching the handler message that
		 * created it.
		 */
		private int refresh_loader;

		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader = refresh_loader;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();

			// JSON string to map
			Map<String, Object> dataMap = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());

			// Counts change only when present, so a reply without ms1 or ms2 keeps the old count;
			// a count of 12 arrives as 12.0 and shows as 办理中(12).
			if (dataMap.get("ms1") != null) {
				dqCountExact = Double.valueOf(dataMap.get("ms1").toString());
				dqCount = (int) dqCountExact;
			}
			if (dataMap.get("ms2") != null) {
				yqCountExact = Double.valueOf(dataMap.get("ms2").toString());
				yqCount = (int) yqCountExact;
			}

			case_dq.setText("办理中(" + String.valueOf(dqCount) + ")");
			case_yq.setText("已办结(" + String.valueOf(yqCount) + ")");

			// The first load and a refresh replace both tab lists; a load-more only appends to the
			// shown one. A list is null when its key is absent.
			if (refresh_loader != 3) {
				templist1 = (List<Map<String, Object>>) dataMap.get("list1");
				templist2 = (List<Map<String, Object>>) dataMap.get("list2");
			}

			// The first load goes through setmAdapter, which also derives page from the row count
			// and sets load-more from the tab total; if the shown tab's list is null, nothing is
			// displayed.
			if (refresh_loader == 1) {
				if (lx == 1) {
					if (templist1 != null)
						setmAdapter();
				} else {
					if (templist2 != null)
						setmAdapter();
				}
			} else if (refresh_loader == 2) {
				// A refresh swaps in the new list directly and advances page from 1 to 2, leaving
				// the load-more switch as it was.
				if (lx == 1) {
					if (templist1 != null) {
						list = templist1;
						caseAdapter.setData(list);
						xListView.setAdapter(caseAdapter);
					}
				} else {
					if (templist2 != null) {
						list = templist2;
						caseAdapter.setData(list);
						xListView.setAdapter(caseAdapter);
					}
				}
				xListView.stopRefresh();
				xListView.setRefreshTime(SDUtils.dateToString(new Date(),
						"yyyy-MM-dd HH:mm"));
				caseAdapter.notifyDataSetChanged();
				page++;
			} else if (refresh_loader == 3) {
				// Load-more appends the shown tab's next page to its rows.
				List<Map<String, Object>> more = (List<Map<String, Object>>) dataMap.get(lx == 1 ? "list1" : "list2");
				if (more != null) {
					for (Map<String, Object> m : more) {
						list.add(m);
					}
					page++;
				} else {
					// When no rows came back, the scroll below resolves to list.size().
					more = new ArrayList<Map<String, Object>>();
				}
				// Scrolls to the first appended row: with 15 rows and 15 new, list.size() is 30
				// and the selection is 15.
				xListView.setSelection(list.size() - more.size());
				xListView.stopLoadMore();
				caseAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Failures only stop the matching pull indicator; a failed first load changes nothing.
			if (refresh_loader == 2) {
				xListView.stopRefresh();
			} else if (refresh_loader == 3) {
				xListView.stopLoadMore();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		return false;
	}

	// 退出操作
	private void backClick() {
		CaseUserDwList.this.finish();
	}

}
