/*
 * Final register step. It takes the phone and code passed from the previous screen, checks the
 * password typed twice, and posts the registration. The reply arrives on the call handler: on
 * success it saves the user, drops the cached send times and opens the success screen; otherwise
 * it re-enables the button and shows the server's remark. Back reopens the code step with the same
 * extras.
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

import org.json.JSONObject;

/**
 * "注册"页面三，设置登录密码并注册
 */
public class RegThreeActiivity extends BaseActivity {

	private Button regbtn = null;
	private EditText login_pwd1 = null;
	private EditText login_pwd2 = null;
	private String phone = null;
	private String phonecode = null;
	/**
	 * Kept from the click so that the handler saves the same password that was posted.
	 */
	private String pwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_three);
		regbtn = (Button) findViewById(R.id.reg);
		login_pwd1 = (EditText) findViewById(R.id.login_pwd1);
		login_pwd2 = (EditText) findViewById(R.id.login_pwd2);
		phone = getIntent().getStringExtra("phone");
		phonecode = getIntent().getStringExtra("phonecode");
		regbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwd = login_pwd1.getText().toString();
				if (checkNewPwd(pwd, login_pwd2.getText().toString())) {
					// Disabled before posting so a second tap cannot send a duplicate
					// registration; every failure path re-enables it.
					regbtn.setEnabled(false);
					if (!postXfbVersion("https://interface.service.example/interPhone/userWap.shtml",
							createRegRequstMap(InterFaceCode.USER_REG, InterFaceCode.REG_USER_TYPE, phone, phonecode, pwd), call, RegThreeActiivity.this,
							phone, pwd)) {
						// A false return means nothing was posted, so no reply will ever come to
						// re-enable the button.
						regbtn.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Created with the activity, so its messages run on the main thread and may touch views.
	 */
	private final Handler call = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden first so the progress dialog closes whatever the reply is.
			hideProgressDialog();
			try {
				JSONObject json = (JSONObject) msg.obj;
				// Success needs both a RESULT_OK message and a returnCode equal to RETURN_SUCESS.
				// An OK message with any other returnCode falls through to the remark branch.
				if (msg.what == Globals.RESULT_OK && Globals.RETURN_SUCESS.equals(json.getString("returnCode"))) {
					User user = new User();
					user.setPhone(phone);
					// The stored password is the MD5 hex of the typed text, not the text itself.
					user.setUserLoginPwd(Md5Util.encrypt(pwd, Globals.charset));
					setUser(RegThreeActiivity.this, user);
					// Removes the register code send-time record from the in-memory cache.
					CaceHashMapUtil.remove(Globals.REG_SEND_MSG);
					Intent in = new Intent(RegThreeActiivity.this, SuccMsgActivity.class);
					in.putExtra("title", getString(R.string.reg_ok_title));
					in.putExtra("msg", getString(R.string.reg_ok_msg));
					startActivity(in);
					finish();
				} else {
					regbtn.setEnabled(true);
					// A null obj shows system_error. A reply without "remark" throws and lands in
					// the catch.
					ToastUtil.showToastTop(RegThreeActiivity.this, json == null ? getString(R.string.system_error)
							: json.getString("remark"));
				}
			} catch (Exception e) {
				// A non-JSONObject obj or a missing returnCode also ends here with the generic
				// error.
				regbtn.setEnabled(true);
				ToastUtil.showToastTop(RegThreeActiivity.this, getString(R.string.system_error));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(this, RegSecodeActivity.class);
			in.putExtra("phone", phone);
			in.putExtra("phonecode", phonecode);
			startActivity(in);
			finish();
		}
		// Returns true for back so the key is consumed after the manual navigation; any other key
		// gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
