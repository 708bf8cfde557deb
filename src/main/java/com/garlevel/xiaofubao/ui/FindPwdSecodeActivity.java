/*
 * Second step of password recovery: it receives the phone, shows it masked, and lets the user
 * submit the SMS code for checking or ask for a new code. The resend button's countdown starts
 * from the wait left by getSendMsgTime, so reopening the screen continues the same one-minute
 * window for that phone. Each request disables its button until its handler, call or callsendmsg,
 * either moves on or enables it again. A successful resend records the time in the shared cached
 * map and restarts the countdown with the full wait.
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
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.SendCodeCountDownTimer;
import com.garlevel.xiaofubao.util.ToastUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdSecodeActivity extends BaseActivity
{

	private Button findpwdbtn = null;
	private TextView msgtip = null;
	private String phone = null;
	private SendCodeCountDownTimer mTimer = null;
	private Button sendmsgbtn = null;
	private EditText phonecodeEdit;
	private String phonecode = null;
	/**
	 * Milliseconds left, used only for the first timer.
	 */
	private long sec;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_second);
		init();
		setNextOnClick();
		setSendMsgClick();

		phone = getIntent().getStringExtra("phone");
		phonecode = getIntent().getStringExtra("phonecode");
		// A code passed in by the caller pre-fills the field.
		if (!BaseHelper.isBlank(phonecode))
		{
			phonecodeEdit.setText(phonecode);
		}
		msgtip.setText(String.format(getString(R.string.reg_find_msgcode), getPhoneReplace(phone)));

		// Must run before the timer is built. It also records now as the send time when this phone
		// has no entry or its minute has passed.
		sec = getSendMsgTime(phone, Globals.FIND_PWD_SEND_MSG);
		mTimer = new SendCodeCountDownTimer(sec, 1000, sendmsgbtn, FindPwdSecodeActivity.this);
		mTimer.start();
	}

	private void init()
	{
		findpwdbtn = (Button) findViewById(R.id.findpwdbtn);
		msgtip = (TextView) findViewById(R.id.msg_tip);
		sendmsgbtn = (Button) findViewById(R.id.msgcodebtn);
		phonecodeEdit = (EditText) findViewById(R.id.editMsgcode);
	}

	private void setNextOnClick()
	{
		findpwdbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phonecode = phonecodeEdit.getText().toString();
				if (checkParam(phonecode))
				{
					findpwdbtn.setEnabled(false);
					// False means nothing was sent and no reply will re-enable the button.
					if (!requestCheckSendMsg(phone, phonecode, call, FindPwdSecodeActivity.this))
						findpwdbtn.setEnabled(true);
				}

			}
		});
	}

	private boolean checkParam(String phonecode)
	{
		boolean result = true;
		if (BaseHelper.isBlank(phonecode))
		{
			result = false;
			ToastUtil.showToastTop(FindPwdSecodeActivity.this, getString(R.string.reg_phonecodevalidate));
		}
		return result;
	}

	private final Handler call = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what)
			{
			// request failed
			case Globals.RESULT_ERROR:
				findpwdbtn.setEnabled(true);
				ToastUtil.showToastTop(FindPwdSecodeActivity.this, getString(R.string.system_error));
				break;

			// response received
			case Globals.RESULT_OK:
				try
				{
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					// The third step receives both the phone and the code that was just accepted.
					if (Globals.RETURN_SUCESS.equals(returnCode))
					{				
						Intent in = new Intent(FindPwdSecodeActivity.this, FindPwdThreeActivity.class);
						in.putExtra("phone", phone);
						in.putExtra("phonecode", phonecode);
						startActivity(in);
						finish();
					}
					else
					{
						findpwdbtn.setEnabled(true);
						ToastUtil.showToastTop(FindPwdSecodeActivity.this, json.getString("remark"));
					}
				}
				catch (Exception e)
				{
					findpwdbtn.setEnabled(true);
					ToastUtil.showToastTop(FindPwdSecodeActivity.this, getString(R.string.system_error));
				}
				break;
			}
		}
	};

	private void setSendMsgClick()
	{
		sendmsgbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mTimer is set in onCreate, so this only blocks clicks before that.
				if (null != mTimer)
				{
					sendmsgbtn.setEnabled(false);
					sendMsg();
				}
			}
		});
	}

	private void sendMsg()
	{
		if (!requestSendMsg(phone, callsendmsg, FindPwdSecodeActivity.this))
		{
			sendmsgbtn.setEnabled(true);
		}
	}

	private final Handler callsendmsg = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what)
			{
			// request failed
			case Globals.RESULT_ERROR:
				ToastUtil.showToastTop(FindPwdSecodeActivity.this, getString(R.string.system_error));
				sendmsgbtn.setEnabled(true);
				break;

			// response received
			case Globals.RESULT_OK:
				try
				{
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					if (Globals.RETURN_SUCESS.equals(returnCode))
					{
						// Relies on getSendMsgTime in onCreate having created this map under the
						// same key. Recording now keeps the wait right if the screen is reopened.
						Map<String, String> map = (Map<String, String>) CaceHashMapUtil.get(Globals.FIND_PWD_SEND_MSG);
						map.put(phone, DateTool.getTime(new Date()));
						// A new countdown with the full Globals.sec replaces the reference to the
						// previous one.
						mTimer = new SendCodeCountDownTimer(Globals.sec, 1000, sendmsgbtn, FindPwdSecodeActivity.this);
						mTimer.start();
					}
					else
					{
						ToastUtil.showToastTop(FindPwdSecodeActivity.this, json.getString("remark"));
						sendmsgbtn.setEnabled(true);
					}
				}
				catch (Exception e)
				{
					ToastUtil.showToastTop(FindPwdSecodeActivity.this, getString(R.string.system_error));
					sendmsgbtn.setEnabled(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Cancels the countdown that mTimer holds at that point, so it stops driving the button
		// after the screen is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Back();
		}
		// Back reopens the first step, and the key is consumed.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void Back()
	{
		Intent in = new Intent(FindPwdSecodeActivity.this, FindPwdFirstActivity.class);
		startActivity(in);
		finish();
	}
}
