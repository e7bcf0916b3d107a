/*
 * Sends the app/romurl and app/login requests through DaoUtil, and records a session id in the
 * local sys_params table under the key "sessionId".
 */
package com.torrorio.rmtj.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.util.DaoUtil;
import com.torrorio.rmtj.util.DatabaseHelper;

import java.util.Map;

public class LoginManager {
	private Context context;
	private DaoUtil daoUtil;

	public LoginManager(Context context) {
		this.context = context;
		daoUtil = new DaoUtil(context);
	}
	public  void romurl(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/romurl" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	public  void login(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/login" + ".shtml";
		daoUtil.dealData(url, map, callBank);
		
	}
	/**
	 * When a sessionId row already exists, only its value column is updated, so userjson keeps
	 * what was stored when the row was first inserted. Otherwise a new row is written with key,
	 * value and userjson.
	 */
	public void saveLogoninfo(String sessionId,String userjson) {
		// Read and write handles come from one helper; the read handle serves only the existence
		// check.
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase read_db = dh.getReadableDatabase();
		SQLiteDatabase write_db =dh.getWritableDatabase();
		Cursor c = read_db.rawQuery(
				"select value,userjson from sys_params where key = ? ",
				new String[] { "sessionId" });

		// The cursor is used only for its row count; the selected columns are never read.
		if (c.getCount() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("value", sessionId);
			String whereClause = "key=?";
			String[] whereArgs = { "sessionId" };
			write_db.update("sys_params", cv, whereClause, whereArgs);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("key", "sessionId");
			cv.put("value", sessionId);
			cv.put("userjson", userjson);
			write_db.insert("sys_params", null, cv);
		}
		c.close();
	}
}
