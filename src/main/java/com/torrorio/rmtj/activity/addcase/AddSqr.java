/*
 * Lets the user enter or edit one applicant and returns it to the calling activity. Required
 * labels get a red asterisk. Gender, ethnicity and occupation are picked from dialogs, and the
 * last two lists come in the "b" bundle. When the bundle holds "val", the fields are filled from
 * its comma-joined "value". On confirm every field but the ID number must be non-empty, and the
 * result carries a joined value string, a readable sentence and the position.
 */
package com.torrorio.rmtj.activity.addcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.ExpAdapter;

import java.util.List;
import java.util.Map;

/**
 * 申请人
 * 
 */
public class AddSqr extends Activity implements View.OnClickListener {

	private EditText add_sqr_xm;// 姓名
	private TextView add_sqr_xb;// 性别
	private EditText add_sqr_age;// 年龄
	private EditText add_sqr_lxdh;// 联系电话
	private TextView add_sqr_mz;// 民族
	private TextView add_sqr_zy;// 职业
	private EditText add_sqr_dz;// 地址
	private EditText add_sqr_sfzhm; // 身份证号
	private TextView common_title_text;// 标题
	private Button quxiao_btn;// 取消
	private Button queding_btn;// 确定
	private Button btn_tohome;// 返回首页
	private List<Map<String, Object>> mzlist;// 民族
	private List<Map<String, Object>> zylist;// 职业
	/**
	 * -1 for a new applicant; an edit reads it from the bundle, and it is returned unchanged as
	 * "position".
	 */
	private int position = -1;
	
	// 单选弹出框，选中项写入 text
	private void SCDialog(final TextView text, final String[] items) {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle("请选择");
		singleChoiceDialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						text.setText(items[which]);
					}
				});
		singleChoiceDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_sqr);

		TextView add_text_text_xm = (TextView) findViewById(R.id.add_text_sqr_xm);
		// The same red-asterisk prefix is applied to seven labels; the ID number label is left
		// plain, in line with validation, which never checks it.
		String strtext = "<font color='#FF0000'>*</font>"
				+ add_text_text_xm.getText();
		add_text_text_xm.setText(Html.fromHtml(strtext));

		TextView add_text_sqr_xb = (TextView) findViewById(R.id.add_text_sqr_xb);
		add_text_sqr_xb.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_xb.getText()));

		TextView add_text_sqr_mz = (TextView) findViewById(R.id.add_text_sqr_mz);
		add_text_sqr_mz.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_mz.getText()));

		TextView add_text_sqr_age = (TextView) findViewById(R.id.add_text_sqr_age);
		add_text_sqr_age.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_age.getText()));

		TextView add_text_sqr_zy = (TextView) findViewById(R.id.add_text_sqr_zy);
		add_text_sqr_zy.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_zy.getText()));

		TextView add_text_sqr_lxdh = (TextView) findViewById(R.id.add_text_sqr_lxdh);
		add_text_sqr_lxdh.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_lxdh.getText()));

		TextView add_text_sqr_dz = (TextView) findViewById(R.id.add_text_sqr_dz);
		add_text_sqr_dz.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_sqr_dz.getText()));

		common_title_text = (TextView) findViewById(R.id.common_title_text);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);

		Intent intent = getIntent();
		String subtitle = intent.getStringExtra("subtitle");
		common_title_text.setText(subtitle);

		// The "b" bundle must be present; its "zy" and "mz" lists feed the two expandable-list
		// dialogs.
		Bundle bundle = intent.getBundleExtra("b");
		zylist = (List<Map<String, Object>>) bundle.getSerializable("zy");
		mzlist = (List<Map<String, Object>>) bundle.getSerializable("mz");
		add_sqr_xm = (EditText) findViewById(R.id.add_sqr_xm);
		add_sqr_xb = (TextView) findViewById(R.id.add_sqr_xb);
		add_sqr_xb.setOnClickListener(this);
		add_sqr_age = (EditText) findViewById(R.id.add_sqr_age);
		add_sqr_lxdh = (EditText) findViewById(R.id.add_sqr_lxdh);
		add_sqr_mz = (TextView) findViewById(R.id.add_sqr_mz);
		add_sqr_mz.setOnClickListener(this);
		add_sqr_zy = (TextView) findViewById(R.id.add_sqr_zy);
		add_sqr_zy.setOnClickListener(this);
		add_sqr_dz = (EditText) findViewById(R.id.add_sqr_dz);
		add_sqr_sfzhm = (EditText) findViewById(R.id.add_sqr_sfzhm);
		// 添加一个事件监听，防止输入的年龄出现异常
		add_sqr_age.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is positive only when characters are inserted, so deletions are not
				// checked. Typing "150" parses to 150, which is over 100, so the text becomes
				// "100"; that setText fires this listener again, where 100 passes. Typing "0"
				// becomes "1".
				if (count > 0) {
					int num = Integer.parseInt(s.toString());
					if (num > 100)
						add_sqr_age.setText("100");
					else if (num < 1)
						add_sqr_age.setText("1");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		@SuppressWarnings("unchecked")
		Map<String, String> val = (Map<String, String>) bundle
				.getSerializable("val");
		if (val != null) {
			position = bundle.getInt("position");
			add_sqr_xm.setText(val.get("name"));
			// The address may hold commas of its own: it runs from the sixth field to the last
			// comma, after which the ID number follows.
			String[] value = val.get("value").split(",", 6);
			// A shorter value fills only its leading fields, in the order gender, age, phone,
			// ethnicity, occupation.
			if (value.length > 0) {
				add_sqr_xb.setText(value[0]);
				if (value.length > 1) {
					add_sqr_age.setText(value[1]);
					if (value.length > 2) {
						add_sqr_lxdh.setText(value[2]);
						if (value.length > 3) {
							add_sqr_mz.setText(value[3]);
							if (value.length > 4) {
								add_sqr_zy.setText(value[4]);
								if (value.length > 5) {
									int last = value[5].lastIndexOf(",");
									add_sqr_dz.setText(value[5].substring(0, last));
									add_sqr_sfzhm.setText(value[5].substring(last + 1));
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mail_quxiao) {
			this.finish();
		} else if (id == R.id.add_sqr_xb) {
			String[] items = { "男", "女" };
			SCDialog(add_sqr_xb, items);

		} else if (id == R.id.add_sqr_mz) {
			// Type 0 is handed to ExpAdapter unchanged for both lists.
			DialogShowTwo(add_sqr_mz, "请选择民族", mzlist, 0);
		} else if (id == R.id.add_sqr_zy) {
			DialogShowTwo(add_sqr_zy, "请选择职业名称", zylist, 0);
		} else if (id == R.id.nor_btn_tohome) {
			this.finish();
		} else if (id == R.id.mail_queding) {
			String xm = add_sqr_xm.getText().toString();
			String xb = add_sqr_xb.getText().toString();
			String age = add_sqr_age.getText().toString();
			String lxdh = add_sqr_lxdh.getText().toString();
			String mz = add_sqr_mz.getText().toString();
			String zy = add_sqr_zy.getText().toString();
			String dz = add_sqr_dz.getText().toString();
			String sfzhm = add_sqr_sfzhm.getText().toString();

			// Checks run in form order and stop at the first empty field. An empty ID number still
			// passes: value then ends in a comma, and the edit parsing in onCreate reads that back
			// as an empty ID.
			if (xm == null || xm.length() == 0) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (xb == null || xb.length() == 0) {
				Toast.makeText(this, "请输入性别", Toast.LENGTH_SHORT).show();
				return;
			}
			if (age == null || age.length() == 0) {
				Toast.makeText(this, "请输入年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			if (lxdh == null || lxdh.length() == 0) {
				Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mz == null || mz.length() == 0) {
				Toast.makeText(this, "请输入民族", Toast.LENGTH_SHORT).show();
				return;
			}
			if (zy == null || zy.length() == 0) {
				Toast.makeText(this, "请输入职业名称", Toast.LENGTH_SHORT).show();
				return;
			}
			if (dz == null || dz.length() == 0) {
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("name", xm);
			// This field order matches the split in onCreate, so a returned value can be passed
			// back in "val" and shown again.
			intent.putExtra("value", xb + "," + age + "," + lxdh + "," + mz
					+ "," + zy + "," + dz + "," + sfzhm);
			// The readable sentence uses ASCII and full-width commas and leaves out the ID number.
			intent.putExtra("tjxy", "姓名" + xm + ",性别" + xb + "，民族" + mz
					+ "，年龄" + age + "岁，职业或职务" + zy + "，联系方式" + lxdh + "，单位或住址"
					+ dz);
			intent.putExtra("position", position);
			// The result code is 1010, with position -1 for a new applicant or the edited index.
			setResult(1010, intent);
			this.finish();
		}

	}

	/**
	 * Each call builds a new dialog and adapter and stores them in builder and adapter. A child
	 * click writes that child's "group_name" into text and closes the dialog. Returning false
	 * reports the click as not consumed.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowTwo(final TextView text, String title,
			final List<Map<String, Object>> list, final int type) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.add_ajz_list, null);
		ExpandableListView addlist = (ExpandableListView) textEntryView
				.findViewById(R.id.add_list);
		adapter = new ExpAdapter(this, list, text, type);
		addlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						String zzpc = adapter.getChild(groupPosition,
								childPosition).get("group_name");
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
	 * Shared by the child listener and Dismiss; every DialogShowTwo call replaces it.
	 */
	private ExpAdapter adapter;

	// dialogshow用到的弹出框
	AlertDialog builder;

	/**
	 * Writes the chosen group's "group_name" and closes the current dialog, so it may only run
	 * after DialogShowTwo has set adapter and builder.
	 */
	public void Dismiss(TextView text, int groupPosition) {
		String group_name = adapter.getGroup(groupPosition).get(
				"group_name").toString();
		text.setText(group_name);
		builder.dismiss();
	}

}
