/*
 * Requests the app/sumlist endpoint: the URL is Consts.URL plus that path and ".shtml", passed
 * with the caller's map and callback to a DaoUtil built from the constructor's context.
 */
package com.torrorio.rmtj.manager;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.util.DaoUtil;

import java.util.Map;

public class HomeManager {
	private Context context;
	private DaoUtil daoUtil;

	public HomeManager(Context context) {
		this.context = context;
		daoUtil = new DaoUtil(context);
	}
	public  void sumlist(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/sumlist" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
}
