/*
 * Runs one Android screen that collects a new mediation case and submits it to the server.
 * onCreate binds the views, stars the required labels, fills in today's dates and the signed-in
 * user, and posts message 1 to the handler; CaseAddRequestCallBack then loads the option lists and
 * the default place fields. Clicks open pickers (DialogShowTwo, DialogShowThree, DialogShowFour,
 * DialogShow) or post message 4 to fetch the next level of the place hierarchy, while the two
 * person editors report back through onActivityResult. Picker choices and onCreate both write into
 * the shared field map; on confirm it is filled from the views, turned into Gson JSON in s_map and
 * sent with the queued recordings through message 2. Every CaseManager call is made from the
 * handler, and the inner callbacks dismiss the shared progress dialog.
 */
package com.torrorio.rmtj.activity.addcase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.adapter.Child;
import com.torrorio.rmtj.adapter.EListAdapter;
import com.torrorio.rmtj.adapter.ExpAdapter;
import com.torrorio.rmtj.adapter.Group;
import com.torrorio.rmtj.bean.FormItem;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;
import com.torrorio.rmtj.record.RecordAudioDialogFragment;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.SDUtils;
import com.torrorio.rmtj.view.CalendarView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the single click listener for every button and picker field. onClick switches on the
 * view id, so any new clickable view needs both setOnClickListener in onCreate and a case in that
 * switch.
 */
public class AddCase extends FragmentActivity implements View.OnClickListener {

	/**
	 * Option lists stay null until CaseAddRequestCallBack parses the initial response.
	 * DialogShowTwo and DialogShowFour receive them as they are, so a picker opened before loading
	 * finishes gets null.
	 */
	private List<Map<String, Object>> lxfslist;

	private List<Map<String, Object>> ajndjblist;
	private List<Map<String, Object>> mzlist;
	private List<Map<String, Object>> zylist;
	private List<Map<String, Object>> tcdwlist;
	private List<Map<String, Object>> jflblist;
	private List<Map<String, Object>> xbrlist;
	private List<Map<String, Object>> dcjglist;
	private List<Map<String, Object>> tcztlist;
	private List<Map<String, Object>> sflqgabt;
	/**
	 * Each of the four levels of the place hierarchy, from top to bottom. The top list comes only
	 * from the initial load. The lower three may also come from that load, or be fetched on demand
	 * with the parent level's code.
	 */
	private List<Map<String, Object>> jffsddsList;
	private List<Map<String, Object>> jffsdxqList;
	private List<Map<String, Object>> jffsdjdList;
	private List<Map<String, Object>> jffsdcList;
	/**
	 * Holds the last list the person editor returned for request code 1011. It is passed back into
	 * the editor on the next open so earlier entries reappear. Each row carries "name", "value"
	 * and "tjxy".
	 */
	private List<Map<String, String>> sqrlist;

	private List<Map<String, String>> bsqrlist;

	private TextView add_dwjc;
	private TextView add_jflb;

	private TextView add_ajndjb;

	private TextView add_lxfs;

	private TextView add_sqr;
	private TextView add_bsqr;

	private TextView add_hs;
	private TextView add_nh;

	/**
	 * Full paths of the recordings to upload with the save. Each recording field keeps at most one
	 * entry here, because a new recording first removes the path built from the field's current
	 * name.
	 */
	private List<String> s_file = new ArrayList<String>();

	private TextView add_tcdw;

	private TextView add_tjy1;

	private TextView add_tcjg;

	private TextView add_tczt;

	private TextView add_tjy2;

	private TextView tjdj_dcxy;

	private TextView add_jffsd;

	private TextView add_jffsd2;

	private TextView add_jffsd3;

	private TextView add_jffsd4;

	private TextView add_tjrq;

	private TextView add_djrq;

	private TextView add_djr;

	private TextView add_saje;

	private TextView add_qkjs;

	private TextView add_qkjsly;

	private TextView add_dcxyly;

	private CaseManager caseManager;

	/**
	 * Sent as the parameters of the initial load. It stays empty.
	 */
	private Map<String, String> p_map;
	/**
	 * Rebuilt on each confirm and holds one entry, "obj", the JSON of map.
	 */
	private Map<String, String> s_map;
	/**
	 * Parameters for the mediator fetch: only "name", taken from add_tcdw's current text.
	 */
	private Map<String, String> c_map;
	/**
	 * Parameters for a place fetch: "lv" (4, 5 or 6) and "code", the code chosen one level up.
	 */
	private Map<String, String> f_map;

	/**
	 * The case record that is saved. onCreate seeds the unit, short name and handler fields.
	 * Picker choices set cbspt, sldwmc, fyjc, jflb, cbr and cbrid. The confirm branch adds
	 * everything else just before serialising. Values persist across failed saves.
	 */
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * The shared progress dialog that the callbacks dismiss. The confirm branch replaces it with a
	 * new instance, so the save callback closes the saving dialog and not the loading one.
	 */
	private ProgressDialog dialog;

	private Button btn_tohome;
	private Button quxiao_btn;
	private Button queding_btn;

	private TextView common_title_text;

	private Button add_sqr_btn;
	private Button add_bsqr_btn;

	private Button add_qkjsly_bofang;
	private Button add_qkjsly_luyin;
	private Button add_qkjsly_shanchu;
	private Button add_dcxyly_bofang;
	private Button add_dcxyly_luyin;
	private Button add_dcxyly_shanchu;

	/**
	 * Codes of the chosen place at each level. A lower fetch sends the code of the level above it.
	 * Dismiss sets a level's code and nulls the codes below it when that level's name changes. On
	 * save they go into map as the four *code keys.
	 */
	private String dscode;
	private String xqcode;
	private String jdcode;
	private String dccode;

	/**
	 * The adapter of the most recently opened DialogShowTwo. Dismiss reads groups from it, so a
	 * group choice always applies to the latest picker.
	 */
	private ExpAdapter adapter;

	/**
	 * The most recently created picker dialog. DialogShowTwo, DialogShowThree and DialogShowFour
	 * assign it, and their handlers and Dismiss close the picker through this field.
	 * DialogShow(String) uses its own local of the same name.
	 */
	AlertDialog builder;

	/**
	 * Keyed by person name: sqrStr and bsqrStr hold each person's "value", and sqrTjxy and
	 * bsqrTjxy hold their "tjxy" text. Two people with the same name share one entry, and the
	 * later row wins.
	 */
	private Map<String, String> sqrStr = new HashMap<String, String>();
	private Map<String, String> bsqrStr = new HashMap<String, String>();
	private Map<String, String> sqrTjxy = new HashMap<String, String>();
	private Map<String, String> bsqrTjxy = new HashMap<String, String>();

	/**
	 * One player shared by both play buttons. Each press stops and releases the previous player
	 * before creating a new one.
	 */
	private MediaPlayer mediaPlayer;

	private TextView ajlyTxt;

	/**
	 * The fixed options for the ajlyTxt picker, shown through DialogShow(TextView, String,
	 * String[]).
	 */
	private String[] ajly = new String[] { "当事人申请", "人民调解委员会主动调解" };

	/**
	 * Describes the sldjb form string built on save. Items are read in array order, and each one
	 * adds the trimmed text of the view whose id is getType(), or getValue() when getType() is -1.
	 * The dept value is read from Consts.user when the activity object is constructed, before
	 * onCreate runs. Two items read add_djrq.
	 */
	private FormItem[] sldjb = new FormItem[] {
			new FormItem("申请人姓名", "f1", R.id.add_sqr, null, null),
			new FormItem("纠纷类型", "f2", R.id.add_jflb, null, null),
			new FormItem("被申请人姓名", "f3", R.id.add_bsqr, null, null),
			new FormItem("案件来源", "f4", R.id.sldjb_ajly, null, null),
			new FormItem("申请日期", "f5", R.id.add_djrq, null, null),
			new FormItem("登记人", "f6", R.id.add_djr, null, null),
			new FormItem("登记单位", "f7", -1, Consts.user.get("dept").toString(),
					null),
			new FormItem("登记日期", "f8", R.id.add_djrq, null, null),
			new FormItem("纠纷简要情况", "f51", R.id.add_qkjs, null, null) };

	/**
	 * Describes the kttjxy form string built on save. It follows the same order rule as sldjb,
	 * except that getType() -1 and -2 are replaced by the applicant and respondent descriptions
	 * built in onClick.
	 */
	private FormItem[] tjxy = new FormItem[] {
			new FormItem("申请人姓名", "f1", R.id.add_sqr, null, null),
			new FormItem("被申请人姓名", "f3", R.id.add_bsqr, null, null),
			new FormItem("调解时间", "f5", R.id.add_tjrq, null, null),
			new FormItem("履行方式、时限", "f6", R.id.tjdj_lxfs, null, null),
			new FormItem("纠纷主要事实、争议事项", "f51", R.id.add_qkjs, null, null),
			new FormItem("经调解，自愿达成如下协议", "f52", R.id.tjdj_dcxy, null, null),
			new FormItem("申请人基本信息", "f53", -1, "-1", null),
			new FormItem("被申请人基本信息", "f54", -2, "-2", null) };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds all views and sets the defaults. It then starts the option load through the
		// handler and shows the loading dialog until CaseAddRequestCallBack or its failure path
		// dismisses it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ajz);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		common_title_text.setText("简易案件登记");
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		// The red asterisk marks a label as required. Html.fromHtml renders the font tag, and the
		// label's own text is appended after it.
		TextView add_text_text = (TextView) findViewById(R.id.add_text_jffsd);
		String strtext = "<font color='#FF0000'>*</font>"
				+ add_text_text.getText();
		add_text_text.setText(Html.fromHtml(strtext));

		TextView add_text_text1 = (TextView) findViewById(R.id.add_text_anhao);
		add_text_text1.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text1.getText())));
		TextView add_text_text2 = (TextView) findViewById(R.id.add_text_tcdw);
		add_text_text2.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text2.getText())));
		TextView add_text_text3 = (TextView) findViewById(R.id.add_text_djrq);
		add_text_text3.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text3.getText())));
		TextView add_text_text4 = (TextView) findViewById(R.id.add_text_jflb);
		add_text_text4.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text4.getText())));
		TextView add_text_text5 = (TextView) findViewById(R.id.add_text_sqr);
		add_text_text5.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text5.getText())));
		TextView add_text_text6 = (TextView) findViewById(R.id.add_text_tjy1);
		add_text_text6.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text6.getText())));
		TextView add_text_text7 = (TextView) findViewById(R.id.add_text_tjrq);
		add_text_text7.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text7.getText())));
		TextView add_text_text8 = (TextView) findViewById(R.id.add_text_tczt);
		add_text_text8.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text8.getText())));
		TextView add_text_text9 = (TextView) findViewById(R.id.add_text_ajly);
		add_text_text9.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text9.getText())));
		TextView add_text_text10 = (TextView) findViewById(R.id.add_text_ajndjb);
		add_text_text10.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text10.getText())));
		TextView add_text_text11 = (TextView) findViewById(R.id.add_text_lxfs);
		add_text_text11.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text11.getText())));
		TextView add_text_text12 = (TextView) findViewById(R.id.add_text_saje);
		add_text_text12.setText(Html.fromHtml(("<font color='#FF0000'>*</font>"
				+ add_text_text12.getText())));

		add_sqr_btn = (Button) findViewById(R.id.add_sqr_btn);
		add_bsqr_btn = (Button) findViewById(R.id.add_bsqr_btn);
		add_sqr_btn.setOnClickListener(this);
		add_bsqr_btn.setOnClickListener(this);

		add_qkjsly_luyin = (Button) findViewById(R.id.add_qkjsly_luyin);
		add_qkjsly_luyin.setOnClickListener(this);
		add_qkjsly_bofang = (Button) findViewById(R.id.add_qkjsly_bofang);
		add_qkjsly_bofang.setOnClickListener(this);
		add_qkjsly_shanchu = (Button) findViewById(R.id.add_qkjsly_shanchu);
		add_qkjsly_shanchu.setOnClickListener(this);

		add_dcxyly_luyin = (Button) findViewById(R.id.add_dcxyly_luyin);
		add_dcxyly_luyin.setOnClickListener(this);
		add_dcxyly_bofang = (Button) findViewById(R.id.add_dcxyly_bofang);
		add_dcxyly_bofang.setOnClickListener(this);
		add_dcxyly_shanchu = (Button) findViewById(R.id.add_dcxyly_shanchu);
		add_dcxyly_shanchu.setOnClickListener(this);

		add_qkjsly = (TextView) findViewById(R.id.add_qkjsly);
		add_dcxyly = (TextView) findViewById(R.id.add_dcxyly);

		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		add_tcjg = (TextView) findViewById(R.id.add_tcjg);
		add_tcjg.setOnClickListener(this);

		add_tjy2 = (TextView) findViewById(R.id.add_tjy2);
		add_tjy2.setOnClickListener(this);
		add_qkjs = (TextView) findViewById(R.id.add_qkjs);
		add_sqr = (TextView) findViewById(R.id.add_sqr);
		add_bsqr = (TextView) findViewById(R.id.add_bsqr);
		add_hs = (TextView) findViewById(R.id.add_hs);
		add_jffsd = (TextView) findViewById(R.id.add_jffsd);
		add_jffsd.setOnClickListener(this);

		add_jffsd2 = (TextView) findViewById(R.id.add_jffsd2);
		add_jffsd2.setOnClickListener(this);
		add_jffsd3 = (TextView) findViewById(R.id.add_jffsd3);
		add_jffsd3.setOnClickListener(this);
		add_jffsd4 = (TextView) findViewById(R.id.add_jffsd4);
		add_jffsd4.setOnClickListener(this);

		add_nh = (TextView) findViewById(R.id.add_nh);

		add_tczt = (TextView) findViewById(R.id.add_tczt);
		add_tczt.setOnClickListener(this);
		add_tcdw = (TextView) findViewById(R.id.add_tcdw);
		add_tcdw.setOnClickListener(this);

		add_jflb = (TextView) findViewById(R.id.add_jflb);
		add_jflb.setOnClickListener(this);

		add_djrq = (TextView) findViewById(R.id.add_djrq);
		// The date fields default to today in yyyy-MM-dd, the same format DialogShowThree writes.
		// This keeps the stored value uniform whether or not the user picks a date.
		add_djrq.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		add_djrq.setOnClickListener(this);

		add_tjrq = (TextView) findViewById(R.id.add_tjrq);
		add_tjrq.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		add_tjrq.setOnClickListener(this);

		add_djr = (TextView) findViewById(R.id.add_djr);
		add_djr.setText(Consts.user.get("user_name").toString());
		add_tjy1 = (TextView) findViewById(R.id.add_tjy1);
		add_tjy1.setText(Consts.user.get("user_name").toString());
		add_tjy1.setOnClickListener(this);

		add_dwjc = (TextView) findViewById(R.id.add_dwjc);
		tjdj_dcxy = (TextView) findViewById(R.id.tjdj_dcxy);

		add_ajndjb = (TextView) findViewById(R.id.add_ajndjb);
		add_ajndjb.setOnClickListener(this);

		add_lxfs = (TextView) findViewById(R.id.add_lxfs);
		add_lxfs.setOnClickListener(this);

		add_saje = (TextView) findViewById(R.id.add_saje);

		// If reading dwjc throws, the two following lines are skipped. add_tcdw then stays blank
		// until a unit is picked, although map still receives the dept values further down.
		try {
			add_dwjc.setText(Consts.user.get("dwjc").toString() + "调解字第");
			add_tcdw.setText(Consts.user.get("dept").toString());
			map.put("cbspt", Consts.user.get("dept").toString());
		} catch (Exception e) {
			e.getStackTrace();
		}

		ajlyTxt = (TextView) findViewById(R.id.sldjb_ajly);
		ajlyTxt.setOnClickListener(this);

		caseManager = new CaseManager(this);

		sflqgabt = new ArrayList<Map<String, Object>>();
		Map<String, Object> group1 = new HashMap<String, Object>();
		group1.put("group_name", "是");
		sflqgabt.add(group1);
		Map<String, Object> group2 = new HashMap<String, Object>();
		group2.put("group_name", "否");
		sflqgabt.add(group2);

		p_map = new HashMap<String, String>();
		// The load goes through the handler, which runs it on the main thread after onCreate
		// returns. By then dialog has been assigned below, so the callback's dismiss has a dialog
		// to close.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);
		// The unit and its short name default to the user's own, and the handler defaults to the
		// signed-in user. Dismiss overwrites these when a unit or handler is picked.
		map.put("sldwmc", Consts.user.get("dept").toString());
		map.put("cbspt", Consts.user.get("dept").toString());
		try {
			map.put("fyjc", Consts.user.get("dwjc").toString());
		} catch (Exception e) {
			e.getStackTrace();
		}
		map.put("cbr", Consts.user.get("user_name").toString());
		map.put("cbrid", Consts.user.get("user_id").toString());
		map.put("xbrid", "");
		dialog = new ProgressDialog(AddCase.this);
		dialog.setMessage("正在加载...");
		dialog.setProgressStyle(4);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Handles results from the person editor. Results with a resultCode other than 1010 are
	 * ignored. For request code 1011 the applicant field and maps are cleared and refilled; any
	 * other code clears the respondent side, but only 1012 refills it. Example: rows {name A,
	 * value v1, tjxy t1} and {name B, value v2, tjxy t2} give add_sqr "A,B", sqrStr {A=v1, B=v2}
	 * and sqrTjxy {A=t1, B=t2}.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1010) {
			Bundle bundle = data.getBundleExtra("s");
			List<Map<String, String>> list = (List<Map<String, String>>) bundle
					.getSerializable("list");
			if (list != null) {
				if (requestCode == 1011) {
					add_sqr.setText("");
					sqrStr.clear();
					sqrTjxy.clear();
					sqrlist = list;
				} else {
					add_bsqr.setText("");
					bsqrStr.clear();
					bsqrTjxy.clear();
					bsqrlist = list;
				}
				// The field was just cleared, so the first name is set directly and each later
				// name is appended after a comma. The comma-joined text is split again on save.
				for (Map<String, String> map : list) {
					String name = map.get("name");
					String value = map.get("value");
					String tjxy = map.get("tjxy");
					if (requestCode == 1011) {
						String sqr = add_sqr.getText().toString();
						if (sqr != null && sqr.length() > 0) {
							add_sqr.append("," + name);
						} else {
							add_sqr.setText(name);
						}
						sqrStr.put(name, value);
						sqrTjxy.put(name, tjxy);
					} else if (requestCode == 1012) {
						String bsqr = add_bsqr.getText().toString();
						if (bsqr != null && bsqr.length() > 0) {
							add_bsqr.append("," + name);
						} else {
							add_bsqr.setText(name);
						}
						bsqrStr.put(name, value);
						bsqrTjxy.put(name, tjxy);
					}
				}
			}
		}
	}

	/**
	 * Dispatches every click by view id. Picker fields open dialogs, recording buttons record,
	 * play or delete files, and confirm validates, builds map and posts the save.
	 */
	@Override
	public void onClick(View v) {
		// Recording, playing and deleting all join the name shown in a recording field onto this
		// one directory. The paths in s_file therefore match what the delete branches remove.
		final String mFilePath = FileUtil.getSaveFilePath(this, "SoundRecorder");

		switch (v.getId()) {
		case R.id.add_jffsd:// 纠纷发生地
			DialogShowTwo(add_jffsd, "请选择纠纷发生地", jffsddsList, 1);
			break;
		case R.id.add_jffsd2:// 纠纷发生地
			// The lower levels load lazily. When the cached list is null or empty, f_map gets the
			// level number and the parent code, and message 4 carries the same number in arg1.
			// CaseFsdRequestCallBack then stores the list and opens this picker. Otherwise the
			// cached list is shown directly.
			if (jffsdxqList == null || jffsdxqList.size() <= 0) {
				f_map = new HashMap<String, String>();
				f_map.put("lv", "4");
				f_map.put("code", dscode);
				Message msg = Message.obtain();
				msg.what = 4;
				msg.arg1 = 4;
				handler.sendMessageDelayed(msg, 1);
				dialog.show();
			} else {
				DialogShowTwo(add_jffsd2, "请选择纠纷发生地", jffsdxqList, 1);
			}
			break;
		case R.id.add_jffsd3:// 纠纷发生地
			if (jffsdjdList == null || jffsdjdList.size() <= 0) {
				f_map = new HashMap<String, String>();
				f_map.put("lv", "5");
				f_map.put("code", xqcode);
				Message msg = Message.obtain();
				msg.what = 4;
				msg.arg1 = 5;
				handler.sendMessageDelayed(msg, 1);
				dialog.show();
			} else {
				DialogShowTwo(add_jffsd3, "请选择纠纷发生地", jffsdjdList, 1);
			}
			break;
		case R.id.add_jffsd4:// 纠纷发生地
			if (jffsdcList == null || jffsdcList.size() <= 0) {
				f_map = new HashMap<String, String>();
				f_map.put("lv", "6");
				f_map.put("code", jdcode);
				Message msg = Message.obtain();
				msg.what = 4;
				msg.arg1 = 6;
				handler.sendMessageDelayed(msg, 1);
				dialog.show();
			} else {
				DialogShowTwo(add_jffsd4, "请选择纠纷发生地", jffsdcList, 1);
			}
			break;
		case R.id.add_tcdw:// 调处单位
			DialogShowTwo(add_tcdw, "请选择调处单位", tcdwlist, 0);
			break;
		case R.id.add_djrq:// 登记日期
			DialogShowThree(add_djrq, "请选择登记时间");
			break;
		case R.id.add_jflb:// 纠纷类型
			DialogShowTwo(add_jflb, "请选择纠纷类别", jflblist, 1);
			break;
		case R.id.add_sqr_btn:// 申请人
			// Opens the person editor with the zy and mz lists and the previous applicant list in
			// the "b" bundle. The result returns to onActivityResult under request code 1011.
			Intent sqrLIntent = new Intent(AddCase.this, AddSqrList.class);
			sqrLIntent.putExtra("subtitle", "添加申请人");
			Bundle sqrBundle = new Bundle();
			sqrBundle.putSerializable("zy", (Serializable) zylist);
			sqrBundle.putSerializable("mz", (Serializable) mzlist);
			sqrBundle.putSerializable("list", (Serializable) sqrlist);
			sqrLIntent.putExtra("b", sqrBundle);
			startActivityForResult(sqrLIntent, 1011);
			break;
		case R.id.add_bsqr_btn:// 被申请人
			Intent bsqrLIntent = new Intent(AddCase.this, AddSqrList.class);
			bsqrLIntent.putExtra("subtitle", "添加被申请人");
			Bundle bsqrBundle = new Bundle();
			bsqrBundle.putSerializable("zy", (Serializable) zylist);
			bsqrBundle.putSerializable("mz", (Serializable) mzlist);
			bsqrBundle.putSerializable("list", (Serializable) bsqrlist);
			bsqrLIntent.putExtra("b", bsqrBundle);
			startActivityForResult(bsqrLIntent, 1012);
			break;

		case R.id.add_tjy1:// 调解员
			// The mediator list is fetched again on every click, filtered by the unit currently
			// shown in add_tcdw. The callback opens the picker.
			c_map = new HashMap<String, String>();
			c_map.put("name", add_tcdw.getText().toString());
			Message msg = Message.obtain();
			msg.what = 3;
			handler.sendMessageDelayed(msg, 1);
			dialog.show();
			break;
		case R.id.add_tjy2:// 协助调解员
			DialogShowFour(add_tjy2, "请选择协办人", xbrlist);
			break;
		case R.id.add_tjrq:// 调解时间
			DialogShowThree(add_tjrq, "请选择调解时间");
			break;
		case R.id.add_tcjg:// 调处结果
			DialogShowTwo(add_tcjg, "请选择调处结果", dcjglist, 1);
			break;
		case R.id.add_tczt:// 调处状态
			DialogShowTwo(add_tczt, "请选择调处状态", tcztlist, 0);
			break;
		case R.id.add_ajndjb:// 案件难度级别
			DialogShowTwo(add_ajndjb, "请选择案件难度级别", ajndjblist, 0);
			break;
		case R.id.add_lxfs:// 履行方式
			DialogShowTwo(add_lxfs, "请选择履行方式", lxfslist, 1);
			break;
			
		// The file name from the recorder is stored relative to mFilePath. The full path is queued
		// in s_file, in place of the recording it replaces, and uploaded with the save. A null
		// name means nothing was recorded, and the field stays as it was.
		case R.id.add_qkjsly_luyin:// 录音
			RecordAudioDialogFragment dfj = RecordAudioDialogFragment
					.newInstance("dj");
			dfj.show(getSupportFragmentManager(),
					RecordAudioDialogFragment.class.getSimpleName());
			dfj.setOnCancelListener(new RecordAudioDialogFragment.OnAudioCancelListener() {

				@Override
				public void onCancel(String mFileName) {
					if (mFileName != null) {
						s_file.remove(mFilePath + File.separator + add_qkjsly.getText().toString());
						add_qkjsly.setText(mFileName);
						s_file.add(mFilePath + File.separator + mFileName);
					}
					dfj.dismiss();
				}
			});
			break;
		case R.id.add_qkjsly_bofang:// 播放
			// The saved name in add_qkjsly is joined back onto the same directory used when
			// recording. Any earlier player is stopped and released before being replaced.
			String filename = mFilePath + File.separator
					+ add_qkjsly.getText().toString();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(filename);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Deletes the recording from disk, drops its path from the upload queue and clears the
		// name. A later play or new recording then no longer points at the removed file.
		case R.id.add_qkjsly_shanchu:// 删除
			filename = mFilePath + File.separator
					+ add_qkjsly.getText().toString();
			File file = new File(filename);
			file.delete();
			s_file.remove(filename);
			add_qkjsly.setText("");
			break;
		case R.id.sldjb_ajly:// 案件来源
			DialogShow(ajlyTxt, "请选择案件来源", ajly);
			break;
		case R.id.add_dcxyly_luyin:// 录音
			RecordAudioDialogFragment df = RecordAudioDialogFragment
					.newInstance("tj");
			df.show(getSupportFragmentManager(), RecordAudioDialogFragment.class
					.getSimpleName());
			df.setOnCancelListener(new RecordAudioDialogFragment.OnAudioCancelListener() {

				@Override
				public void onCancel(String mFileName) {
					if (mFileName != null) {
						s_file.remove(mFilePath + File.separator + add_dcxyly.getText().toString());
						add_dcxyly.setText(mFileName);
						s_file.add(mFilePath + File.separator + mFileName);
					}
					df.dismiss();
				}
			});
			break;
		case R.id.add_dcxyly_bofang:// 播放
			String filename2 = mFilePath + File.separator
					+ add_dcxyly.getText().toString();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(filename2);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_dcxyly_shanchu:// 删除
			filename2 = mFilePath + File.separator
					+ add_dcxyly.getText().toString();
			File file2 = new File(filename2);
			file2.delete();
			s_file.remove(filename2);
			add_dcxyly.setText("");
			break;
		case R.id.mail_quxiao:
			finish();
			break;
		case R.id.mail_queding:
			// Checks run in this order, and the first empty field shows its message and stops the
			// save, so only one problem is reported at a time. The place check covers add_jffsd,
			// add_jffsd2 and add_jffsd3.
			String jffsd = add_jffsd.getText().toString();
			String jffsd2 = add_jffsd2.getText().toString();
			String jffsd3 = add_jffsd3.getText().toString();
			if (jffsd == null || jffsd.equals("")) {
				DialogShow("请选择纠纷发生地");
				return;
			} else if (jffsd2 == null || jffsd2.equals("")) {
				DialogShow("请选择纠纷发生地");
				return;
			} else if (jffsd3 == null || jffsd3.equals("")) {
				DialogShow("请选择纠纷发生地");
				return;
			}
			String tcdw = add_tcdw.getText().toString();
			if (tcdw == null || tcdw.equals("")) {
				DialogShow("请选择调处单位");
				return;
			}
			String jflb = add_jflb.getText().toString();
			if (jflb == null || jflb.equals("")) {
				DialogShow("请选择纠纷类别");
				return;
			}
			String sqr = add_sqr.getText().toString();
			if (sqr == null || sqr.equals("")) {
				DialogShow("请输入申请人");
				return;
			}
			String tczt = add_tczt.getText().toString();
			if (tczt == null || tczt.equals("")) {
				DialogShow("请选择调处状态");
				return;
			}
			String ajly = ajlyTxt.getText().toString();
			if (ajly == null || ajly.equals("")) {
				DialogShow("请选择案件来源");
				return;
			}
			String ajndjb = add_ajndjb.getText().toString();
			if (ajndjb == null || ajndjb.equals("")) {
				DialogShow("请选择案件难度级别");
				return;
			}
			String lxfs = add_lxfs.getText().toString();
			if (lxfs == null || lxfs.equals("")) {
				DialogShow("请选择履行方式");
				return;
			}
			String saje = add_saje.getText().toString();
			if (saje == null || saje.equals("")) {
				DialogShow("请输入涉案金额");
				return;
			}
			String qkjsly = add_qkjsly.getText().toString();
			String qkjs = add_qkjs.getText().toString();
			// A recording with no written text blocks the save. A text with no recording is
			// allowed.
			if (qkjsly.length() > 0 && qkjs.length() == 0) {
				DialogShow("存在情况简述录音文件，请输入情况简述");
				return;
			}
			String dcxyly = add_dcxyly.getText().toString();
			String dcxy = tjdj_dcxy.getText().toString();
			if (dcxyly.length() > 0 && dcxy.length() == 0) {
				DialogShow("存在达成协议录音文件，请输入经调解，自愿达成如下协议内容");
				return;
			}
			s_map = new HashMap<String, String>();
			map.put("djrq", add_djrq.getText().toString());
			map.put("tjksrq", add_tjrq.getText().toString());
			map.put("tczt", add_tczt.getText().toString());
			map.put("nh", add_nh.getText().toString());
			map.put("hs", add_hs.getText().toString());
			map.put("qkjs", add_qkjs.getText().toString());
			map.put("xbr", add_tjy2.getText().toString());
			map.put("tjjg", add_tcjg.getText().toString());
			map.put("jffsdds", add_jffsd.getText().toString());
			map.put("jffsdc", add_jffsd4.getText().toString());
			map.put("jffsdjd", add_jffsd3.getText().toString());
			map.put("jffsdxq", add_jffsd2.getText().toString());
			map.put("jfyxcd", add_ajndjb.getText().toString());
			map.put("lxfs", add_lxfs.getText().toString());
			map.put("saje", add_saje.getText().toString());
			// These codes stay null when the place names came only from the initial load and were
			// never picked. Gson omits null values by default, so those keys are then absent from
			// the JSON.
			map.put("jffsddscode", dscode);
			map.put("jffsdxqcode", xqcode);
			map.put("jffsdjdcode", jdcode);
			map.put("jffsdccode", dccode);

			// Builds two strings per side from the comma-joined names. Example: add_sqr "A,B",
			// with sqrStr holding only A=v1, gives sqr "A,v1;B". The description becomes A's tjxy,
			// then "、", then a template filled with B's name, and the trailing ";" and "、" are
			// stripped after the loop.
			String sqrValue = add_sqr.getText().toString();
			String bsqrValue = add_bsqr.getText().toString();

			String sqrStrValue = "";
			String bsqrStrValue = "";
			String sqrTjxyValue = "";
			String bsqrTjxyValue = "";
			if (sqrValue != null && sqrValue.length() > 0) {
				String[] sqrArr = sqrValue.split(",");
				for (String sqrName : sqrArr) {
					sqrStrValue += sqrName;
					if (sqrStr.get(sqrName) != null
							&& sqrStr.get(sqrName).length() > 0) {
						sqrStrValue += "," + sqrStr.get(sqrName);
						sqrTjxyValue += sqrTjxy.get(sqrName);
					} else {
						sqrTjxyValue += "姓名" + sqrName
								+ ",性别，民族，年龄0岁，职业或职务，联系方式，单位或住址";
					}
					if (sqrStrValue != null && sqrStrValue.length() > 0) {
						sqrStrValue += ";";
						sqrTjxyValue += "、";
					}
				}
				if (sqrStrValue.endsWith(";")) {
					sqrStrValue = sqrStrValue.substring(0,
							sqrStrValue.length() - 1);
				}
				if (sqrTjxyValue.endsWith("、")) {
					sqrTjxyValue = sqrTjxyValue.substring(0,
							sqrTjxyValue.length() - 1);
				}

			}
			map.put("sqr", sqrStrValue);

			// Same construction as for the applicants, using the respondent field and maps, stored
			// under "bsqr".
			if (bsqrValue != null && bsqrValue.length() > 0) {
				String[] sqrArr = bsqrValue.split(",");
				for (String bsqrName : sqrArr) {
					bsqrStrValue += bsqrName;
					if (bsqrStr.get(bsqrName) != null
							&& bsqrStr.get(bsqrName).length() > 0) {
						bsqrStrValue += "," + bsqrStr.get(bsqrName);
						bsqrTjxyValue += bsqrTjxy.get(bsqrName);
					} else {
						bsqrTjxyValue += "姓名" + bsqrName
								+ ",性别，民族，年龄0岁，职业或职务，联系方式，单位或住址";
					}
					if (bsqrStrValue != null && bsqrStrValue.length() > 0) {
						bsqrStrValue += ";";
						bsqrTjxyValue += "、";
					}
				}
				if (bsqrStrValue.endsWith(";")) {
					bsqrStrValue = bsqrStrValue.substring(0,
							bsqrStrValue.length() - 1);
				}
				if (bsqrTjxyValue.endsWith("、")) {
					bsqrTjxyValue = bsqrTjxyValue.substring(0,
							bsqrTjxyValue.length() - 1);
				}

			}

			map.put("bsqr", bsqrStrValue);

			// Each tjxy item adds its text and a (char) 1 separator, including after the last
			// item. The eight items give eight separators, so a field's position in the string is
			// fixed by its position in the array.
			String formStr = "";
			for (FormItem item : tjxy) {
				if (item.getType() == -1) {
					formStr += sqrTjxyValue + (char) 1;
				} else if (item.getType() == -2) {
					formStr += bsqrTjxyValue + (char) 1;
				} else {
					TextView text = (TextView) findViewById(item.getType());
					formStr += text.getText().toString().trim() + (char) 1;
				}
			}
			map.put("kttjxy", formStr);

			formStr = "";
			for (FormItem item : sldjb) {
				if (item.getType() == -1) {
					formStr += item.getValue() + (char) 1;
				} else {
					TextView text = (TextView) findViewById(item.getType());
					formStr += text.getText().toString().trim() + (char) 1;
				}
			}
			map.put("sldjb", formStr);

			// The whole record travels as one JSON string under "obj". The save is posted as
			// message 2, and a fresh progress dialog is assigned so the save callback dismisses
			// it.
			s_map.put("obj", new Gson().toJson(map));
			Message msg2 = Message.obtain();
			msg2.what = 2;
			handler.sendMessageDelayed(msg2, 1);
			dialog = new ProgressDialog(AddCase.this);
			dialog.setMessage("正在保存数据...");
			dialog.setProgressStyle(4);
			dialog.show();
			break;
		case R.id.nor_btn_tohome:
			finish();

			break;
		}
	}

	/**
	 * Shows a message with a single button. The dialog is not cancelable, so the user must press
	 * the button to close it. It is used for validation errors, the missing short-name error and
	 * the save error reply.
	 */
	@SuppressLint("InflateParams")
	private void DialogShow(String str) {
		AlertDialog builder = new AlertDialog.Builder(this).create();
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.case_doc_select_sign_alert, null);
		TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(str);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Shows a calendar. Tapping a date writes it to text as yyyy-MM-dd and closes the dialog
	 * through the builder field.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowThree(final TextView text, String title) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);

		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory
				.inflate(R.layout.calendar, null);
		CalendarView cv = (CalendarView) textEntryView
				.findViewById(R.id.calendarview);
		cv.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedDate) {

				text.setText(SDUtils.dateToString(selectedDate, "yyyy-MM-dd"));
				builder.dismiss();

			}
		});
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.show();

	}

	/**
	 * Builds Group rows from the list's "group_name" entries, with one Child per entry of "items"
	 * labelled by its "zzqc". A null list gives an empty picker. On confirm, text receives
	 * whatever the adapter's getName() returns. map is not touched here; add_tjy2's text is read
	 * into "xbr" on save.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowFour(final TextView text, String title,
			final List<Map<String, Object>> list) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.add_ajz_list, null);
		ExpandableListView addlist = (ExpandableListView) textEntryView.findViewById(R.id.add_list);
		final EListAdapter adapter;
		ArrayList<Group> groups = new ArrayList<Group>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = list.get(i);
				Group group = new Group(i + "", map.get("group_name").toString());
				List<Map<String, Object>> listitem = (List<Map<String, Object>>) map
						.get("items");
				if (listitem != null && listitem.size() > 0) {
					for (int j = 0; j < listitem.size(); j++) {
						Map<String, Object> map2 = listitem.get(j);
						Child child = new Child(j + "", map2.get("zzqc")
								.toString(), map2.get("zzqc").toString());
						group.addChildrenItem(child);
					}
				}
				groups.add(group);
			}
		}
		adapter = new EListAdapter(this, groups);
		addlist.setAdapter(adapter);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				text.setText(adapter.getName());
				dialog.dismiss();
			}
		});
		builder.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Shows the plain string options and copies the chosen string into text.
	 */
	private void DialogShow(final TextView text, String title,
			final String[] sflqgabts) {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle(title);
		singleChoiceDialog.setItems(sflqgabts,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						text.setText(sflqgabts[which]);
						dialog.dismiss();
					}
				});
		singleChoiceDialog.show();

	}

	/**
	 * Assigns the adapter field, which Dismiss also reads, so group choices and child choices in
	 * this picker act on the same data. Child taps are handled here, and the title decides which
	 * map keys they update.
	 */
	@SuppressLint("InflateParams")
	private void DialogShowTwo(final TextView text, final String title,
			final List<Map<String, Object>> list, final int type) {
		builder = new AlertDialog.Builder(this).create();
		builder.setTitle(title);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.add_ajz_list, null);
		ExpandableListView addlist = (ExpandableListView) textEntryView.findViewById(R.id.add_list);
		adapter = new ExpAdapter(this, list, text, type);
		addlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String zzpc = adapter.getChild(groupPosition, childPosition)
						.get("zzqc");
				// Side effects are chosen by comparing the title text. Changing the title string
				// at a call site silently drops the map updates. If "jc" is missing, toString
				// throws, the error dialog is shown, and the field is left unchanged. The
				// picker is still dismissed below.
				if (title.equals("请选择调处单位")) {
					try {
						add_dwjc.setText(adapter.getChild(groupPosition,
								childPosition).get("jc").toString()
								+ "调解字第");
						map.put("cbspt", zzpc);
						map.put("sldwmc", zzpc);
						map.put("fyjc", adapter.getChild(groupPosition,
								childPosition).get("jc"));
						text.setText(zzpc);
					} catch (Exception e) {
						DialogShow(zzpc + "的单位简称未填写，请联系调委会管理员补充组织信息后再登记案件！");
					}
				} else if (title.equals("请选择纠纷类别")) {
					map.put("jflb", zzpc);
					text.setText(zzpc);
				} else {
					text.setText(zzpc);
				}
				builder.dismiss();
				// Returning false reports the child click as not consumed to ExpandableListView.
				// The dialog has already been dismissed on the line above.
				return false;
			}
		});
		addlist.setAdapter(adapter);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.show();

	}

	/**
	 * Applies a group choice from the current adapter to text, chosen by the view's id, and closes
	 * the last picker. Example for the place levels: picking a different top name nulls xqcode,
	 * jdcode and dccode and blanks the three lower fields. Picking the same name again keeps them,
	 * because the comparison uses the text from before this choice.
	 */
	public void Dismiss(TextView text, int groupPosition) {
		String group_name = adapter.getGroup(groupPosition).get("group_name")
				.toString();
		// A unit choice takes the unit's short name from "jc". If it is missing, the error dialog
		// is shown and the field keeps its old value.
		if (text.getId() == R.id.add_tcdw) {
			try {
				add_dwjc.setText(adapter.getGroup(groupPosition).get("jc")
						.toString()
						+ "调解字第");
				map.put("sldwmc", group_name);
				map.put("fyjc", adapter.getGroup(groupPosition).get("jc")
						.toString());
				text.setText(group_name);

			} catch (Exception e) {
				DialogShow(group_name + "的单位简称未填写，请联系调委会管理员补充组织信息后再登记案件！");
			}

		} else if (text.getId() == R.id.add_jflb) {
			map.put("jflb", group_name);
			text.setText(group_name);
		} else if (text.getId() == R.id.add_tjy1) {
			map.put("cbr", group_name);
			map.put("cbrid", adapter.getGroup(groupPosition).get("user_id")
					.toString());
			text.setText(group_name);
		} else if (text.getId() == R.id.add_jffsd) {
			// A new upper location invalidates everything below it. The cached lists are cleared
			// in place and their fields and codes blanked. onClick refetches a level only when its
			// list is null or empty, so the next click asks again with the new code.
			dscode = adapter.getGroup(groupPosition).get("code").toString();
			if (!group_name.equals(add_jffsd.getText().toString())) {
				if (jffsdxqList != null) {
					jffsdxqList.clear();
				}
				if (jffsdjdList != null) {
					jffsdjdList.clear();
				}
				if (jffsdcList != null) {
					jffsdcList.clear();
				}
				add_jffsd2.setText("");
				add_jffsd3.setText("");
				add_jffsd4.setText("");
				xqcode = jdcode = dccode = null;
			}
			text.setText(group_name);
		} else if (text.getId() == R.id.add_jffsd2) {
			xqcode = adapter.getGroup(groupPosition).get("code").toString();
			if (!group_name.equals(add_jffsd2.getText().toString())) {
				if (jffsdjdList != null) {
					jffsdjdList.clear();
				}
				if (jffsdcList != null) {
					jffsdcList.clear();
				}
				add_jffsd3.setText("");
				add_jffsd4.setText("");
				jdcode = dccode = null;
			}
			text.setText(group_name);
		} else if (text.getId() == R.id.add_jffsd3) {
			// jffsdcList is replaced by this row's nested "jffsdcList" entry, which may be null.
			// When the name changes, that list is emptied, so the next click on add_jffsd4 fetches
			// with the new jdcode.
			jffsdcList = (List<Map<String, Object>>) adapter
					.getGroup(groupPosition).get("jffsdcList");
			jdcode = adapter.getGroup(groupPosition).get("code").toString();
			if (!group_name.equals(add_jffsd3.getText().toString())) {
				if (jffsdcList != null) {
					jffsdcList.clear();
				}
				add_jffsd4.setText("");
				dccode = null;
			}
			text.setText(group_name);
		} else if (text.getId() == R.id.add_jffsd4) {
			dccode = adapter.getGroup(groupPosition).get("code").toString();
			text.setText(group_name);
		} else {
			text.setText(group_name);
		}
		builder.dismiss();
	}

	/**
	 * Dispatches the CaseManager requests by msg.what: 1 is the initial load, 2 is the save, 3 is
	 * the mediator list and 4 is a place level, with the level in arg1. The handler is created on
	 * the main thread when the activity object is constructed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.addajz(new CaseAddRequestCallBack(), p_map);
				break;
			case 2:
				// When recordings are queued, the save is sent with their paths through the
				// file-taking overload; otherwise only the form map is sent.
				if (s_file.size() > 0) {
					caseManager.saveajz(new CaseSaveRequestCallBack(), s_map,
							s_file.toArray(new String[s_file.size()]));
				} else {
					caseManager.saveajz(new CaseSaveRequestCallBack(), s_map);
				}
				break;
			case 3:
				caseManager.addAjzCbr(new CaseCbrRequestCallBack(), c_map);
				break;
			case 4:
				caseManager.addAjzFsd(new CaseFsdRequestCallBack(msg.arg1), f_map);
				break;

			}
		}
	};

	private class CaseAddRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * Parses the reply into a map and copies the lists into the fields as they are. Any
		 * exception skips the remaining assignments, but the dialog is still dismissed below. The
		 * lower place lists may arrive here, in which case onClick shows them without fetching.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				String json = responseInfo.result;
				Map<String, Object> dataMap;
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				dataMap = gson.fromJson(json,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				tcdwlist = (List<Map<String, Object>>) dataMap.get("tcdwlist");
				jflblist = (List<Map<String, Object>>) dataMap.get("jflblist");
				xbrlist = (List<Map<String, Object>>) dataMap.get("xbrlist");
				dcjglist = (List<Map<String, Object>>) dataMap.get("dcjglist");
				zylist = (List<Map<String, Object>>) dataMap.get("zylist");
				mzlist = (List<Map<String, Object>>) dataMap.get("mzlist");
				jffsddsList = (List<Map<String, Object>>) dataMap
						.get("jffsddsList");
                jffsdxqList = (List<Map<String, Object>>) dataMap.get("jffsdxqList");
                jffsdjdList = (List<Map<String, Object>>) dataMap.get("jffsdjdList");
                jffsdcList = (List<Map<String, Object>>) dataMap.get("jffsdcList");
				tcztlist = (List<Map<String, Object>>) dataMap.get("tcztlist");
				ajndjblist = (List<Map<String, Object>>) dataMap.get("ajndjblist");
				lxfslist = (List<Map<String, Object>>) dataMap.get("lxfslist");
				add_hs.setText(dataMap.get("hs").toString());
				// Gson parses a JSON number into Object as a Double, so 12 becomes "12.0" and the
				// substring keeps "12". A value with no "." makes indexOf return -1, and substring
				// then throws into the catch.
				String nh = dataMap.get("nh").toString();
				add_nh.setText(nh.substring(0, nh.indexOf(".")));
				// A missing place name becomes an empty string, so the validation in onClick asks
				// the user to pick that level.
				String sssz = dataMap.get("sssz") == null ? "" : dataMap.get("sssz").toString();
				String ssqx = dataMap.get("ssqx") == null ? "" : dataMap.get("ssqx").toString();
				String ssxz = dataMap.get("ssxz") == null ? "" : dataMap.get("ssxz").toString();
				String sscs = dataMap.get("sscs") == null ? "" : dataMap.get("sscs").toString();
				add_jffsd.setText(sssz);
				add_jffsd2.setText(ssqx);
				add_jffsd3.setText(ssxz);
				add_jffsd4.setText(sscs);
			} catch (Exception e) {
				e.getStackTrace();
			}
			dialog.dismiss();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
		}
	}

	private class CaseSaveRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * The reply "-99" shows an error dialog and keeps the screen open with its data. Any other
		 * reply shows a toast and finishes the activity.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();
			String json = responseInfo.result;
			if ("-99".equals(json)) {
				DialogShow("案号重复，保存数据失败！");
			} else {
				Toast.makeText(AddCase.this, "保存成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		/**
		 * On failure only a toast is shown. The form and s_file are kept, so pressing confirm
		 * again resends.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
			Toast.makeText(AddCase.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class CaseCbrRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * Opens DialogShowTwo on add_tjy1 with the returned "cbrlist". That title matches neither
		 * special case in the child handler, so a child tap there only sets the text, and cbr and
		 * cbrid are updated in Dismiss.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			final List<Map<String, Object>> cbrlist;
			Map<String, Object> dataMap;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			cbrlist = (List<Map<String, Object>>) dataMap.get("cbrlist");
			DialogShowTwo(add_tjy1, "请选择承办人", cbrlist, 1);
			dialog.dismiss();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
		}
	}

	private class CaseFsdRequestCallBack extends RequestCallBack<String> {

		/**
		 * The place level this reply belongs to, copied from msg.arg1: 4, 5 or 6.
		 */
		private int type;

		public CaseFsdRequestCallBack(int type) {

			this.type = type;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * The reply's "list" replaces the cached list for the level and opens that level's picker.
		 * Any other type only dismisses the dialog.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Map<String, Object> dataMap;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			dataMap = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			dialog.dismiss();
			if (type == 4) {
				jffsdxqList = (List<Map<String, Object>>) dataMap.get("list");
				DialogShowTwo(add_jffsd2, "请选择纠纷发生地", jffsdxqList, 1);
			} else if (type == 5) {
				jffsdjdList = (List<Map<String, Object>>) dataMap.get("list");
				DialogShowTwo(add_jffsd3, "请选择纠纷发生地", jffsdjdList, 1);
			} else if (type == 6) {
				jffsdcList = (List<Map<String, Object>>) dataMap.get("list");
				DialogShowTwo(add_jffsd4, "请选择纠纷发生地", jffsdcList, 1);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
		}
	}
}
