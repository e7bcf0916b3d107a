package com.torrorio.rmtj.consts;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量与登录状态
 */
public class Consts {
	/** 服务器地址，以 "/" 结尾；登录页启动时由 app/romurl 的回复改写 */
	public static String URL = "http://localhost:8080/rmtj/";
	/** 典型案件下载地址，登录时由服务器给出 */
	public static String DOWNURL = "";
	/** 应用版本，与清单中的 versionName 一致 */
	public static String APPV = "1.0";
	public static String SESSIONID = "";
	public static String userjson = "";
	/** 当前用户信息 */
	public static Map<String, String> user = null;
	/** 打开的页面，便于统一销毁 */
	public static Map<String, Activity> ACmap = new HashMap<String, Activity>();
}
