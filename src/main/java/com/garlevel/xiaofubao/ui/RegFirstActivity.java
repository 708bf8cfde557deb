/*
 * Runs the first registration step: it reads a phone number, validates it, posts a registration
 * request and, on success, opens RegSecodeActivity with that number. A tap calls reg(), which
 * captures the field into phone, checks it with checkParam and posts through postXfb with
 * regHandler as the reply target. The register button is disabled while a request is pending.
 * Every outcome except success turns it back on.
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
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.CheckFormat;
import com.garlevel.xiaofubao.util.ToastUtil;

import org.json.JSONObject;

public class RegFirstActivity extends BaseActivity
{	
	private EditText editUserName = null;
	private Button regbtn = null;	
	/**
	 * Set from the text field at the start of each reg() call, before checkParam reads it; the
	 * success branch forwards this same value as the "phone" extra.
	 */
	private String phone = null;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_first);
		init();
		setRegBtnClick();
    }	
	private void init()
	{
		editUserName = (EditText)findViewById(R.id.reg_user);
		regbtn = (Button)findViewById(R.id.regbtn);		
	}
	private void setRegBtnClick()
	{
		regbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				reg();
			}
		});
	}	
	/**
	 * Returns true only for a non-blank number that passes CheckFormat.checkPhone. Blank is tested
	 * first, so an empty field gets its own message rather than the format message; each failure
	 * shows one toast and returns false.
	 */
	private boolean checkParam()
	{
		boolean flag = false;		
    	if(BaseHelper.isBlank(phone))
    	{
    		ToastUtil.showToastTop(this, getString(R.string.title_user_msg));
    	}else if(!CheckFormat.checkPhone(phone))
    	{
    		ToastUtil.showToastTop(this, getString(R.string.phonevaliate));
    	}else
    	{
    		flag = true;
    	}
		return flag;
	}
	
	private void reg()
	{		
		phone = editUserName.getText().toString();
		if(checkParam())
		{
			// Disabling blocks a second tap from posting a duplicate request. When postXfb reports
			// false, the button is turned back on at once.
			regbtn.setEnabled(false);
			if(!this.postXfb("https://interface.service.example/interPhone/userWap.shtml", this.createRegRequstMap(InterFaceCode.USER_REG, InterFaceCode.USER_INTER_TYPE_REG, phone, null, null), this.regHandler, this))
			{
				regbtn.setEnabled(true);
			}			
		}
	}
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main looper and may touch views. A success finishes the activity and leaves the button
	 * disabled; every other handled outcome re-enables it.
	 */
	private final Handler regHandler = new Handler()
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
					// A msg.obj that is not a JSONObject, or a reply lacking "returnCode" (or
					// "remark" on failure), throws. The catch then reports it like a system error.
					try
					{
						JSONObject json = (JSONObject)msg.obj;
						String returnCode = json.getString("returnCode");
						if(Globals.RETURN_SUCESS.equals(returnCode))
						{
							Intent newiIntent = new Intent(RegFirstActivity.this,RegSecodeActivity.class);
							newiIntent.putExtra("phone",phone);
							startActivity(newiIntent);
							finish();
						}else
						{
							ToastUtil.showToastTop(RegFirstActivity.this, json.getString("remark"));
							regbtn.setEnabled(true);
						}						
					}catch(Exception e)
					{
						ToastUtil.showToastTop(RegFirstActivity.this, getString(R.string.system_error));
						regbtn.setEnabled(true);
					}
				break;
				// request failed
				case Globals.RESULT_ERROR:
					ToastUtil.showToastTop(RegFirstActivity.this, getString(R.string.system_error));
					regbtn.setEnabled(true);
				break;
			}
		};
	};
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{      
		switch(keyCode) 
		{        
			case KeyEvent.KEYCODE_BACK:
				back();
			break;
		}        
		// Only Back is consumed: it explicitly reopens LoginActivity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);    
	}
	
	/**
	 * Starts LoginActivity explicitly and finishes this screen, so it is not kept on the back
	 * stack.
	 */
	private void back()
	{
		Intent newiIntent = new Intent(RegFirstActivity.this,LoginActivity.class);
		startActivity(newiIntent);
		finish();
	}
}
