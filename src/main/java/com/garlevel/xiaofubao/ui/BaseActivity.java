/*
 * Base for the app's screens. It sends form maps to the server through RequestManage and shows one
 * progress dialog, which the subclasses' reply handlers hide when the answer arrives. It also
 * stores the logged-in phone and password in shared preferences, builds the SMS-code and
 * registration request maps, and tracks per-phone resend waits in a keyed map cache. Each screen
 * is kept in portrait and reports resume and pause to Umeng analytics.
 */
package com.garlevel.xiaofubao.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.common.User;
import com.garlevel.xiaofubao.network.RequestManage;
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.CheckFormat;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.Md5Util;
import com.garlevel.xiaofubao.util.SharedPreferencesHelper;
import com.garlevel.xiaofubao.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

abstract class BaseActivity extends Activity {
	private ProgressDialog mProgressDialog = null;

	public void log(String tag, String info) {
		Log.d(tag, info);
	}

	/**
	 * Returns true only when a request was actually started. A blank url, any null argument or no
	 * network returns false, and no network also shows a toast. Callers rely on false to re-enable
	 * their buttons, since no reply will follow. The timeout is the default on wifi and the GPRS
	 * value otherwise.
	 */
	public boolean postXfb(String url, Map<String, Object> map, Handler handler, Context context)
	{
		boolean result = false;
		if (BaseHelper.isBlank(url) || map == null || handler == null || context == null)
		{
		}
		else
		{
			if (!BaseHelper.checkNet(context))
			{
				Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
			}
			else
			{
				int time = Globals.DEFAULT_TIMEOUT;
				if (!BaseHelper.isWifi(context))
				{
					time = Globals.GPRS_TIMEOUT;
				}
				showProgressDialog(context);
				RequestManage mInterfaceQueryManage = new RequestManage(url, map, handler, context);
				mInterfaceQueryManage.requestQuery(time);
				result = true;
			}			
		}
		return result;
	}
	
	public boolean postXfbVersion(String url, Map<String, Object> map, Handler handler, Context context,String phone,String pwd)
	{
		boolean result = false;
		if (BaseHelper.isBlank(url) || map == null || handler == null || context == null)
		{
		}
		else
		{
			if (!BaseHelper.checkNet(context))
			{
				Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
			}
			else
			{
				int time = Globals.DEFAULT_TIMEOUT;
				if (!BaseHelper.isWifi(context))
				{
					time = Globals.GPRS_TIMEOUT;
				}
				showProgressDialog(context);
				RequestManage mInterfaceQueryManage = new RequestManage(url, map, handler, context);
				// Same checks and timeout as postXfb, but the request goes through
				// requestQueryVersion, which takes pwd before phone.
				mInterfaceQueryManage.requestQueryVersion(time,pwd,phone);
				result = true;
			}			
		}
		return result;
	}
	
	public void showProgressDialog(Context context) {

		// A stored dialog that is no longer showing is dropped before a new one is made.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// No dialog is created once the activity is finishing, since its window is going away.
		if (!isFinishing()) {
			mProgressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_wite), true);
		}
	}
	
	public ProgressDialog showProgressDialog(Context context,String msg) {

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if (!isFinishing()) {
			mProgressDialog = ProgressDialog.show(context, "", msg, true);
		}
		return mProgressDialog;
	}

	public void hideProgressDialog() {

		if (mProgressDialog != null && !this.isFinishing() && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	public void setUser(Context context, User user) {
		
		SharedPreferencesHelper sh = new SharedPreferencesHelper(context);
		// Only phone and login password are persisted; other User fields are not stored.
		sh.writePerference(Globals.TB_USER, Globals.PHONE, user.getPhone());
		sh.writePerference(Globals.TB_USER, Globals.LOGIN_PWD, user.getUserLoginPwd());
	}

	public User getUser(Context context) {
		
		User user = null;
		SharedPreferencesHelper sh = new SharedPreferencesHelper(context);
		String userName = sh.getPerference(Globals.TB_USER, Globals.PHONE);
		String userPassword = sh.getPerference(Globals.TB_USER, Globals.LOGIN_PWD);
		// A blank stored phone means no one is logged in and yields null.
		if (BaseHelper.isBlank(userName)) {
			user = null;
		} else {
			user = new User();
			user.setPhone(userName);
			user.setUserLoginPwd(userPassword);
		}

		return user;
	}

	public void removeUser(Context context) {
		SharedPreferencesHelper sh = new SharedPreferencesHelper(context);
		sh.removePerference(Globals.TB_USER, Globals.PHONE);
		sh.removePerference(Globals.TB_USER, Globals.LOGIN_PWD);
	}
	
	public void exitProgram() // 自定义的退出程序的方法
	{
		ActivityManager md = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int version = getAndroidSDKVersion();
		String packageName = this.getPackageName();
		// API levels 1 to 7 restart the package, and level 8 and above end the process. A version
		// of 0, from a failed parse, does nothing.
		if (version < 8 && version > 0 && packageName != null) {
			md.restartPackage(packageName);
		} else if (version >= 8 && packageName != null) {
			System.exit(0);
		}

	}

	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			// A non-numeric SDK string logs the trace and leaves 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void onBacktoFront() {
	}

	public void quitButtonDo() {
		this.setResult(RESULT_OK);
		finish();
		exitProgram();
	}
	
	//发送验证码
	protected boolean requestSendMsg(String phone, Handler mHandler, Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", phone);
		map.put("partner", InterFaceCode.USER_SEND_MSG);
		map.put("interfaceType", InterFaceCode.USER_INTER_TYPE_SEND_MSG);
		return postXfb(
				"https://interface.paygate.example/interPhone/userOperate.shtml",
				map, mHandler, context);
	}
	
	//查询时间戳
	public long getSendMsgTime(String phone,String key)
	{		
		// Returns the milliseconds of resend wait left for phone. The last send time for each
		// phone is kept in a map cached under key, and the first call for a key creates and
		// registers that map.
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) CaceHashMapUtil.get(key);
		if (map == null)
		{
			map = new HashMap<String, String>();
			CaceHashMapUtil.add(key, map);
		}
		String time = map.get(phone);
		long sec = 0l ;
		if (time == null)
		{
			map.put(phone, DateTool.getTime(new Date()));
			sec = Globals.sec;
		}
		else
		{
			Date sendTime = DateTool.getDateStr(time);
			// Treats the difference as minutes: 0.25 elapsed gives 60 - 15 = 45, so 45000 ms
			// remain. The cast truncates, so exactly one minute returns 0 without resetting.
			double dtime = DateTool.getMinuteDiff(sendTime, new Date());
			long diff = 60 - (long) (60 * dtime);
			sec = diff * 1000;
			// Past one minute the value turns negative (1.5 minutes gives -30000), so now becomes
			// the new send time and the full wait is returned.
			if (sec < 0)
			{
				map.put(phone, DateTool.getTime(new Date()));
				sec = Globals.sec;
			}
		}
		return sec;
	}	
	
	public String getPhoneReplace(String phone) {
		// Masks the fourth to seventh characters, so 12345678901 becomes 123****8901. Phone must
		// have at least 7 characters.
		return new StringBuilder(phone.substring(0, 3)).append("****").append(phone.substring(7, phone.length())).toString();
	}
	
	//验证手机验证码
	protected boolean requestCheckSendMsg(String phone, String msgCode, Handler mHandler, Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("partner", InterFaceCode.USER_CHECK_MSG_CODE);
		map.put("userName", phone);
		map.put("msgCode", msgCode);
		map.put("interfaceType", InterFaceCode.USER_INTER_TYPE_CHECK_MSG_CODE);
		return postXfb(
				"https://interface.paygate.example/interPhone/userOperate.shtml",
				map, mHandler, context);
	}
	
	public Map<String, Object> createRegRequstMap(String partner, String interfaceType, String phone, String msgCode, String pwd)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("partner", partner);
		map.put("userName", phone);
		map.put("interfaceType", interfaceType);		
		// msgCode and pwd are optional. The password is sent only as its Md5Util hash in
		// Globals.charset.
		if (msgCode != null)		
			map.put("msgCode", msgCode);
		if (pwd != null)
			map.put("loginPasswd", Md5Util.encrypt(pwd, Globals.charset));
		return map;
	}

	//检查两次输入的新密码
	protected boolean checkNewPwd(String pwd, String confpwd) {
		boolean result = false;
		// Checks run in order and only the first failure is shown: a blank field, then a mismatch,
		// then the length rule.
		if (BaseHelper.isBlank(pwd) || BaseHelper.isBlank(confpwd)) {
			ToastUtil.showToastTop(this, getString(R.string.resetpwdsbmitmsg));
		} else if (!pwd.equals(confpwd)) {
			ToastUtil.showToastTop(this, getString(R.string.resetpwdsbmitmsg_two));
		} else if (!CheckFormat.validatelenpwd(confpwd)) {
			ToastUtil.showToastTop(this, getString(R.string.validatelenpwd));
		} else {
			result = true;
		}
		return result;
	}
	
	@Override
	public void onResume() {
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
		// Pairs with the pause report in onPause so each resume is matched.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}
}
