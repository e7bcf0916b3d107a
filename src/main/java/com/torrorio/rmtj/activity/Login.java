/*
 * Shows the login form and signs the user in against a server whose base URL can be replaced at
 * startup. onCreate fills the form from saved preferences and, after 2 s, posts message 1 so the
 * handler asks LoginManager for the server URL. A login click posts message 2, and the handler
 * sends the typed credentials to LoginManager.login. On a "success" reply the session is stored in
 * static Consts fields, the app version is checked, and then either an update download starts or
 * the remembered credentials are saved or cleared and Main is opened.
 */
package com.torrorio.rmtj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.home.Main;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.LoginManager;
import com.torrorio.rmtj.manager.UpdateAppManager;
import com.torrorio.rmtj.util.DESCrypts;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.HttpDown;
import com.torrorio.rmtj.util.SharedUtil;
import com.torrorio.rmtj.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * */
public class Login extends Activity implements View.OnClickListener {

	/** 用戶名與密碼 */
	private EditText login_user, login_pwd;	
	
	private CheckBox login_remember;

	private ImageView login_bt_image;//登录按钮

	/**
	 * Request parameters; the handler reads this field when the message is handled, not when it is
	 * posted, so each request sends whatever map is current at that moment.
	 */
	private Map<String,String> p_map;//参数
	
	private LoginManager loginService;//登录业务管理类
	
	private UpdateAppManager manager;
	
	private ProgressDialog dialog;//对话框
	/**
	 * Dispatches the delayed requests: what 1 asks for the server URL, what 2 sends the login; any
	 * other value is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loginService.romurl(new UrlRequestCallBack(),p_map);
				break;
			case 2:
				loginService.login(new LogineRequestCallBack(),p_map);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// 获取界面信息
		login_user = (EditText) findViewById(R.id.login_user);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_remember=(CheckBox)findViewById(R.id.login_remember);
		//初始化最后记住的用户信息
		setLastLogonUser("out");
		//登陆按钮
		login_bt_image = (ImageView) findViewById(R.id.login_bt_image);
		login_bt_image.setOnClickListener(this);		
		
		//登陆的业务
		loginService=new LoginManager(Login.this);
		//当前类值于集合方便调用销毁
		Consts.ACmap.put("login", Login.this);		
		//创建一个对话框
		dialog=new ProgressDialog(Login.this);
		dialog.setMessage("正在登录中请稍后...");
		dialog.setProgressStyle(4);
		p_map=new HashMap<String, String>();
		// The URL lookup runs 2 s after creation, sending the empty map created just above unless
		// a login click has already replaced it.
		Message msg=Message.obtain();
		msg.what=1;
		handler.sendMessageDelayed(msg, 2000);
	}

	// 保存最后一次登录的用户	
	private void setLastLogonUser(String type) {
		// "out" restores, "in" saves the current fields, "clear" blanks all three keys; any other
		// type does nothing. A non-empty "st" ticks the checkbox on its own, so with st "on" and
		// an empty saved password the box is ticked but both fields stay blank.
		SharedPreferences sp= getSharedPreferences("lastlogonuser", Context.MODE_PRIVATE);
		//获取信息
		if("out".equals(type))
		{
			String st=sp.getString("st", "");
			String user=sp.getString("user", "");
			String pwd=sp.getString("pwd", "");
			if(StringUtils.isNotNull(user)&&StringUtils.isNotNull(pwd))
			{
				login_user.setText(user);
				login_pwd.setText(pwd);
			}
			if(StringUtils.isNotNull(st))
			{
				login_remember.setChecked(true);
			}
		}else
			if("in".equals(type))
			{
				//存放信息
				SharedPreferences.Editor editor= sp.edit();
				editor.putString("st", "on");
				editor.putString("user", login_user.getText().toString());
				editor.putString("pwd", login_pwd.getText().toString());
				editor.commit();
			}else
				if("clear".equals(type))
				{
					//清空信息
					SharedPreferences.Editor editor= sp.edit();
					editor.putString("st", "");
					editor.putString("user", "");
					editor.putString("pwd", "");
					editor.commit();
				}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.login_bt_image://登陆按钮
			p_map=new HashMap<String,String>();
			String userid=login_user.getText().toString();
			String pwd=login_pwd.getText().toString();
			// If either field is empty nothing happens: no request, no message and no dialog.
			if(!"".equals(userid)&&!"".equals(pwd))
			{
				p_map.put("userid", userid);
				p_map.put("pwd", pwd);
				Message msg=Message.obtain();
				msg.what=2;
				// The dialog shows at once, while the request goes out 2 s later through the
				// handler.
				handler.sendMessageDelayed(msg, 2000);
				dialog.show();
			}			
			break;
		}
	}
	
	/**
	 * 说明：更新APK
	 * */
	private Boolean updateApk(String str_new_version){
		Boolean res = true;
		if(StringUtils.isNotNull(str_new_version)){
			// 升级检测
	        PackageManager pm = getPackageManager();
	        PackageInfo packInfo;
			try {
				packInfo = pm.getPackageInfo(getPackageName(), 0);
				String str_old_version = packInfo.versionName;
				if (StringUtils.compareVersion(str_new_version, str_old_version) > 0) {	       
					// The query string carries the session id, the encrypted response JSON and
					// APPV, all taken from Consts.
					String fileurl = Consts.URL + "app/findApkFile"+".shtml";
			        fileurl = fileurl + "?sessionId=" + Consts.SESSIONID;
			        fileurl = fileurl + "&userjson=" + Consts.userjson;
			        fileurl = fileurl + "&appv=" + Consts.APPV;
			        String filename = "mwoa.apk";
			        String savefilepath = FileUtil.getSaveFilePath(Login.this, "apk");
			        // The download runs off the main thread; the installer opens on it afterwards.
			        final String url = fileurl;
			        final File apkFile = new File(savefilepath, filename);
			        new Thread(new Runnable() {
			        	public void run() {
			        		// The installer opens only if the download reports success and
			        		// hasSameSigner passes; otherwise the thread ends with no message to
			        		// the user.
			        		boolean down_success = HttpDown.downMeeting_sign(url, filename, savefilepath);
			        		if(down_success && hasSameSigner(apkFile)){
			        			runOnUiThread(new Runnable() {
			        				public void run() {
			        					FileUtil.openFile(apkFile, Login.this);
			        				}
			        			});
			        		}
			        	}
			        }).start();
					res = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}	        
		}
		return res;		
	}

	/**
	 * 说明：校验安装包与当前应用的包名及签名是否一致
	 * */
	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Handles the login reply. The JSON must hold userflg, and on success also sessionId, user,
	 * downurl and app_version, because each is read with toString().
	 */
	private class LogineRequestCallBack extends RequestCallBack<String>
	{

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json=responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Map<String,Object> map=gson.fromJson(json, new TypeToken<Map<String,Object>>(){}.getType());
			String userflg=map.get("userflg").toString();
			if("success".equals(userflg))
			{
				Consts.SESSIONID=map.get("sessionId").toString();
				Consts.user=(Map<String, String>)map.get("user");
				// The whole reply is encrypted and kept as userjson; it is later sent in the APK
				// download URL and used as a preference key below.
				Consts.userjson=DESCrypts.Encrypt(json);
				Consts.DOWNURL=map.get("downurl").toString();
				
				loginService.saveLogoninfo(Consts.SESSIONID,Consts.userjson);//保存登录信息
				
				SharedUtil.putString(Login.this, "cookieapp_version", map.get("app_version").toString());
				SharedUtil.putString(Login.this, Consts.userjson, map.get("user").toString());
				Intent intent=new Intent(Login.this,Main.class);
				// The update check comes before the remember-me step, so when a download starts
				// the credentials are neither saved nor cleared, and the screen stays open.
				Boolean res = updateApk(map.get("app_version").toString());//判断是否需要更新APK
				if(res){			
					//判断是否记住用户信息
					String s;
					if(login_remember.isChecked())
						s="in";
					else
						s="clear";
					setLastLogonUser(s);
				
					startActivity(intent);
					dialog.dismiss();
					Login.this.finish();
				}else{
					Toast.makeText(Login.this, "请升级系统", Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
			}
			else
			{
				Toast.makeText(Login.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(Login.this, "网络异常", Toast.LENGTH_SHORT).show();	
			dialog.cancel();
		}
		
	}
	
	/**
	 * Replaces Consts.URL only when the reply's "url" is non-empty; a failed request or an empty
	 * value keeps the previous URL.
	 */
	private class UrlRequestCallBack extends RequestCallBack<String>
	{

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json=responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Map<String,Object> map=gson.fromJson(json, new TypeToken<Map<String,Object>>(){}.getType());
			if(map.get("url").toString().length()>0)
			Consts.URL=map.get("url").toString();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
		
	}
}
