/*
 * Static helpers for blank checks, network state, version request parameters and the once-a-day
 * update prompt.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;

import java.util.HashMap;
import java.util.Map;

public final class BaseHelper {
	private BaseHelper() {
	}

	public static boolean isBlank(String s) {
		// Whitespace-only text counts as blank, e.g. " " gives true.
		return s == null || s.trim().length() == 0;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用网络 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Gives false when there is no active network or no connectivity service.
		return info != null && info.isConnected();
	}

	/** 当前网络是否为WIFI */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Reports only the active network's type; it does not check that the WiFi link is
		// connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 获取版本数据的请求参数 */
	public static Map<String, Object> requestVersion(String pwd, String version, String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("partner", InterFaceCode.VERSION_CODE);
		map.put("version", version);
		map.put("userName", phone);
		// The password goes out as its MD5 hex, never as typed.
		map.put("loginPasswd", Md5Util.encrypt(pwd));
		return map;
	}

	/** 今天(nowTime)是否还未提示过新版本 */
	public static boolean checkIsShowUpdateVersion(Context context, String nowTime) {
		String shown = new SharedPreferencesHelper(context).getPerference(Globals.TB_USER, Globals.CHECK_ISSHOW_VERSION);
		// True whenever the stored day differs from nowTime, e.g. stored "0301" with nowTime
		// "0302" gives true. A null stored value also gives true.
		return !nowTime.equals(shown);
	}
}
