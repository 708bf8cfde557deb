/*
 * Drives the first step of changing a password. It shows the masked phone number, runs a resend
 * countdown on the code button and, on entry, may ask the server to send a verification code. The
 * phone and any code already typed arrive as intent extras, so coming back from the second step
 * keeps the code filled in. Pressing next sends the code for checking, and the call handler opens
 * ModifyPwdSecodeActivity with the same extras on success. Resending goes through callsendmsg,
 * which stamps the send time in the shared cache and restarts the countdown.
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
import android.widget.TextView;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.network.RequestManage;
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.SendCodeCountDownTimer;
import com.garlevel.xiaofubao.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPwdFirstActivity extends BaseActivity {

	private Button pwdbtn = null;
	private TextView msgtip = null;
	private String phone = null;
	private SendCodeCountDownTimer mTimer = null;
	private Button sendmsgbtn = null;
	private String phonecode = null;
	private EditText phonecodeEdit;
	/**
	 * Countdown length returned by getSendMsgTime for this phone under the MODIFY_SEND_MSG key;
	 * initSendMsg compares it with Globals.sec.
	 */
	private long sec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd_first);
		init();
		setNextOnClick();
		setSendMsgClick();
		phone = getIntent().getStringExtra("phone");
		phonecode = getIntent().getStringExtra("phonecode");
		if (!BaseHelper.isBlank(phonecode)) {
			phonecodeEdit.setText(phonecode);
		}
		msgtip.setText(String.format(getString(R.string.reg_find_msgcode), getPhoneReplace(phone)));

		// The timer is created before initSendMsg runs because a failed reply in initcall calls
		// cancel and onFinish on it.
		sec = getSendMsgTime(phone, Globals.MODIFY_SEND_MSG);
		mTimer = new SendCodeCountDownTimer(sec, 1000, sendmsgbtn, this);
		mTimer.start();
		initSendMsg();
	}

	/**
	 * Handles the automatic send from initSendMsg. It looks only at the JSON and never at
	 * msg.what. A null body or a returnCode other than success ends the countdown early and shows
	 * the server remark, or a generic error when there is no body.
	 */
	private final Handler initcall = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject json = (JSONObject) msg.obj;
			if (json == null || !Globals.RETURN_SUCESS.equals(json.optString("returnCode"))) {
				mTimer.cancel();
				mTimer.onFinish();
				ToastUtil.showToastTop(ModifyPwdFirstActivity.this,
						json == null ? getString(R.string.system_error) : json.optString("remark"));
			}
		}
	};

	// Only request a fresh code when no countdown from an earlier send is still running
	private void initSendMsg() {
		if (sec == Globals.sec) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", phone);
			map.put("partner", InterFaceCode.USER_SEND_MSG);
			map.put("interfaceType", InterFaceCode.USER_INTER_TYPE_SEND_MSG);
			RequestManage rm = new RequestManage("https://api.payapp.example/interPhone/userOperate.shtml", map,
					initcall, this);
			rm.requestQuery(Globals.GPRS_TIMEOUT);
		}
	}

	private void init() {
		pwdbtn = (Button) findViewById(R.id.pwdbtn);
		msgtip = (TextView) findViewById(R.id.msg_tip);
		sendmsgbtn = (Button) findViewById(R.id.msgcodebtn);
		phonecodeEdit = (EditText) findViewById(R.id.editMsgcode);
	}

	private void setNextOnClick() {
		pwdbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed code replaces the extra, so call forwards what the user actually
				// entered.
				phonecode = phonecodeEdit.getText().toString();
				if (checkParam(phonecode)) {
					// Disabled to stop double submits, then re-enabled when the base helper
					// reports that it did not start the request.
					pwdbtn.setEnabled(false);
					if (!requestCheckSendMsg(phone, phonecode, call, ModifyPwdFirstActivity.this)) {
						pwdbtn.setEnabled(true);
					}
				}
			}
		});
	}

	private boolean checkParam(String phonecode) {
		boolean bl = true;
		if (BaseHelper.isBlank(phonecode)) {
			bl = false;
			ToastUtil.showToastTop(this, getString(R.string.reg_phonecodevalidate));
		}
		return bl;
	}

	private void setSendMsgClick() {
		sendmsgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend does nothing until onCreate has built the countdown object.
				if (mTimer != null) {
					sendmsgbtn.setEnabled(false);
					sendMsg();
				}
			}
		});
	}

	private void sendMsg() {
		if (!requestSendMsg(phone, callsendmsg, this)) {
			sendmsgbtn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the countdown's ticks once the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
		}
		// The back key returns true, so the default back handling does not also run; other keys go
		// to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void Back() {
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
		finish();
	}

	private final Handler callsendmsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case Globals.RESULT_OK:
				try {
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					if (Globals.RETURN_SUCESS.equals(returnCode)) {
						// Records this phone's send time in the cached map under the same key that
						// onCreate passes to getSendMsgTime. If no map is cached, the null access
						// lands in the catch and shows the system error.
						Map<String, String> map = (Map<String, String>) CaceHashMapUtil.get(Globals.MODIFY_SEND_MSG);
						map.put(phone, DateTool.getTime(new Date()));
						// Starts a fresh full-length countdown of Globals.sec, ticking every 1000
						// ms.
						mTimer = new SendCodeCountDownTimer(Globals.sec, 1000, sendmsgbtn,
								ModifyPwdFirstActivity.this);
						mTimer.start();
					} else {
						ToastUtil.showToastTop(ModifyPwdFirstActivity.this, json.getString("remark"));
						sendmsgbtn.setEnabled(true);
					}
				} catch (Exception e) {
					ToastUtil.showToastTop(ModifyPwdFirstActivity.this, getString(R.string.system_error));
					sendmsgbtn.setEnabled(true);
				}
				break;
			case Globals.RESULT_ERROR:
				ToastUtil.showToastTop(ModifyPwdFirstActivity.this, getString(R.string.system_error));
				sendmsgbtn.setEnabled(true);
				break;
			}
		}
	};

	private final Handler call = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case Globals.RESULT_OK:
				try {
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					if (Globals.RETURN_SUCESS.equals(returnCode)) {
						// The second step sends the code again together with the new password, so
						// both extras are carried forward.
						Intent in = new Intent(ModifyPwdFirstActivity.this, ModifyPwdSecodeActivity.class);
						in.putExtra("phone", phone);
						in.putExtra("phonecode", phonecode);
						startActivity(in);
						finish();
					} else {
						pwdbtn.setEnabled(true);
						ToastUtil.showToastTop(ModifyPwdFirstActivity.this, json.getString("remark"));
					}
				} catch (Exception e) {
					pwdbtn.setEnabled(true);
					ToastUtil.showToastTop(ModifyPwdFirstActivity.this, getString(R.string.system_error));
				}
				break;
			case Globals.RESULT_ERROR:
				pwdbtn.setEnabled(true);
				ToastUtil.showToastTop(ModifyPwdFirstActivity.this, getString(R.string.system_error));
				break;
			}
		}
	};

}
