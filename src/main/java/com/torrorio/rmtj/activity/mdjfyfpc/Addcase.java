/*
 * A screen for entering one dispute-screening record and, when the activity is started with a
 * "number" extra, loading that record first. onCreate fills defaults from Consts.user and then
 * calls GetData, which posts message 1 so that CaseManager.editpcjf runs and
 * CaseDocRequestCallBack copies the returned entity into the form. Taps on the fields open list or
 * calendar pickers, and the chosen values drive sfpc, pcfs, pcnr and pcqk, which show or hide the
 * dependent sections and clear the hidden ones. Found-problem rows live in wtxxlist, are edited in
 * Addfxwtxx and are redrawn by setView. On confirm, the input is checked in order, gathered into
 * s_map and sent through message 2 to CaseManager.savepcjf.
 */
package com.torrorio.rmtj.activity.mdjfyfpc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.ExppcjfAdapter;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.CalendarView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class Addcase extends Activity implements View.OnClickListener {

	private Button btn_tohome;
	/**
	 * Holds the whole parsed load response: its "entity", "list", "pcrlist" and "pcnrList" entries
	 * are read later, and the whole map is handed to Addfxwtxx; it stays an empty map until the
	 * load succeeds.
	 */
	Map<String, Object> dataMap = new HashMap<String, Object>();
	private TextView add_djdw, add_djr, add_twh, add_pcnd, add_pcyf,
			add_pcnr_qt, add_pcr, add_jlsj, add_pczq, add_sfpc, add_pcfs,
			add_pcnr, add_zxpcks, add_zxpcjs, add_pcqk;

	private CaseManager caseManager;
	private Button quxiao_btn, queding_btn;
	private TextView common_title_text;
	private AlertDialog builder;
	private ProgressDialog dialog;
	/**
	 * Request parameters for the load call, built in GetData and read by the handler when message
	 * 1 arrives.
	 */
	private Map<String, String> p_map;
	private String number = "";
	/**
	 * Parameters for the save call, filled in stages from user defaults, the loaded entity, picker
	 * choices and finally the form text, so later puts overwrite earlier ones under the same key.
	 */
	private Map<String, String> s_map;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.editpcjf(new CaseDocRequestCallBack(), p_map);
				break;
			case 2:
				caseManager.savepcjf(new saveRequestCallBack(), s_map);
				break;
			}
		}
	};

	private Button btn_add_fxwtxx;
	private LinearLayout layout_wtxxlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mdjfyfpc);

		layout_wtxxlist = (LinearLayout) this
				.findViewById(R.id.layout_wtxxlist);

		add_djdw = (TextView) findViewById(R.id.add_djdw);
		add_djr = (TextView) findViewById(R.id.add_djr);
		add_twh = (TextView) findViewById(R.id.add_twh);

		add_pcnd = (TextView) findViewById(R.id.add_pcnd);
		add_pcyf = (TextView) findViewById(R.id.add_pcyf);
		add_pcnr_qt = (TextView) findViewById(R.id.add_pcnr_qt);

		add_pcr = (TextView) findViewById(R.id.add_pcr);
		add_pcr.setOnClickListener(this);
		add_jlsj = (TextView) findViewById(R.id.add_jlsj);
		add_jlsj.setOnClickListener(this);
		// Defaults the record date to today; a loaded entity's "jlrq" replaces it.
		add_jlsj.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		add_pczq = (TextView) findViewById(R.id.add_pczq);
		add_pczq.setOnClickListener(this);
		add_sfpc = (TextView) findViewById(R.id.add_sfpc);
		add_sfpc.setOnClickListener(this);
		add_pcnr = (TextView) findViewById(R.id.add_pcnr);
		add_pcnr.setOnClickListener(this);
		add_pcfs = (TextView) findViewById(R.id.add_pcfs);
		add_pcfs.setOnClickListener(this);
		add_pcqk = (TextView) findViewById(R.id.add_pcqk);
		add_pcqk.setOnClickListener(this);

		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);

		common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setText("纠纷排查登记");

		btn_add_fxwtxx = (Button) findViewById(R.id.btn_add_fxwtxx);
		btn_add_fxwtxx.setOnClickListener(this);

		add_zxpcks = (TextView) findViewById(R.id.add_zxpcks);
		add_zxpcks.setOnClickListener(this);
		add_zxpcjs = (TextView) findViewById(R.id.add_zxpcjs);
		add_zxpcjs.setOnClickListener(this);

		// 从用户信息中取得登记单位和登记人
		String dept;
		if (Consts.user.get("dept") == null) {
			dept = "";
		} else {
			dept = Consts.user.get("dept").toString();
		}
		add_djdw.setText(dept);
		add_twh.setText(dept);
		String djr;
		if (Consts.user.get("user_name") == null) {
			djr = "";
		} else {
			djr = Consts.user.get("user_name").toString();
		}
		add_djr.setText(djr);
		// These are built before GetData runs, because GetData shows the dialog and the handler
		// uses caseManager.
		caseManager = new CaseManager(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		/* 设置风格: 只有个进度转的风格 */
		dialog.setProgressStyle(4);
		dialog.setCanceledOnTouchOutside(false);
		s_map = new HashMap<String, String>();
		String znumber;
		if (Consts.user.get("pnumber") == null) {
			znumber = "";
		} else {
			znumber = Consts.user.get("pnumber").toString();
		}
		// toIntString turns a decimal text such as "12.0" into "12", and leaves an empty value
		// empty.
		s_map.put("znumber", toIntString(znumber));
		String sssfs = Consts.user.get("sssfs") == null ? "" : Consts.user
				.get("sssfs").toString();
		s_map.put("szsfs", sssfs);

		// 必填项前加红色星号
		TextView add_text_text = (TextView) findViewById(R.id.add_text_pcr);
		// Html.fromHtml turns the font tag into a styled span, so only the asterisk is drawn in
		// red and the label text is kept.
		String strtext = "<font color='#FF0000'>*</font>"
				+ add_text_text.getText(); // 加红色
		add_text_text.setText(Html.fromHtml(strtext));
		TextView add_text_text1 = (TextView) findViewById(R.id.add_text_jlsj);
		add_text_text1.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text1.getText()));
		TextView add_text_text2 = (TextView) findViewById(R.id.add_text_pczq);
		add_text_text2.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text2.getText()));
		TextView add_text_text3 = (TextView) findViewById(R.id.add_text_sfpc);
		add_text_text3.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text3.getText()));
		TextView add_text_text4 = (TextView) findViewById(R.id.add_text_pcfs);
		add_text_text4.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text4.getText()));
		TextView add_text_text5 = (TextView) findViewById(R.id.add_text_pcnr);
		add_text_text5.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text5.getText()));
		TextView add_text_text6 = (TextView) findViewById(R.id.add_text_pcnr_qt);
		add_text_text6.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text6.getText()));
		TextView add_text_text7 = (TextView) findViewById(R.id.add_text_zxpcsjd);
		add_text_text7.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text7.getText()));
		TextView add_text_text8 = (TextView) findViewById(R.id.add_text_pcqk);
		add_text_text8.setText(Html
				.fromHtml("<font color='#FF0000'>*</font>"
						+ add_text_text8.getText()));

		// Runs last, since it needs dialog, caseManager and s_map to exist already.
		GetData();

	}

	/**
	 * Shows the progress dialog and queues the load; the dialog is cancelled by the callback on
	 * both success and failure.
	 */
	private void GetData() {
		dialog.show();
		number = this.getIntent().getStringExtra("number");
		// A missing extra becomes "", and s_map gets a "number" only when a non-empty one was
		// passed, so only then does the save carry it.
		if (number == null || number.equals("")) {
			number = "";
		} else {
			s_map.put("number", toIntString(number));
		}
		p_map = new HashMap<String, String>();
		p_map.put("number", number);
		handler.sendEmptyMessage(1);

	}

	/**
	 * Copies the loaded entity into the form and replays the choices into the visibility helpers,
	 * so the form ends in the same state as if the user had picked each value.
	 */
	private class CaseDocRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.cancel();

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;

			// Gson parses JSON numbers in an untyped map as Double, so ids and numbers arrive as
			// text like "5.0"; that is why toIntString wraps znumber, snumber, pcnd and pcyf
			// below.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			dataMap = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			String str;
			// A null response, a missing "entity" or a null entity leaves the form at its onCreate
			// defaults, and the dialog is still cancelled at the end.
			if (dataMap != null) {
				if (dataMap.get("entity") == null) {
				} else {
					Map<String, Object> entity = (Map<String, Object>) dataMap
							.get("entity");
					if (entity == null) {
					} else {

						if (entity.get("djbm") == null) {
							str = "";
						} else {
							str = entity.get("djbm").toString();
						}
						add_djdw.setText(str);

						if (entity.get("djr") == null) {
							str = "";
						} else {
							str = entity.get("djr").toString();
						}
						add_djr.setText(str);

						if (entity.get("twhmc") == null) {
							str = "";
						} else {
							str = entity.get("twhmc").toString();
						}
						add_twh.setText(str);
						if (entity.get("znumber") == null) {
							str = "";
						} else {
							str = entity.get("znumber").toString();
						}
						s_map.put("znumber", toIntString(str));

						if (entity.get("tjymc") == null) {
							str = "";
						} else {
							str = entity.get("tjymc").toString();
						}
						add_pcr.setText(str);

						if (entity.get("snumber") == null) {
							str = "";
						} else {
							str = entity.get("snumber").toString();
						}
						s_map.put("snumber", toIntString(str));
						if (entity.get("jlrq") == null) {
							str = "";
						} else {
							str = entity.get("jlrq").toString();
						}
						// Normalises the date text to yyyy-MM-dd; if the conversion throws, str
						// keeps the raw text (an empty one included) and that is shown instead.
						try {
							str = SDUtils.dateToString(
									SDUtils.stringToDate(str, "yyyy-MM-dd"),
									"yyyy-MM-dd");
						} catch (Exception e) {
							e.getMessage();
						}
						add_jlsj.setText(str);

						if (entity.get("pcnd") == null) {
							str = "";
						} else {
							str = entity.get("pcnd").toString();
						}
						add_pcnd.setText(toIntString(str));

						if (entity.get("pcyf") == null) {
							str = "";
						} else {
							str = entity.get("pcyf").toString();
						}
						add_pcyf.setText(toIntString(str));

						if (entity.get("pczq") == null) {
							str = "";
						} else {
							str = entity.get("pczq").toString();
						}
						add_pczq.setText(str);

						if (entity.get("bzqsfpc") == null) {
							str = "";
						} else {
							str = entity.get("bzqsfpc").toString();
						}
						add_sfpc.setText(str);
						// sfpc must run here with the loaded value so the method and situation
						// sections become visible before they are filled; for any value other than
						// "是" it clears them and nothing deeper is read.
						sfpc(str);

						if ("是".equals(str)) {
							if (entity.get("pcfs") == null) {
								str = "";
							} else {
								str = entity.get("pcfs").toString();
							}
							add_pcfs.setText(str);
							pcfs(str);

							// The content, "其他" text and date range are read only for "专项排查";
							// otherwise pcfs has already hidden and blanked those fields.
							if ("专项排查".equals(str)) {

								if (entity.get("pcnr") == null) {
									str = "";
								} else {
									str = entity.get("pcnr").toString();
								}
								add_pcnr.setText(str);
								pcnr(str);

								if ("其他".equals(str)) {
									if (entity.get("pcnrqt") == null) {
										str = "";
									} else {
										str = entity.get("pcnrqt").toString();
									}
									add_pcnr_qt.setText(str);

								}
								if (entity.get("zxpcks") == null) {
									str = "";
								} else {
									str = entity.get("zxpcks").toString();
								}
								try {
									str = SDUtils
											.dateToString(
													SDUtils.stringToDate(str,
															"yyyy-MM-dd"),
													"yyyy-MM-dd");
								} catch (Exception e) {
									e.getMessage();
								}
								add_zxpcks.setText(str);

								if (entity.get("zxpcjs") == null) {
									str = "";
								} else {
									str = entity.get("zxpcjs").toString();
								}
								try {
									str = SDUtils
											.dateToString(
													SDUtils.stringToDate(str,
															"yyyy-MM-dd"),
													"yyyy-MM-dd");
								} catch (Exception e) {
									e.getMessage();
								}
								add_zxpcjs.setText(str);
							}

							if (entity.get("pcqk") == null) {
								str = "";
							} else {
								str = entity.get("pcqk").toString();
							}
							add_pcqk.setText(str);
							// pcqk runs before the list is assigned, because for "发现问题" it sets
							// wtxxlist to a new empty list; assigning first would lose the loaded
							// rows.
							pcqk(str);

							if ("发现问题".equals(str)) {
								wtxxlist = (List<Map<String, Object>>) dataMap
										.get("list");
								setView();
							}

						}
					}

				}
			}
			dialog.cancel();

		}
	}

	/**
	 * Found-problem rows, each a map with keys such as "wtsj", "wtzl" and "sjrc"; it is null
	 * whenever the situation is not "发现问题".
	 */
	private List<Map<String, Object>> wtxxlist;

	@Override
	public void onClick(View v) {
		Map<String, Object> mappcfs1, mappcfs2;
		Map<String, Object> mapsfpc1, mapsfpc2;
		Map<String, Object> mappczq1, mappczq2;
		Map<String, Object> mappcqk1, mappcqk2;
		switch (v.getId()) {
		case R.id.nor_btn_tohome:
			this.finish();
			break;
		// The person choices come from the load response's "pcrlist"; Dismiss stores the chosen
		// person's "number" as snumber.
		case R.id.add_pcr:
			DialogShowTwo(add_pcr, "请选择排查人",
					(List<Map<String, Object>>) dataMap.get("pcrlist"), 1);
			break;
		case R.id.add_jlsj:
			DialogShowThree(add_jlsj, "请选择记录时间");
			break;
		// Fixed two-item lists use the key "mc", which is the key Dismiss reads back for every
		// field except add_pcr.
		case R.id.add_pczq:
			List<Map<String, Object>> listpczq = new ArrayList<Map<String, Object>>();
			mappczq1 = new HashMap<String, Object>();
			mappczq1.put("mc", "上半月");
			listpczq.add(mappczq1);
			mappczq2 = new HashMap<String, Object>();
			mappczq2.put("mc", "下半月");
			listpczq.add(mappczq2);
			DialogShowTwo(add_pczq, "请选择排查周期", listpczq, 1);
			break;
		case R.id.add_sfpc:
			List<Map<String, Object>> listsfpc = new ArrayList<Map<String, Object>>();
			mapsfpc1 = new HashMap<String, Object>();
			mapsfpc1.put("mc", "是");
			listsfpc.add(mapsfpc1);
			mapsfpc2 = new HashMap<String, Object>();
			mapsfpc2.put("mc", "否");
			listsfpc.add(mapsfpc2);
			DialogShowTwo(add_sfpc, "请选择是否排查", listsfpc, 1);
			break;
		case R.id.add_pcfs:
			List<Map<String, Object>> listpcfs = new ArrayList<Map<String, Object>>();
			mappcfs1 = new HashMap<String, Object>();
			mappcfs1.put("mc", "例行排查");
			listpcfs.add(mappcfs1);
			mappcfs2 = new HashMap<String, Object>();
			mappcfs2.put("mc", "专项排查");
			listpcfs.add(mappcfs2);
			DialogShowTwo(add_pcfs, "请选择排查方式", listpcfs, 1);
			break;
		case R.id.add_pcnr:
			DialogShowTwo(add_pcnr, "请选择排查内容",
					(List<Map<String, Object>>) dataMap.get("pcnrList"), 1);
			break;
		case R.id.add_zxpcks:
			DialogShowThree(add_zxpcks, "请选择专项排查开始时间");
			break;
		case R.id.add_zxpcjs:
			DialogShowThree(add_zxpcjs, "请选择专项排查结束时间");
			break;
		case R.id.add_pcqk:
			List<Map<String, Object>> listpcqk = new ArrayList<Map<String, Object>>();
			mappcqk1 = new HashMap<String, Object>();
			mappcqk1.put("mc", "发现问题");
			listpcqk.add(mappcqk1);
			mappcqk2 = new HashMap<String, Object>();
			mappcqk2.put("mc", "未发现问题");
			listpcqk.add(mappcqk2);
			DialogShowTwo(add_pcqk, "请选择排查情况", listpcqk, 1);
			break;
		// Index -1 tells Addfxwtxx and onActivityResult that this is a new row, not an edit.
		case R.id.btn_add_fxwtxx:
			Intent intent = new Intent(this, Addfxwtxx.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("dataMap", (Serializable) dataMap);
			bundle.putInt("bh", -1);
			intent.putExtra("b", bundle);
			startActivityForResult(intent, 12);
			break;
		case R.id.mail_quxiao:
			this.finish();
			break;
		case R.id.mail_queding:
			// Checks run in order and stop at the first failure; each break leaves the switch, so
			// message 2 is never sent for invalid input.
			if (add_pcr.getText().toString().length() == 0) {
				Dialog_Layout("请选择排查人");
				break;
			} else if (add_jlsj.getText().toString().length() == 0) {
				Dialog_Layout("请选择记录时间");
				break;
			} else if (add_pcnd.getText().toString().length() == 0
					|| add_pcyf.getText().toString().length() == 0
					|| add_pczq.getText().toString().length() == 0) {
				Dialog_Layout("请输入排查周期");
				break;
			} else if (add_sfpc.getText().toString().length() == 0) {
				Dialog_Layout("请选择是否排查");
				break;
			} else {
				// Method, content and date range are required only when add_sfpc is "是", and the
				// situation check below applies to both methods; a "否" record skips to the
				// collection step.
				if (add_sfpc.getText().toString().equals("是")) {
					if (add_pcfs.getText().toString().length() == 0) {
						Dialog_Layout("请选择排查方式");
						break;
					} else {
						if (add_pcfs.getText().toString().equals("专项排查")) {
							if (add_pcnr.getText().toString().length() == 0) {
								Dialog_Layout("请选择排查内容");
								break;
							} else if (add_pcnr.getText().toString()
									.equals("其他")
									&& add_pcnr_qt.getText().toString()
											.length() == 0) {
								Dialog_Layout("请输入其他类型排查内容");
								break;
							} else if (add_zxpcks.getText().toString().length() == 0
									|| add_zxpcjs.getText().toString().length() == 0) {
								Dialog_Layout("请选择专项排查时间段");
								break;
							} else if (SDUtils.dateDiff(add_zxpcjs.getText()
									.toString(), add_zxpcks.getText()
									.toString(), "yyyy-MM-dd", "d") > 0) {
								Dialog_Layout("专项排查开始时间不能大于结束时间");
								break;
							} else {
								try {
									@SuppressWarnings("deprecation")
									Integer pcnd = Integer.parseInt(add_pcnd
											.getText().toString()) - 1900;
									@SuppressWarnings("deprecation")
									Integer pcyf = Integer.parseInt(add_pcyf
											.getText().toString()) - 1;
									@SuppressWarnings("deprecation")
									Date date1 = SDUtils.stringToDate(
											add_zxpcjs.getText().toString(),
											"yyyy-MM-dd");
									@SuppressWarnings("deprecation")
									Date date2 = SDUtils.stringToDate(
											add_zxpcks.getText().toString(),
											"yyyy-MM-dd");

									// Both range ends must fall inside the entered year and month;
									// a start or end in the next month fails this check.
									if (date1.getYear() != pcnd
											|| date1.getMonth() != pcyf
											|| date2.getYear() != pcnd
											|| date2.getMonth() != pcyf) {
										Dialog_Layout("专项排查时间段须处于排查周期时间内");
										break;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
						if (add_pcqk.getText().toString().length() == 0) {
							Dialog_Layout("请选择排查情况");
							break;
						}
					}
				}
				// Every field is copied, hidden ones included; the visibility helpers have emptied
				// those, so they go out as empty strings.
				s_map.put("djbm", add_djdw.getText().toString());
				s_map.put("djr", add_djr.getText().toString());
				s_map.put("jlrq", add_jlsj.getText().toString());
				s_map.put("pcnd", add_pcnd.getText().toString());
				s_map.put("pcyf", add_pcyf.getText().toString());
				s_map.put("pczq", add_pczq.getText().toString());
				s_map.put("bzqsfpc", add_sfpc.getText().toString());
				s_map.put("pcfs", add_pcfs.getText().toString());
				s_map.put("pcqk", add_pcqk.getText().toString());
				s_map.put("pcnr", add_pcnr.getText().toString());
				s_map.put("pcnrqt", add_pcnr_qt.getText().toString());
				s_map.put("zxpcks", add_zxpcks.getText().toString());
				s_map.put("zxpcjs", add_zxpcjs.getText().toString());
				// Merges the rows into one comma-joined value per key, so two rows with "wtzl" "A"
				// and "B" send wtzl "A,B"; the first value for a key is stored bare, and later
				// ones are appended after a comma.
				if (wtxxlist != null && wtxxlist.size() > 0) {
					Map<String, String> mapdata = new HashMap<String, String>();
					for (Map<String, Object> map : wtxxlist) {
						for (String key : map.keySet()) {
							String data;
							if (mapdata.get(key) == null) {
								data = "";
							} else {
								data = mapdata.get(key).toString();
							}
							if (mapdata.get(key) == null) {
								mapdata.put(key, map.get(key).toString());
							} else {
								mapdata.put(key, new StringBuilder(data)
										.append(",").append(map.get(key))
										.toString());
							}
						}
					}
					for (String key : mapdata.keySet()) {
						s_map.put(key, mapdata.get(key));
					}
				}
			}
			// Reached only when no check above has failed.
			handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Addfxwtxx's reply is accepted only when the request code and the result code are both
		// 12, and the row comes back in the "map" entry of the bundle extra "map".
		if (requestCode == 12 && resultCode == 12) {
			if (data == null) {
				return;
			} else {
				Bundle bundle = data.getBundleExtra("map");
				Map<String, Object> map = (Map<String, Object>) bundle
						.get("map");
				if (map != null) {
					int bh = bundle.getInt("bh");
					// An edited row is removed at its index and the new version is appended, so
					// after an edit that row moves to the end of the list and gets the last
					// position number.
					if (bh != -1) {
						wtxxlist.remove(bh);
					}
					wtxxlist.add(map);
					setView();
				}
			}

		}
	}

	private int fxwtxxcount = 0;

	/**
	 * Rebuilds all rows from wtxxlist, numbering them from 1; with a null or empty list it changes
	 * nothing, so rows that are already shown stay.
	 */
	private void setView() {
		if (wtxxlist != null && wtxxlist.size() > 0) {
			layout_wtxxlist.removeAllViews();
			fxwtxxcount = 0;
			for (Map<String, Object> map : wtxxlist) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.activity_add_mdjfyfpc_fxwtxx_item, null);
				TextView fxwtxx_item_xh = (TextView) view
						.findViewById(R.id.fxwtxx_item_xh);
				TextView fxwtxx_item_wtsj = (TextView) view
						.findViewById(R.id.fxwtxx_item_wtsj);
				TextView fxwtxx_item_wtzl = (TextView) view
						.findViewById(R.id.fxwtxx_item_wtzl);
				TextView fxwtxx_item_sjrs = (TextView) view
						.findViewById(R.id.fxwtxx_item_sjrs);
				fxwtxxcount++;
				// fxwtxxcount is reset before the loop, so the numbers shown always start at 1 and
				// match list index plus 1.
				fxwtxx_item_xh.setText(fxwtxxcount + "");
				String str;
				if (map.get("wtsj") == null) {
					str = "";
				} else {
					str = map.get("wtsj").toString();
				}
				try {
					str = SDUtils.dateToString(
							SDUtils.stringToDate(str, "yyyy-MM-dd"),
							"yyyy-MM-dd");
				} catch (Exception e) {
					e.getMessage();
				}
				fxwtxx_item_wtsj.setText(str);
				fxwtxx_item_wtzl.setText(map.get("wtzl") == null ? "" : map
						.get("wtzl").toString());
				// A missing "sjrc" shows as "0"; a Gson decimal such as "3.0" shows as "3".
				fxwtxx_item_sjrs.setText(toIntString(map.get("sjrc") == null ? "0"
						: map.get("sjrc").toString()));
				// Captures the 1-based position for the row's click handler, which turns it back
				// into an index with p - 1.
				final int p = fxwtxxcount;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogShowTwo(view, p);

					}
				});
				layout_wtxxlist.addView(view);
			}
		}
	}

	/**
	 * Row menu items; the click handler matches on the item text, not on the index.
	 */
	private String[] smclmc = new String[] { "修改", "删除" };

	/**
	 * Opens the menu for one row: "修改" sends that row and its index to Addfxwtxx, and "删除" removes
	 * it from the list and redraws.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowTwo(final View view, final int p) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setItems(smclmc, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (smclmc[which].equals("修改")) {
					Intent intent = new Intent(Addcase.this, Addfxwtxx.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dataMap", (Serializable) dataMap);
					bundle.putSerializable("map", (Serializable) wtxxlist
							.get(p - 1));
					bundle.putInt("bh", p - 1);
					intent.putExtra("b", bundle);
					startActivityForResult(intent, 12);
				} else if (smclmc[which].equals("删除")) {
					// The row view is removed directly because setView leaves the layout as it is
					// when the last row has been deleted.
					layout_wtxxlist.removeView(view);
					wtxxlist.remove(p - 1);
					setView();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private ExppcjfAdapter adapter;

	/**
	 * Shows an expandable picker whose adapter gets the target TextView and type; the dialog and
	 * adapter are kept in fields so that Dismiss and the child listener close and read this
	 * instance.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowTwo(final TextView text, final String title,
			List<Map<String, Object>> list, final int type) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		View textEntryView1 = LayoutInflater.from(this).inflate(
				R.layout.add_ajz_list, null);
		ExpandableListView addlist = (ExpandableListView) textEntryView1
				.findViewById(R.id.add_list);
		adapter = new ExppcjfAdapter(this, list, text, type);
		addlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child pick writes that child's "zzqc" value straight into the target and
				// closes the dialog, with no visibility update.
				String zzpc = adapter.getChild(groupPosition,
						childPosition).get("zzqc");
				text.setText(zzpc);
				builder.dismiss();
				return false;
			}
		});
		addlist.setAdapter(adapter);
		builder.setView(textEntryView1, 0, 0, 0, 0);
		builder.show();

	}

	/**
	 * Applies a group pick from the current adapter: add_pcr takes "user_name" and also stores the
	 * group's "number" as snumber, and every other field takes "mc".
	 */
	public void Dismiss(TextView text, int groupPosition) {
		String str = "";
		if (text.getId() == R.id.add_pcr) {
			str = adapter.getGroup(groupPosition).get("user_name").toString();
			String snumber = adapter.getGroup(groupPosition).get("number")
					.toString();
			s_map.put("snumber", toIntString(snumber));

		} else {
			str = adapter.getGroup(groupPosition).get("mc").toString();
		}
		text.setText(str);
		builder.dismiss();

		// The four fields that control sections re-run their helper, so picking a new value
		// immediately shows or clears the dependent parts.
		if (text.getId() == R.id.add_sfpc) {
			sfpc(str);
		}
		if (text.getId() == R.id.add_pcfs) {
			pcfs(str);
		}
		if (text.getId() == R.id.add_pcnr) {
			pcnr(str);
		}

		if (text.getId() == R.id.add_pcqk) {
			pcqk(str);
		}

	}

	/**
	 * Truncates toward zero, for example "5.0" gives "5" and "12.7" gives "12". An empty string,
	 * as for a missing value, stays empty; other non-numeric text throws NumberFormatException.
	 */
	private String toIntString(String str) {
		return str.length() == 0 ? str : String.valueOf((int) Float.parseFloat(str));
	}

	/**
	 * "发现问题" shows the problem section and starts an empty row list; any other value hides it,
	 * removes the drawn rows and drops the list to null.
	 */
	private void pcqk(String str) {
		if ("发现问题".equals(str)) {
			findViewById(R.id.layout_fcwtxx).setVisibility(View.VISIBLE);
			wtxxlist = new ArrayList<Map<String, Object>>();
		} else {
			findViewById(R.id.layout_fcwtxx).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_wtxxlist)).removeAllViews();
			if (wtxxlist != null) {
				wtxxlist.clear();
				wtxxlist = null;
			}
		}
	}

	/**
	 * Only "是" keeps the method and situation sections; any other value, including "", hides them
	 * and blanks their text.
	 */
	private void sfpc(String str) {
		if ("是".equals(str)) {
			findViewById(R.id.layout_pcfs).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_pcqk).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_pcfs).setVisibility(View.GONE);
			add_pcfs.setText("");
			findViewById(R.id.layout_pcqk).setVisibility(View.GONE);
			add_pcqk.setText("");
		}
	}

	/**
	 * Only "专项排查" keeps the content and date-range sections; otherwise both are hidden and their
	 * text is blanked.
	 */
	private void pcfs(String str) {
		if ("专项排查".equals(str)) {
			findViewById(R.id.layout_pcnr).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_zxpcsjd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_pcnr).setVisibility(View.GONE);
			add_pcnr.setText("");
			findViewById(R.id.layout_zxpcsjd).setVisibility(View.GONE);
			add_zxpcks.setText("");
			add_zxpcjs.setText("");
		}
	}

	/**
	 * The free-text content field stays visible only for "其他" and is emptied otherwise.
	 */
	private void pcnr(String str) {
		if ("其他".equals(str)) {
			findViewById(R.id.layout_pcnr_qt).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_pcnr_qt).setVisibility(View.GONE);
			add_pcnr_qt.setText("");
		}
	}

	/**
	 * Date picker that writes the tapped day as yyyy-MM-dd; it reuses the builder field, so its
	 * listener closes whichever picker dialog that field holds at the time of the tap.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowThree(final TextView text, final String title) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		View textEntryView1 = LayoutInflater.from(this).inflate(
				R.layout.calendar, null);
		CalendarView cv = (CalendarView) textEntryView1
				.findViewById(R.id.calendarview);
		cv.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date date) {
				text.setText(SDUtils.dateToString(date, "yyyy-MM-dd"));
				builder.dismiss();
			}
		});
		builder.setView(textEntryView1, 0, 0, 0, 0);
		builder.show();
	}

	/**
	 * Message dialog used by validation; it cannot be cancelled by back or an outside touch, so
	 * only its button closes it, and its local builder leaves the picker field untouched.
	 */
	@SuppressLint("InflateParams")
	protected void Dialog_Layout(String bt) {
		AlertDialog builder = new AlertDialog.Builder(this).create();
		View textEntryView1 = LayoutInflater.from(this).inflate(
				R.layout.case_doc_select_sign_alert, null);
		TextView abt = (TextView) textEntryView1.findViewById(R.id.abt);
		abt.setText(bt);
		builder.setCancelable(false);
		builder.setView(textEntryView1, 0, 0, 0, 0);
		builder.setButton2("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Save result. Only saveFailed "0" counts as success, and a missing flag is treated as a
	 * failure.
	 */
	private class saveRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(Addcase.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			String json = responseInfo.result;

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			String saveFailed;
			// A response without "saveFailed" is treated like a failure; on failure the toast
			// shows "errorMessage", or an empty text when none is given.
			if (map.get("saveFailed") == null) {
				saveFailed = "1";
			} else {
				saveFailed = map.get("saveFailed").toString();
			}
			if ("0".equals(saveFailed)) {
				Toast.makeText(Addcase.this, "保存成功！", Toast.LENGTH_SHORT).show();
				// The activity closes only on a successful save; on failure it stays open with the
				// entered data.
				Addcase.this.finish();
			} else {
				String s = map.get("errorMessage") == null ? "" : map.get(
						"errorMessage").toString();
				Toast.makeText(Addcase.this, s, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
