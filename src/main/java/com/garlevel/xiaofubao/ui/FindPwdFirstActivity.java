/*
 * First step of password recovery: the user enters a phone number, it is checked locally, and the
 * button asks the server to send a verification code. The call handler hides the progress dialog.
 * On success it opens the second step with the phone and closes this screen. The button stays
 * disabled while a request is in flight, to block duplicate sends, and every failure path enables
 * it again.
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
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CheckFormat;
import com.garlevel.xiaofubao.util.ToastUtil;

import org.json.JSONObject;

public class FindPwdFirstActivity extends BaseActivity{

	private EditText editUserName = null;
	private Button findPwdBtn = null;
	private String phone = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_first);
		init();
		setOnClickLister();
	}
	
	private void init()
	{
		editUserName = (EditText) findViewById(R.id.login_user);
		findPwdBtn = (Button) findViewById(R.id.findpwdbtn);
	}

	private void setOnClickLister()
	{
		findPwdBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Read at each click and reused by the handler when it starts the next step.
				phone = editUserName.getText().toString();
				if (checkParam())
				{					
					findPwdBtn.setEnabled(false);
					// False means nothing was sent, so no reply will arrive to re-enable the
					// button.
					if (!requestSendMsg(phone,call,FindPwdFirstActivity.this))
					{
						findPwdBtn.setEnabled(true);
					}		
				}	
			}
		});
	}
	
	private boolean checkParam()
	{
		boolean result = false;
		// Blank is reported before format, so only one toast appears.
		if (BaseHelper.isBlank(phone))
		{
			ToastUtil.showToastTop(FindPwdFirstActivity.this, getString(R.string.title_user_msg));
		}
		else
		{
			if (!CheckFormat.checkPhone(phone))
			{
				ToastUtil.showToastTop(FindPwdFirstActivity.this, getString(R.string.phonevaliate));
			}
			else
			{
				result = true;
			}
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
				ToastUtil.showToastTop(FindPwdFirstActivity.this, getString(R.string.system_error));
				findPwdBtn.setEnabled(true);
				break;

			// response received
			case Globals.RESULT_OK:
				try
				{
					JSONObject json = (JSONObject) msg.obj;
					String returnCode = json.getString("returnCode");
					// Any other code shows the server's remark. A missing key or a non-JSON reply
					// falls to the catch.
					if (Globals.RETURN_SUCESS.equals(returnCode))
					{
						Intent in = new Intent(FindPwdFirstActivity.this, FindPwdSecodeActivity.class);
						in.putExtra("phone", phone);
						startActivity(in);
						finish();
					}
					else
					{				
						findPwdBtn.setEnabled(true);
						ToastUtil.showToastTop(FindPwdFirstActivity.this, json.getString("remark"));
					}
				}
				catch (Exception e)
				{
					findPwdBtn.setEnabled(true);
					ToastUtil.showToastTop(FindPwdFirstActivity.this, getString(R.string.system_error));
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// Back is consumed after opening the login screen, replacing the default back behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  

	}  
	
	private void back()
	{
		Intent newiIntent = new Intent(this, LoginActivity.class);
		startActivity(newiIntent);
		finish();
	}
}
