/*
 * Login screen: it validates the phone and password, posts a login request whose password field is
 * a phone-salted MD5 chain, and on a successful reply saves the user and opens MainActivity. It
 * also links to registration and password recovery, each of which finishes this screen. It
 * registers an update listener that shows an update dialog when BaseHelper's date check allows it.
 * Back needs two presses within four seconds to quit; isExit and backHandler carry that state
 * between presses.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.common.User;
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CheckFormat;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.Md5Util;
import com.garlevel.xiaofubao.util.SharedPreferencesHelper;
import com.garlevel.xiaofubao.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private Button regbtn = null;

	private Button loginbtn = null;

	private EditText editUserName = null;

	private EditText editUserPwd = null;

	private String phone = null;

	private String pwd = null;
	
	private TextView login_pwdlink;
	
	/**
	 * True for four seconds after the first back press; a second press within that window quits.
	 */
	private boolean isExit = false;
	
	/**
	 * Handles the login reply. Unlike the reset screen, it hides the progress dialog after
	 * handling the message. On success it saves the phone and a charset MD5 of the plain password,
	 * not the value sent to the server.
	 */
	private final Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Globals.RESULT_OK:
				try {
					JSONObject json = (JSONObject) msg.obj;

					String returnCode = json.getString("returnCode");

					if (Globals.RETURN_SUCESS.equals(returnCode)) {
						// 存登录信息
						User user = new User();
						user.setPhone(phone);
						user.setUserLoginPwd(Md5Util.encrypt(pwd, Globals.charset));
						setUser(LoginActivity.this, user);

						Intent newiIntent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(newiIntent);
						finish();
					} else {
						ToastUtil.showToastTop(LoginActivity.this, json.getString("remark"));
						// Re-enabling after the toast lets the user retry with corrected input.
						loginbtn.setEnabled(true);
					}
					
				} catch (Exception e) {
					ToastUtil.showToastTop(LoginActivity.this, getString(R.string.system_error));
					loginbtn.setEnabled(true);
				}
				break;
			case Globals.RESULT_ERROR:
				ToastUtil.showToastTop(LoginActivity.this, getString(R.string.system_error));
				loginbtn.setEnabled(true);
				break;
			}
			
			hideProgressDialog();
		}

	};
	
	/**
	 * Its only job is to clear isExit; onBackPressed posts to it with a 4000 ms delay.
	 */
	private Handler backHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        };
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
		goReg();
		goFindPwd();
		login();
		
		UmengUpdateAgent.update(this);   
		// With the automatic popup turned off, the dialog is shown only from the listener below,
		// behind the date check.
		UmengUpdateAgent.setUpdateAutoPopup(false);   
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {   
	        @Override
	    	public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
	         switch (updateStatus) {    
	         // Only status 0 is acted on; every other status is ignored.
	         case 0:
	        	 // Today's month and day as four digits, e.g. 15 March gives "0315"; the same
	        	 // string is checked and then written under CHECK_ISSHOW_VERSION.
	        	 String nowTime = DateTool.getDate(new Date(), "MMdd");
	        	 boolean checkIsShowUpdateVersion = BaseHelper.checkIsShowUpdateVersion(LoginActivity.this, nowTime);
	        	 if (checkIsShowUpdateVersion){
	        		 // 记录本次提示更新的日期
	                 SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(LoginActivity.this);
	         		 sharedPreferencesHelper.writePerference(Globals.TB_USER,Globals.CHECK_ISSHOW_VERSION,nowTime);  
	        		 UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
	        	 }
	             break;     
	         }
	    }   
	});
		
	}

	private void init() {
		regbtn = (Button) findViewById(R.id.regbtn);
		loginbtn = (Button) findViewById(R.id.login);
		editUserName = (EditText) findViewById(R.id.login_user);
		editUserPwd = (EditText) findViewById(R.id.login_pwd);
		login_pwdlink = (TextView) findViewById(R.id.login_pwdlink);
	}

	private void goReg() {
		regbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newiIntent = new Intent(LoginActivity.this, RegFirstActivity.class);
				startActivity(newiIntent);
				finish();
			}
		});
	}
	
	private void goFindPwd() {
		login_pwdlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newiIntent = new Intent(LoginActivity.this, FindPwdFirstActivity.class);
				startActivity(newiIntent);
				finish();
			}
		});
	}
	
	/**
	 * Runs the checks in order: blank phone, blank password, then phone format. Only the first
	 * failing check shows a message, and the method returns true only when all three pass.
	 */
	private boolean checkLogin(String phone, String pwd) {
		boolean result = false;
		if (BaseHelper.isBlank(phone)) {
			ToastUtil.showToastTop(this, getString(R.string.title_user_msg));
		} else if (BaseHelper.isBlank(pwd)) {
			ToastUtil.showToastTop(this, getString(R.string.title_pwd_msg));
		} else if (!CheckFormat.checkPhone(phone)) {
			ToastUtil.showToastTop(this, getString(R.string.phonevaliate));
		} else {
			result = true;
		}
		return result;
	}
	
	private void login() {
		loginbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				phone = editUserName.getText().toString();
				pwd = editUserPwd.getText().toString();
				if (checkLogin(phone, pwd)) {
					Map<String, Object> map = createRequstMap(phone, pwd);
					
					// 禁用登录按钮
					loginbtn.setEnabled(false);
					
					// A false return means no request went out, so loginHandler will not run and
					// the button must be re-enabled here.
					if (!postXfbVersion("https://interface.paysite.example/interPhone/userOperate.shtml", map,
							loginHandler, LoginActivity.this, phone, pwd)){
						loginbtn.setEnabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * The parameters shadow the fields of the same names.
	 */
	private Map<String, Object> createRequstMap(String phone, String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("partner", InterFaceCode.USER_LOGIN);
		map.put("userName", phone);
		// The password is hashed three times, with the phone appended before the last round: for
		// pwd "abc" and phone p it sends md5(md5(md5("abc")) + p). The same password therefore
		// gives a different value for each phone.
		map.put("loginPasswd", Md5Util.encrypt(Md5Util.encrypt(Md5Util.encrypt(pwd)) + phone));
		map.put("interfaceType", InterFaceCode.USER_INTER_TYPE_LOGIN);
		return map;
	}
	
	@Override
    public void onBackPressed() {
        // The first press only sets isExit and shows a hint; the delayed message clears it after
        // 4000 ms, so a later second press starts over.
        if(!isExit) {
            isExit = true;
            ToastUtil.showToastCenter(this, getString(R.string.quite_msg));
            backHandler.sendEmptyMessageDelayed(0, 4000);
        } else {
            quitButtonDo();
        }
    }
	
}
