/*
 * Carries out the second step of the password change. It reads the new password twice, validates
 * the pair with checkNewPwd and posts it along with the phone and code handed over by the first
 * step. On success the handler stores a User with the phone and a rehashed password, clears the
 * cached code send times and opens SuccMsgActivity. Back returns to the first step with the same
 * extras, so its code field comes back prefilled.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.common.User;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.Md5Util;
import com.garlevel.xiaofubao.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPwdSecodeActivity extends BaseActivity {

	private Button modifypwdbtn = null;
	private String phone = null;
	private String phonecode = null;
	private EditText login_pwd1 = null;
	private EditText login_pwd2 = null;
	/**
	 * Kept at click time so the call handler can hash the same password again after the reply
	 * arrives.
	 */
	private String pwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd_second);
		init();
		submit();
		phone = getIntent().getStringExtra("phone");
		phonecode = getIntent().getStringExtra("phonecode");
	}

	private void init() {
		modifypwdbtn = (Button) findViewById(R.id.modifypwdbtn);
		login_pwd1 = (EditText) findViewById(R.id.login_pwd1);
		login_pwd2 = (EditText) findViewById(R.id.login_pwd2);
	}

	/**
	 * Builds the reset request: userName is the phone and msgCode is the code from the first step.
	 * The password goes out only as the one-argument MD5 hash, and a missing extra is placed in
	 * the map as null.
	 */
	private Map<String, Object> createMap(String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", phone);
		map.put("msgCode", phonecode);
		map.put("loginPasswd", Md5Util.encrypt(pwd));
		map.put("partner", InterFaceCode.USER_RESETLOGINPWD);
		map.put("interfaceType", InterFaceCode.USER_INTER_TYPE_RESETLOGINPWD);
		return map;
	}

	private void requestSubmit(String pwd) {
		// Disabled before posting to block a second submit, and re-enabled if postXfb returns
		// false.
		modifypwdbtn.setEnabled(false);
		if (!postXfb("https://api.payapp.example/interPhone/userOperate.shtml", createMap(pwd), call,
				ModifyPwdSecodeActivity.this)) {
			modifypwdbtn.setEnabled(true);
		}
	}

	private void submit() {
		modifypwdbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pwd = login_pwd1.getText().toString();
				String confpwd = login_pwd2.getText().toString();
				if (checkNewPwd(pwd, confpwd)) {
					requestSubmit(pwd);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void Back() {
		// Sends phone and phonecode back so the first step can prefill the code and recompute its
		// countdown.
		Intent in = new Intent(this, ModifyPwdFirstActivity.class);
		in.putExtra("phone", phone);
		in.putExtra("phonecode", phonecode);
		startActivity(in);
		finish();
	}

	private final Handler call = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case Globals.RESULT_OK:
				try {
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					if (Globals.RETURN_SUCESS.equals(returnCode)) {
						User user = new User();
						user.setPhone(phone);
						// Hashed with Globals.charset here, whereas the request body uses the
						// one-argument encrypt.
						user.setUserLoginPwd(Md5Util.encrypt(pwd, Globals.charset));
						setUser(ModifyPwdSecodeActivity.this, user);
						// Removes the whole map of send times kept under MODIFY_SEND_MSG, not only
						// this phone's entry.
						CaceHashMapUtil.remove(Globals.MODIFY_SEND_MSG);
						Intent newiIntent = new Intent(ModifyPwdSecodeActivity.this, SuccMsgActivity.class);
						newiIntent.putExtra("title", getString(R.string.modifypwd_ok_title));
						newiIntent.putExtra("msg", getString(R.string.modifypwd_ok_msg));
						startActivity(newiIntent);
						finish();
					} else {
						// On a server refusal the button comes back and the remark is shown, so
						// the user can retry without leaving the screen.
						modifypwdbtn.setEnabled(true);
						ToastUtil.showToastTop(ModifyPwdSecodeActivity.this, json.getString("remark"));
					}
				} catch (Exception e) {
					modifypwdbtn.setEnabled(true);
					ToastUtil.showToastTop(ModifyPwdSecodeActivity.this, getString(R.string.system_error));
				}
				break;
			case Globals.RESULT_ERROR:
				modifypwdbtn.setEnabled(true);
				ToastUtil.showToastTop(ModifyPwdSecodeActivity.this, getString(R.string.system_error));
				break;
			}
		}
	};

}
