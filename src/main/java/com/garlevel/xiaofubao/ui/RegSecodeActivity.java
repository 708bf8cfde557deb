/*
 * Runs the second registration step: it shows the masked phone, runs a resend countdown on the
 * send-code button, and submits the entered SMS code for checking. The phone and an optional
 * prefilled code arrive as intent extras. Two handlers split the network replies: sendmsg handles
 * resend requests and reg handles the code check. A successful check forwards phone and code to
 * RegThreeActiivity. A successful resend stores the current time for this phone in the cached map
 * under Globals.REG_SEND_MSG. That is the same phone and key that init hands to getSendMsgTime.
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
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.SendCodeCountDownTimer;
import com.garlevel.xiaofubao.util.ToastUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class RegSecodeActivity extends BaseActivity
{
	/**
	 * Used only to size the first countdown in init; countdowns after a successful resend use
	 * Globals.sec instead.
	 */
	private long sec;	
	private Button regbtn = null;	
	private EditText editmsgcode = null;	
	private String phone = null;
	private Button msgcodebtn = null;
	private TextView msgtip = null;
	/**
	 * Assigned in init and replaced by a new instance after each successful resend, so onDestroy
	 * cancels whichever timer is current.
	 */
	private SendCodeCountDownTimer mTimer = null;
	/**
	 * Starts as the optional "phonecode" extra, is overwritten with the field text on each submit,
	 * and that submitted value is forwarded on success.
	 */
	private String phonecode = null;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_second);
		init();
		this.setRegClick();
		this.setSendMsgClick();
    }
	private void init()
	{
		regbtn = (Button)findViewById(R.id.regbtn);
		editmsgcode = (EditText)findViewById(R.id.editmsgcode);
		msgcodebtn = (Button)findViewById(R.id.msgcodebtn);
		msgtip = (TextView)findViewById(R.id.msg_tip);
		phone = this.getIntent().getStringExtra("phone");		
		phonecode = this.getIntent().getStringExtra("phonecode");		
		// Prefills only a non-blank extra, so a missing extra leaves the field empty.
		if(!BaseHelper.isBlank(phonecode))
		{
			editmsgcode.setText(phonecode);
		}
		msgtip.setText(String.format(getString(R.string.reg_find_msgcode), this.getPhoneReplace(phone)));
		sec = getSendMsgTime(phone, Globals.REG_SEND_MSG);
		// Because init assigns mTimer before any listener is set, mTimer is non-null once onCreate
		// returns; both the send-button check and onDestroy depend on this.
		mTimer = new SendCodeCountDownTimer(sec,1000L , msgcodebtn,this);
		mTimer.start();
	}

	public void setRegClick()
	{
		regbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phonecode = editmsgcode.getText().toString();
				if(checkParam(phonecode))
				{
					// Disabled while the check request is pending to stop duplicate submits; a
					// false return from postXfb re-enables it immediately.
					regbtn.setEnabled(false);
					if(!  postXfb("https://interface.service.example/interPhone/userWap.shtml", createRegRequstMap(InterFaceCode.USER_REG_CHECK_MSG, InterFaceCode.USER_REG_CHECK_MSG_TYPE, phone, phonecode, null), reg, RegSecodeActivity.this))
					{
						regbtn.setEnabled(true);
					}					
				}
			}
		});
	}

	/**
	 * The parameter shadows the field. Only a blank code is rejected, and no length or format
	 * check is made here.
	 */
	private boolean checkParam(String phonecode)
	{
		boolean flag = true;
		if(BaseHelper.isBlank(phonecode))
		{
			flag = false;
			ToastUtil.showToastTop(this, this.getString(R.string.reg_phonecodevalidate));
		}
		return flag;
	}
	public void setSendMsgClick()
	{
		msgcodebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mTimer !=null)
				{
					// The send button is turned off before posting and stays off until sendmsg
					// handles the reply or postXfb returns false.
					msgcodebtn.setEnabled(false);
					sendMsg();
				}
			}
		});
	}
	
	/**
	 * A success records the send time and starts a fresh countdown; the button is left disabled
	 * here, so it does not come back on until the new timer acts on it. Any exception in the
	 * success path, including from the cached map update, is shown as a system error and
	 * re-enables the button.
	 */
	public final Handler sendmsg = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) 
			{
				// request answered
				case Globals.RESULT_OK:
					try
					{
						JSONObject json = (JSONObject)msg.obj;
						String returnCode = json.getString("returnCode");
						if(Globals.RETURN_SUCESS.equals(returnCode))
						{
							@SuppressWarnings("unchecked")
							Map<String,String> map = (Map<String, String>) CaceHashMapUtil.get(Globals.REG_SEND_MSG);							
							map.put(phone, DateTool.getTime(new Date()));
							// Globals.sec gives a one-minute wait, ticking every 1000 ms. The timer is
							// given the button so it can drive it.
							mTimer = new SendCodeCountDownTimer(Globals.sec,1000L , msgcodebtn,RegSecodeActivity.this);
							mTimer.start();
						}else
						{
							ToastUtil.showToastTop(RegSecodeActivity.this, json.getString("remark"));
							msgcodebtn.setEnabled(true);
						}						
					}catch(Exception e)
					{
						ToastUtil.showToastTop(RegSecodeActivity.this, getString(R.string.system_error));
						msgcodebtn.setEnabled(true);
					}
				break;
				// request failed
				case Globals.RESULT_ERROR:
					ToastUtil.showToastTop(RegSecodeActivity.this, getString(R.string.system_error));
					msgcodebtn.setEnabled(true);
				break;
			}
		};
	};
	
	private void sendMsg()
	{
		if(!this.postXfb("https://interface.service.example/interPhone/userWap.shtml", this.createRegRequstMap(InterFaceCode.USER_REG_SEND_MSG, InterFaceCode.USER_REG_SEND_MSG_TYPE, phone, null, null), this.sendmsg, this))
		{
			msgcodebtn.setEnabled(true);
		}
	}
	
	/**
	 * Reply handler for the code check. Success moves on and finishes this screen; any failure
	 * re-enables the submit button and shows the server's remark or a system error.
	 */
	private final Handler reg = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) 
			{
				// request answered
				case Globals.RESULT_OK:
					try
					{
						JSONObject json = (JSONObject)msg.obj;
						String returnCode = json.getString("returnCode");
						if(Globals.RETURN_SUCESS.equals(returnCode))
						{
							Intent in = new Intent(RegSecodeActivity.this, RegThreeActiivity.class);
							in.putExtra("phone", phone);
							in.putExtra("phonecode", phonecode);
							startActivity(in);
							RegSecodeActivity.this.finish();
						}else
						{
							regbtn.setEnabled(true);
							ToastUtil.showToastTop(RegSecodeActivity.this, json.getString("remark"));
						}						
					}catch(Exception e)
					{
						regbtn.setEnabled(true);
						ToastUtil.showToastTop(RegSecodeActivity.this, getString(R.string.system_error));
					}
				break;
				// request failed
				case Globals.RESULT_ERROR:
					regbtn.setEnabled(true);
					ToastUtil.showToastTop(RegSecodeActivity.this, getString(R.string.system_error));
				break;
			}
		};
	};
	@Override
	protected void onDestroy()
	{
		// Stops the current countdown so it does not keep acting on msgcodebtn after the activity
		// is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{      
		switch(keyCode) 
		{        
			case KeyEvent.KEYCODE_BACK:
				back();
			break;
		}        
		// Only Back is consumed. It returns to the phone entry screen instead of the previous
		// activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);    
	}
	
	/**
	 * Starts RegFirstActivity explicitly and finishes this screen, so phone entry begins again
	 * there.
	 */
	private void back()
	{
		Intent in = new Intent(RegSecodeActivity.this,RegFirstActivity.class);
		startActivity(in);
		finish();
	}
}
