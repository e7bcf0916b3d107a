/*
 * Lets a signed-in user change the password. The three inputs are read into FormItem entries,
 * checked against the password_ value in Consts.user and against each other, and sent as a map
 * through CaseManager.saveMm. onCreate must run first, because it binds the fields, the listeners,
 * the manager and the progress dialog that onClick and the nested callback use. The callback
 * closes the dialog and the screen when the server replies with a number above zero.
 */
package com.torrorio.rmtj.activity.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.bean.FormItem;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.CaseManager;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Mmxg extends Activity implements OnClickListener {
	private TextView common_title_text;
	private Button quxiao_btn ;
	private Button queding_btn ;
	private CaseManager caseManager;
	private Button btn_tohome;//返回
	private ProgressDialog dialog; 
	private EditText f1;
	private EditText f2;
	private EditText f3;
	private String subtitle;
	
	/**
	 * Each entry holds a label for messages, the key used in the request map, and the view id that
	 * onClick reads back through getType(). Order matters, because the blank check in onClick keys
	 * on the second entry.
	 */
	private FormItem[] fis = {
			new FormItem("原密码","f1",R.id.mmxg_apply_f1, null, null),
			new FormItem("新密码","f2",R.id.mmxg_apply_f2, null, null),
			new FormItem("再次输入新密码","f3",R.id.mmxg_apply_f3, null, null)
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmxg);
		f1 = (EditText)findViewById(R.id.mmxg_apply_f1);
		f2 = (EditText)findViewById(R.id.mmxg_apply_f2);
		f3 = (EditText)findViewById(R.id.mmxg_apply_f3);
		
		TextView add_text_text = (TextView)findViewById(R.id.mmxg_text_f1);
		// Prepends a red asterisk to the label's existing text to mark the field as required. The
		// other two labels get the same treatment.
		String strtext  = "<font color='#FF0000'>*</font>"+add_text_text.getText();
		add_text_text.setText(Html.fromHtml(strtext));
		
		TextView add_text_text1 = (TextView)findViewById(R.id.mmxg_text_f2);
		add_text_text1.setText(Html.fromHtml("<font color='#FF0000'>*</font>"+add_text_text1.getText()));
		
		TextView add_text_text2 = (TextView)findViewById(R.id.mmxg_text_f3);
		add_text_text2.setText(Html.fromHtml("<font color='#FF0000'>*</font>"+add_text_text2.getText()));
		
		common_title_text = (TextView)findViewById(R.id.common_title_text);
		subtitle = getIntent().getStringExtra("subtitle");
		common_title_text.setText(subtitle);
		
		quxiao_btn = (Button)findViewById(R.id.mail_quxiao);
		queding_btn = (Button)findViewById(R.id.mail_queding);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		//设置两按钮可视
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		caseManager = new CaseManager(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mail_quxiao) {
			finish();
		} else if (id == R.id.mail_queding) {
			
			// j counts entries in fis order, so j == 1 is the new-password entry. Only that entry
			// stops the save with a "<label>不能为空!" toast when blank; a blank first or third field
			// keeps whatever value its entry already held.
			int j = 0;
			for(FormItem it : fis){
				EditText et = (EditText)findViewById(it.getType());
				if(et.getText()!=null && !"".equals(et.getText().toString().trim())){
					it.setValue(et.getText().toString().trim());
				}else{
					if(j==1){
						Toast.makeText(this, it.getLabel()+"不能为空!", Toast.LENGTH_SHORT).show();	
						return;
					}
				}
				j++;
			}
			// Compares the untrimmed old-password text with the password_ entry of the cached
			// Consts.user map.
			if(!f1.getText().toString().equals(Consts.user.get("password_").toString())){
				Toast.makeText(this, "原密码输入不正确!", Toast.LENGTH_SHORT).show();	
				return;
			}
			if(!f2.getText().toString().equals(f3.getText().toString())){
				Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();	
				return;
			}
			
			// Keys are f1, f2 and f3 taken from fis, and values are the trimmed texts set in the
			// loop above.
			Map<String,String> map = new HashMap<String,String>(fis.length + 2);
			for(int i=0,e=fis.length;i<e;i++){
				map.put(fis[i].getName(), fis[i].getValue());
			}
			
			// saveMm returns before the reply arrives, so the dialog is shown right after it and
			// covers the wait until mmxgRequestCallBack closes it.
			caseManager.saveMm(new mmxgRequestCallBack(), map);
			dialog.show();
		}else if(id==R.id.nor_btn_tohome){
			finish();
		}
	}

	/**
	 * Handles the saveMm reply, whose body is parsed as a bare integer.
	 */
	public class mmxgRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String jsonResults = responseInfo.result;
			int results = Integer.parseInt(jsonResults);
			// Any value above zero counts as saved, and the screen closes after the dialog is
			// dismissed. Zero or a negative value only cancels the dialog, which leaves the inputs
			// in place for another try.
			if(results>0){
				Toast.makeText(Mmxg.this, "保存成功!", Toast.LENGTH_SHORT).show();	
				dialog.dismiss();
				Mmxg.this.finish();
			}else{
				dialog.cancel();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A transport failure closes the dialog and keeps the screen open with the entered
			// values.
			dialog.cancel();
			Toast.makeText(Mmxg.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
