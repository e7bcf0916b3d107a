/*
 * Shows a paged list of records loaded through CaseManager and lets the user edit or delete one.
 * Each request first stores its parameters in p_map and posts a message; the handler then calls
 * findlistpcjf for what 1 or deletepcjf for what 2, and the callbacks update the adapter. lx
 * records why a load started (1 first load, 2 pull refresh, 3 load more) and count holds the page
 * number. The list callback uses both to replace or append rows and to stop the right indicator.
 */
package com.torrorio.rmtj.activity.mdjfyfpc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.torrorio.rmtj.adapter.JfpcAdapter;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JfpcList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView xListView;
	private JfpcAdapter adapter;
	private Button btn_tohome;
	/**
	 * Load mode: 1 first load, 2 refresh, 3 load more; CaseDocRequestCallBack reads it to choose
	 * between replacing and appending rows.
	 */
	private Integer lx = 1;
	/**
	 * Page number sent as "count"; first load and refresh reset it to 1.
	 */
	private Integer count = 1;
	private TextView common_title_text;
	private CaseManager caseManager;

	/**
	 * Parameters of the pending request; they are rebuilt before each send and read by the handler
	 * when the message runs.
	 */
	private Map<String, String> p_map;
	private String[] smclmc = { "修改", "删除" };
	/**
	 * List position of the row last tapped, used by a successful delete; -1 when there is none.
	 */
	private int xposition = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.findlistpcjf(new CaseDocRequestCallBack(), p_map);
				break;
			case 2:
				caseManager.deletepcjf(new deleteRequestCallBack(), p_map);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.case_jfpc_box);
		xListView = (XListView) findViewById(R.id.list);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setText("矛盾纠纷排查预防");
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a page of at least 10 rows arrives.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		adapter = new JfpcAdapter(this);

		xListView.setAdapter(adapter);
		caseManager = new CaseManager(this);
		GetData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nor_btn_tohome:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Only positions from 1 upward open the menu; the raw position is the adapter index here
		// and also the index a later delete removes.
		if (position >= 1) {
			xposition = position;
			Map<String, Object> item = adapter.getItem(position);
			String number = item.get("number").toString();
			DialogShowTwo(number);
		}
	}

	@SuppressLint("InflateParams")
	private void DialogShowTwo(final String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setItems(smclmc, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Menu items are told apart by their text in smclmc. Edit starts Addcase with the
				// row's "number", and delete posts a request keyed by that number.
				if (smclmc[which].equals("修改")) {
					Intent intent = new Intent(JfpcList.this, Addcase.class);
					intent.putExtra("number", number);
					startActivity(intent);
				} else if (smclmc[which].equals("删除")) {
					p_map = new HashMap<String, String>();
					p_map.put("number", number);
					handler.sendEmptyMessage(2);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void GetData() {
		lx = 1;
		count = 1;
		p_map = new HashMap<String, String>();
		p_map.put("count", count + "");
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onRefresh() {
		lx = 2;
		count = 1;
		p_map = new HashMap<String, String>();
		p_map.put("count", count + "");
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onLoadMore() {
		lx = 3;
		// Example: after two loaded pages count is 2, so this asks for page 3.
		count++;
		p_map = new HashMap<String, String>();
		p_map.put("count", count + "");
		handler.sendEmptyMessage(1);
	}

	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			// The indicator stops, and a page that did not come is asked for again next time.
			if (lx == 2) {
				xListView.stopRefresh();
			} else if (lx == 3) {
				count--;
				xListView.stopLoadMore();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			Map<String, Object> dataMap = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			if (dataMap != null) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap
						.get("list");
				// An empty or missing list leaves the rows and the load-more setting as they were,
				// but the indicators below still stop.
				if (list != null && list.size() > 0) {
					if (lx == 1) {
						adapter.setData(list);
					} else if (lx == 2) {
						adapter.setData(list);
					} else {
						adapter.addData(list);
					}
					// A short page means no more data: 7 rows turn load-more off, while 10 rows
					// keep it on.
					if (list.size() < 10) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
			if (lx == 2) {
				xListView.stopRefresh();
			} else if (lx == 3) {
				xListView.stopLoadMore();
			}
		}
	}

	private class deleteRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JfpcList.this, "删除失败~", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			// Only a response body of exactly "1" counts as deleted; the tapped row is then
			// removed locally without reloading the list.
			if ("1".equals(json)) {
				if (xposition != -1) {
					adapter.delete(xposition);
					xposition = -1;
				}
				Toast.makeText(JfpcList.this, "删除成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(JfpcList.this, "删除失败~", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
