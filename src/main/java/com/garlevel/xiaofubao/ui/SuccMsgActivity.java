/*
 * Shows the title and message passed as extras, and leads to the main screen from either its
 * button or the back key. Both paths start MainActivity and finish this screen, so back never
 * returns here.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 操作成功页面，确定后进入首页
 */
public class SuccMsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.succ_msg);
		((TextView) findViewById(R.id.succ_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.succ_msg)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.succ_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goMain();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the button and the back key so both leave the same way.
	 */
	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
