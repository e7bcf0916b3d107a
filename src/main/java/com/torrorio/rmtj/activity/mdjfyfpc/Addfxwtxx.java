/*
 * Collects one found-problem record in a form and returns it to the caller as an activity result.
 * onCreate reads bundle "b" from the launching intent: "dataMap" supplies the choice lists, an
 * optional "map" pre-fills the fields, and "bh" is passed back unchanged. Tapping a selectable
 * field opens a date or list dialog, and the pick is written into that TextView. The builder field
 * holds the latest picker dialog so its callbacks and Dismiss can close it. Confirming checks the
 * required fields in a fixed order, then packs every field into a map returned with result code
 * 12.
 */
package com.torrorio.rmtj.activity.mdjfyfpc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.ExppcjfAdapter;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.CalendarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加发现问题信息
 */
@SuppressLint("InflateParams")
public class Addfxwtxx extends Activity implements View.OnClickListener {

	private TextView common_title_text, add_wtzl_qt, add_fxwtsj, add_wtzl, add_sfsjxf, add_wtjb, add_clfs,
			add_clxgyp, add_sjrs, add_sjje, add_wzdy;
	private Button btn_tohome, quxiao_btn, queding_btn;
	/**
	 * Latest picker dialog from DialogShowThree or DialogShowTwo; it is replaced each time one
	 * opens and is closed by the pick callbacks and by Dismiss.
	 */
	private AlertDialog builder;
	/**
	 * Adapter of the latest list dialog; Dismiss reads the chosen group from it, so it is only set
	 * once DialogShowTwo has run.
	 */
	private ExppcjfAdapter adapter;
	/**
	 * Choice lists from the caller under keys such as "wtzlList", "wtxzList", "clfsList" and
	 * "cljgList"; onClick casts each one to a list of maps.
	 */
	Map<String, Object> dataMap;
	/**
	 * Index returned unchanged in the result; onCreate overwrites it with the caller's "bh", which
	 * Bundle.getInt gives as 0 when absent.
	 */
	private int bh = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_mdjfyfpc_fxwtxx);

		common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setText("添加发现问题信息");
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);

		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);

		add_fxwtsj = (TextView) findViewById(R.id.add_fxwtsj);
		add_fxwtsj.setOnClickListener(this);
		add_wtzl = (TextView) findViewById(R.id.add_wtzl);
		add_wtzl.setOnClickListener(this);
		add_sfsjxf = (TextView) findViewById(R.id.add_sfsjxf);
		add_sfsjxf.setOnClickListener(this);
		add_wtjb = (TextView) findViewById(R.id.add_wtjb);
		add_wtjb.setOnClickListener(this);
		add_clfs = (TextView) findViewById(R.id.add_clfs);
		add_clfs.setOnClickListener(this);
		add_clxgyp = (TextView) findViewById(R.id.add_clxgyp);
		add_clxgyp.setOnClickListener(this);
		add_wtzl_qt = (TextView) findViewById(R.id.add_wtzl_qt);
		add_sjrs = (TextView) findViewById(R.id.add_sjrs);
		add_sjje = (TextView) findViewById(R.id.add_sjje); // 涉及金额
		add_wzdy = (TextView) findViewById(R.id.add_wzdy);

		Bundle b = getIntent().getBundleExtra("b");
		// getBundleExtra returns null when "b" is missing, so callers must always supply it.
		dataMap = (Map<String, Object>) b.getSerializable("dataMap");

		Map<String, Object> map = (Map<String, Object>) b.getSerializable("map");
		// A non-null "map" pre-fills the form for editing; every key read below must be present,
		// because toString is called on each value.
		if (map != null) {
			String str = map.get("wtsj").toString();
			// Parsing and formatting with the same pattern normalises the stored text; if parsing
			// throws, the raw string is shown as is.
			try {
				Date date = SDUtils.stringToDate(str, "yyyy-MM-dd");
				str = SDUtils.dateToString(date, "yyyy-MM-dd");
			} catch (Exception e) {
				e.getMessage();
			}
			add_fxwtsj.setText(str);

			add_wtzl.setText(map.get("wtzl").toString());
			add_wtzl_qt.setText(map.get("wtzlqt").toString());
			str = map.get("sjrc").toString();
			// The count may arrive as a decimal string: "3.0" parses to 3.0, is cast to 3 and is
			// shown as "3"; an empty value leaves the field blank.
			if (str != null && str.length() > 0) {
				add_sjrs.setText(((int) Double.parseDouble(str)) + "");
			}

			add_sjje.setText(map.get("sjje").toString());
			add_wzdy.setText(map.get("wzzy").toString());

			add_sfsjxf.setText(map.get("sfsjxf").toString());

			add_wtjb.setText(map.get("wtxz").toString());

			add_clfs.setText(map.get("clfs").toString()); // 处理方式

			add_clxgyp.setText(map.get("cljg").toString()); // 处理效果预判
		}

		bh = b.getInt("bh");

		// Each required field's label gets a red asterisk in front of its layout text, rendered
		// through Html.fromHtml.
		TextView add_text_text = (TextView) findViewById(R.id.add_text_wtzl);
		String strtext = "<font color='#FF0000'>*</font>" + add_text_text.getText();
		add_text_text.setText(Html.fromHtml(strtext));

		TextView add_text_text1 = (TextView) findViewById(R.id.add_text_wtzl_qt);
		add_text_text1.setText(Html.fromHtml("<font color='#FF0000'>*</font>" + add_text_text1.getText()));

		TextView add_text_text2 = (TextView) findViewById(R.id.add_text_sjrs);
		add_text_text2.setText(Html.fromHtml("<font color='#FF0000'>*</font>" + add_text_text2.getText()));

		TextView add_text_text3 = (TextView) findViewById(R.id.add_text_wtjb);
		add_text_text3.setText(Html.fromHtml("<font color='#FF0000'>*</font>" + add_text_text3.getText()));

		TextView add_text_text4 = (TextView) findViewById(R.id.add_text_clfs);
		add_text_text4.setText(Html.fromHtml("<font color='#FF0000'>*</font>" + add_text_text4.getText()));

		TextView add_text_text5 = (TextView) findViewById(R.id.add_text_clxgyp);
		add_text_text5.setText(Html.fromHtml("<font color='#FF0000'>*</font>" + add_text_text5.getText()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_fxwtsj: // 发现问题时间
			DialogShowThree(add_fxwtsj, "请选择发现问题时间");
			break;
		case R.id.add_wtzl:
			DialogShowTwo(add_wtzl, "请选择问题种类", (List<Map<String, Object>>) dataMap.get("wtzlList"), 1);
			break;
		case R.id.add_sfsjxf:
			// The yes/no choices are built as groups with a "mc" key, the key Dismiss reads for
			// every field except add_pcr.
			List<Map<String, Object>> listsfsjxf = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapsfsjxf1 = new HashMap<String, Object>();
			mapsfsjxf1.put("mc", "是");
			listsfsjxf.add(mapsfsjxf1);
			Map<String, Object> mapsfsjxf2 = new HashMap<String, Object>();
			mapsfsjxf2.put("mc", "否");
			listsfsjxf.add(mapsfsjxf2);
			DialogShowTwo(add_sfsjxf, "请选择是否排查", listsfsjxf, 1);
			break;
		case R.id.add_wtjb:
			DialogShowTwo(add_wtjb, "请选择问题级别", (List<Map<String, Object>>) dataMap.get("wtxzList"), 1);
			break;
		case R.id.add_clfs:
			DialogShowTwo(add_clfs, "请选择处理方式", (List<Map<String, Object>>) dataMap.get("clfsList"), 1);
			break;
		case R.id.add_clxgyp:
			DialogShowTwo(add_clxgyp, "请选择处理效果预判", (List<Map<String, Object>>) dataMap.get("cljgList"), 1);
			break;

		case R.id.mail_quxiao:
			finish();
			break;
		case R.id.mail_queding:
			// Only the first empty required field is reported, in this order. The time, "sfsjxf",
			// amount and "wzdy" fields may stay empty, and the other-type text is needed only when
			// the type is "其他".
			if (add_wtzl.getText().toString().length() == 0) {
				Dialog_Layout("请选择问题类型");
			} else if (add_wtzl.getText().toString().equals("其他")
					&& add_wtzl_qt.getText().toString().length() == 0) {
				Dialog_Layout("请输入其他问题类型");
			} else if (add_sjrs.getText().toString().length() == 0) {
				Dialog_Layout("请输入涉及人数");
			} else if (add_wtjb.getText().toString().length() == 0) {
				Dialog_Layout("请选择问题级别");
			} else if (add_clfs.getText().toString().length() == 0) {
				Dialog_Layout("请选择处理方式");
			} else if (add_clxgyp.getText().toString().length() == 0) {
				Dialog_Layout("请输入处理效果预判");
			} else {
				// The result uses the same keys onCreate reads, so a returned record can be passed
				// back in as "map" and edited again; "lx" is added as a fixed label.
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("wtsj", add_fxwtsj.getText().toString());
				map.put("wtzl", add_wtzl.getText().toString());
				map.put("wtzlqt", add_wtzl_qt.getText().toString()); // 问题其他
				map.put("sjrc", add_sjrs.getText().toString()); // 涉及人数
				map.put("sjje", add_sjje.getText().toString()); // 涉及金额
				map.put("wzzy", add_wzdy.getText().toString());

				map.put("sfsjxf", add_sfsjxf.getText().toString());

				map.put("wtxz", add_wtjb.getText().toString());

				map.put("clfs", add_clfs.getText().toString());

				map.put("cljg", add_clxgyp.getText().toString());
				map.put("lx", "发现问题信息");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The result bundle goes under the extra "map" (not "b") together with "bh" and is
				// returned with code 12 before the activity closes.
				bundle.putSerializable("map", (Serializable) map);
				bundle.putInt("bh", bh);
				intent.putExtra("map", bundle);
				setResult(12, intent);
				finish();
			}
			break;
		case R.id.nor_btn_tohome:
			finish();
			break;
		}
	}

	/**
	 * Shows bt in a message dialog that the back key cannot cancel, so only its button closes it.
	 * The local builder shadows the field, so this dialog never replaces the current picker.
	 */
	protected void Dialog_Layout(String bt) {
		/*
		 * 对话框布局界面
		 */
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.case_doc_select_sign_alert, null);
		TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(bt);

		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton2("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						builder.dismiss();
					}
				});

		builder.show();
	}

	@SuppressLint("InflateParams")
	private void DialogShowThree(final TextView text, String title) {
		// Opens a calendar picker; a tapped date is written into text as yyyy-MM-dd and the dialog
		// closes through the builder field.
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.calendar, null);
		CalendarView cv = (CalendarView) textEntryView
				.findViewById(R.id.calendarview);
		cv.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date date) {
				text.setText(SDUtils.dateToString(date,
						"yyyy-MM-dd"));
				builder.dismiss();
			}
		});
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.show();
	}

	/**
	 * 弹出对话框
	 */
	@SuppressLint("InflateParams")
	private void DialogShowTwo(final TextView text, String title, List<Map<String, Object>> list,
			int type) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.add_ajz_list, null);
		final ExpandableListView addlist = (ExpandableListView) textEntryView.findViewById(R.id.add_list);
		// type is passed on to the adapter; every caller here passes 1.
		adapter = new ExppcjfAdapter(this, list, text, type);
		// Tapping a child writes that child's "zzqc" value into text and closes the dialog;
		// returning false leaves the list's default click handling in place.
		addlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				String zzpc = adapter.getChild(groupPosition, childPosition).get("zzqc");
				text.setText(zzpc);
				builder.dismiss();
				return false;
			}
		});
		addlist.setAdapter(adapter);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.show();
	}

	/**
	 * Writes the chosen group's name into text, using "user_name" for the add_pcr field and "mc"
	 * otherwise, then closes the latest dialog. For the problem-type field it also updates the
	 * other-type input. It must follow DialogShowTwo, whose adapter and builder it uses.
	 */
	public void Dismiss(TextView text, int groupPosition) {
		String str = "";
		if (text.getId() == R.id.add_pcr) {
			str = adapter.getGroup(groupPosition).get("user_name").toString();
		} else {
			str = adapter.getGroup(groupPosition).get("mc").toString();
		}
		text.setText(str);
		builder.dismiss();

		if (text.getId() == R.id.add_wtzl) { // 问题种类设置其他编写 界面
			wtzl(str);
		}
	}

	/**
	 * 问题种类
	 */
	private void wtzl(String str) {
		// Only "其他" shows the extra input; any other choice hides it and clears its text so a
		// stale value is not returned as "wtzlqt".
		if ("其他".equals(str)) {
			findViewById(R.id.layout_wtzl_qt).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_wtzl_qt).setVisibility(View.GONE);
			add_wtzl_qt.setText("");
		}
	}
}
