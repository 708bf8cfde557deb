/*
 * Counts down on a button. On each tick it disables the button, shows the whole seconds left and
 * applies a gray style. When the countdown ends it re-enables the button with its normal label,
 * blue background and white text.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.garlevel.xiaofubao.ui.R;

/**
 * 发送验证码倒计时   实现CountDownTimer抽象类
 */
public class SendCodeCountDownTimer extends CountDownTimer  {
	
	private Button mButton;
	
	private Context mContext;

	public SendCodeCountDownTimer(long millisInFuture, long countDownInterval,Button mButton,Context mContext) {
		super(millisInFuture, countDownInterval);      
		this.mButton=mButton;
		this.mContext=mContext;
	}
	@Override
	public void onFinish() {	
		mButton.setEnabled(true);
		mButton.setText(R.string.msgcodebtn);
		mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.msgcodeblue));
		mButton.setTextColor(mContext.getResources().getColor(R.color.white));
	}
	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		// Integer division truncates the time left, so 59,800 ms shows as 59.
		mButton.setText(millisUntilFinished/1000+"秒"+"重新发送");
		mButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.msgcode_gray));
		mButton.setTextColor(mContext.getResources().getColor(R.color.corner_box));
		
	}
	
}
