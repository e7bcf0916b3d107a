/*
 * Home screen that shows the current user's department and name, opens a feature screen for each
 * tile, and marks two tiles with pending counts. onCreate posts two messages to the handler.
 * Message 1 asks HomeManager.sumlist for counts; SumRequestCallBack parses the JSON reply and
 * setData turns it into badges on main_04 and main_08. Message 2 runs updateApk, which fetches a
 * newer APK when the stored version is higher and opens it only if its package and signatures
 * match this app, then fetches the user's signature bitmap. Pressing back twice within two seconds
 * clears saved files and the session fields in Consts, then ends the process.
 */
package com.torrorio.rmtj.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.addcase.AddCase;
import com.torrorio.rmtj.activity.llcase.CaseUserDxajList;
import com.torrorio.rmtj.activity.llcase.CaseUserXxList;
import com.torrorio.rmtj.activity.llcase.UserBackActivity;
import com.torrorio.rmtj.activity.mdjfyfpc.Addcase;
import com.torrorio.rmtj.activity.mdjfyfpc.JfpcList;
import com.torrorio.rmtj.activity.usercase.CaseUserDwList;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.manager.HomeManager;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.HttpDown;
import com.torrorio.rmtj.util.SharedUtil;
import com.torrorio.rmtj.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity implements View.OnClickListener {
	private TextView main_bt;
	private TextView main_mm;
	private TextView main_02;
	private TextView main_03;
	private TextView main_04;
	private TextView main_05;
	private TextView main_06;
	private TextView main_08;
	private TextView main_11;
	private TextView main_12;
	/**
	 * Static, so every instance shares one double-back window; a timer thread resets it to false
	 * 2000 ms after the first press.
	 */
	private static Boolean isExit = false;
	private HomeManager homeManager;

	BadgeView badgeView = null;
	double sumValue = 0;
	int badgeCount = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onCreate sends 1 before 2 to the same handler, so the count request is issued before
			// the update check runs.
			switch (msg.what) {
			case 1:
				// 加载
				homeManager.sumlist(new SumRequestCallBack(), new HashMap<String, String>());
				break;
			case 2:
				// 检查apk
				updateApk();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		main_bt = (TextView) this.findViewById(R.id.main_bt);
		main_mm = (TextView) this.findViewById(R.id.main_mm);
		main_mm.setOnClickListener(this);
		// With no user, or a user without dept, the title is blank. Otherwise "dept user_name" is
		// shown, cut to 16 characters plus "..." when longer; for example, a 20-character text
		// shows its first 16 characters followed by "...".
		if (null!=Consts.user) {
			if (Consts.user.get("dept")!=null) {
				String txt = Consts.user.get("dept").toString() + " "
						+ Consts.user.get("user_name").toString();
				if (txt.length() > 16) 
				{
					main_bt.setText(txt.substring(0, 16) + "...");
				} else 
				{
					main_bt.setText(txt);
				}
			}else{
				main_bt.setText("");
			}
		}else{
			main_bt.setText("");
		}

		main_04 = (TextView) this.findViewById(R.id.main_04);
		main_04.setOnClickListener(this);
		main_05 = (TextView) this.findViewById(R.id.main_05);
		main_05.setOnClickListener(this);
		main_08 = (TextView) this.findViewById(R.id.main_08);
		main_08.setOnClickListener(this);
		main_06 = (TextView) this.findViewById(R.id.main_06);
		main_06.setOnClickListener(this);
		main_02 = (TextView) this.findViewById(R.id.main_02);
		main_02.setOnClickListener(this);
		main_03 = (TextView) this.findViewById(R.id.main_03);
		main_03.setOnClickListener(this);
		main_11 = (TextView) this.findViewById(R.id.main_11);
		main_11.setOnClickListener(this);
		main_12 = (TextView) this.findViewById(R.id.main_12);
		main_12.setOnClickListener(this);

		homeManager = new HomeManager(Main.this);
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onClick(android.view.View v) {
		// Each tile opens its screen with a "subtitle" title. "lx" is sent as a string for the
		// case screens but as an int, 1 or 2, for CaseUserXxList, so each receiver must use the
		// matching getter.
		if (v.getId() == R.id.main_mm) {
			Intent intent = new Intent(Main.this, Mmxg.class);
			intent.putExtra("subtitle", "修改密码");
			startActivity(intent);
		} else if (v.getId() == R.id.main_04) {
			Intent intent = new Intent(Main.this, AddCase.class);
			intent.putExtra("subtitle", "案件登记");

			intent.putExtra("workmemo", "");
			intent.putExtra("lx", "1");
			startActivity(intent);
		} else if (v.getId() == R.id.main_08) {
			Intent intent = new Intent(Main.this, CaseUserDwList.class);
			intent.putExtra("subtitle", "案件办理");
			intent.putExtra("workmemo", "");
			intent.putExtra("lx", "1");
			startActivity(intent);
		} else if (v.getId() == R.id.main_05) {
			Intent intent = new Intent(Main.this, UserBackActivity.class);
			intent.putExtra("subtitle", "意见或建议");
			startActivity(intent);
		} else if (v.getId() == R.id.main_06) {
			Intent intent = new Intent(Main.this, CaseUserXxList.class);
			intent.putExtra("subtitle", "法律法规");
			intent.putExtra("lx", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.main_03) {
			Intent intent = new Intent(Main.this, CaseUserXxList.class);
			intent.putExtra("subtitle", "信息动态");
			intent.putExtra("workmemo", "");
			intent.putExtra("lx", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.main_02) {
			Intent intent = new Intent(Main.this, CaseUserDxajList.class);
			intent.putExtra("subtitle", "典型案件");
			intent.putExtra("workmemo", "");
			startActivity(intent);
			
		} else if (v.getId() == R.id.main_11) {
			// This is the mdjfyfpc Addcase, a different class from addcase.AddCase, and it is
			// opened with an empty "number".
			Intent intent = new Intent(Main.this, Addcase.class);
			intent.putExtra("number", "");
			startActivity(intent);
		} else if (v.getId() == R.id.main_12) {
			Intent intent = new Intent(Main.this, JfpcList.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByDoubleClick();
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitByDoubleClick() {
		// The first press arms the exit and starts the 2000 ms reset; a second press before the
		// reset performs the exit.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);

		} else {
			// 清空进入登录的参数
			String dirpath = FileUtil.getSaveFilePath(Main.this, "");
			// The whole save directory returned for an empty subfolder is deleted, then the
			// session id, user map and user JSON in Consts are cleared.
			File file = new File(dirpath);
			FileUtil.deleteFileAll(Main.this, file);

			Consts.SESSIONID = "";
			Consts.user = null;// 当前用户信息
			Consts.userjson = "";
			// After 500 ms the timer thread finishes the activity and ends the process.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {

					Main.this.finish();
					System.exit(0);
				}
			}, 500);

		}
	}

	/**
	 * Start, progress and failure are ignored, so a failed request leaves the tiles without
	 * badges.
	 */
	private class SumRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Map<String, Object> map = null;
			String json = responseInfo.result;
			Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The body is parsed as a generic JSON object; a JSON null body gives a null map,
			// which setData skips.
			map = gson.fromJson(json,
					new TypeToken<Map<String,Object>>() {
					}.getType());
			setData(map);

		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	}

	private void setData(Map<String, Object> map) {
		if (null !=map) {
			// Both "psrsum" and "wzsum" must be present, since toString is called on them
			// directly.
			String psrsum = map.get("psrsum").toString();
			String wzsum = map.get("wzsum").toString();
			if (!psrsum.equals("0")) {
				// Counts go through Double.valueOf and are truncated to int: "7" gives 7.0 and
				// then 7. The psrsum count badges main_04 and the wzsum count badges main_08.
				sumValue =Double.valueOf(psrsum);
				badgeCount = (int) sumValue;
				// Each call creates a new BadgeView; sumValue and badgeCount are shared by both counts.
				badgeView = new BadgeView(Main.this);
				badgeView.setTargetView(main_04);
				badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
				badgeView.setBadgeCount(badgeCount);
			}

			if (!wzsum.equals("0")) {
				
				sumValue=Double.valueOf(wzsum); 
				badgeCount = (int) sumValue;

				badgeView = new BadgeView(Main.this);
				badgeView.setTargetView(main_08);
				badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
				badgeView.setBadgeCount(badgeCount);
			}

		}
	}

	/**
	 * 软件升级
	 */
	private void updateApk() {
		// A version stored under "cookieapp_version" is needed for the APK step; without it that
		// step is skipped, but the signature download below still runs.
		String str_new_version = SharedUtil.getString(this,
                "cookieapp_version");
		if (StringUtils.isNotNull(str_new_version)) {
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = null;
			try {
				packInfo = pm.getPackageInfo(getPackageName(), 0);

				String str_old_version = packInfo.versionName;
				// Versions are compared part by part, so "1.10" ranks above "1.9".
				if (StringUtils.compareVersion(str_new_version, str_old_version) > 0) {
					// The URL carries the session id, user JSON and app version as query
					// parameters, and the file is saved as mwoa.apk in the "apk" folder.
					String fileurl = Consts.URL + "app/findApkFile"
							+ ".shtml";
					fileurl += "?sessionId=" + Consts.SESSIONID;
					fileurl += "&userjson=" + Consts.userjson;
					fileurl += "&appv=" + Consts.APPV;
					String filename = "mwoa.apk";

					String savefilepath = FileUtil.getSaveFilePath(this, "apk");
					boolean down_success = HttpDown.downMeeting_sign(fileurl,
							filename, savefilepath);

					if (down_success) {
						File file = new File(savefilepath, filename);

						// The downloaded APK is opened only when it is this app's package signed
						// with exactly the installed signature set; otherwise it stays on disk
						// unopened.
						if (hasInstalledSignatures(pm, file)) {
							FileUtil.openFile(file, Main.this);
						}
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				// NameNotFoundException, from getPackageInfo here or from hasInstalledSignatures,
				// ends only the APK step; the signature download still follows.
				e.printStackTrace();
			}
		}

		// 电签服务更新
		String url = Consts.URL + "app/findsignFile";
		url += "?sessionId=" + Consts.SESSIONID;
		url += "&userjson=" + Consts.userjson;

		// Needs Consts.user with a user_id, since the bitmap is saved as "<user_id>.bmp" in the
		// "sign" folder.
		String tempfile = Consts.user.get("user_id").toString()+ ".bmp";
		String newfilepath = FileUtil.getSaveFilePath(this, "sign");
		HttpDown.downmailNew(url,
				tempfile, FileUtil.getSaveFilePath(this, "sign"));

		// 删除空文件
		File fileAfter = new File(newfilepath + File.separator + tempfile);
		// Only a zero-length file is removed; a missing file or one with content is left alone.
		if (fileAfter.exists() && (fileAfter.length() <= 0)) {
			fileAfter.delete();
		}
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean hasInstalledSignatures(PackageManager pm, File apk)
			throws PackageManager.NameNotFoundException {
		// Rejects the archive when it cannot be parsed, carries no signatures, or names a
		// different package.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
				PackageManager.GET_SIGNATURES);
		if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
			return false;
		}
		// Comparing as sets ignores order but needs the same members on both sides, so an extra or
		// missing signature fails the check.
		Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
		Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installedInfo.signatures));
		return archiveSigs.equals(installedSigs);
	}

	/**
	 * Finishes this activity and ends the process on a successful response; a failure is ignored.
	 */
	private class HomeExit extends RequestCallBack<String> {
		
		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println("====");
			Main.this.finish();
			System.exit(0);

		}

	}

}
