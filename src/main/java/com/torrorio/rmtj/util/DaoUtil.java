package com.torrorio.rmtj.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrorio.rmtj.consts.Consts;

import java.io.File;
import java.util.Map;

/**
 * 向服务器提交请求：参数之外总带上 sessionId 与 userjson，有文件时一并上传
 */
public class DaoUtil {
	/** 调用方传入所在页面；请求本身与页面无关 */
	public DaoUtil(Context context) {
	}

	public void dealData(String url, Map<String, String> map, RequestCallBack<String> callBack) {
		dealData(url, map, null, callBack);
	}

	public void dealData(String url, Map<String, String> map, String[] files,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				params.addBodyParameter(e.getKey(), e.getValue());
			}
		}
		params.addBodyParameter("sessionId", Consts.SESSIONID);
		params.addBodyParameter("userjson", Consts.userjson);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				params.addBodyParameter("file" + i, new File(files[i]));
			}
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
