/*
 * Final step of password recovery: it reads the phone and verification code passed in by the
 * previous step, checks the two new-password fields with checkNewPwd, and posts a reset request.
 * The request carries the phone, the code and an MD5 of the new password. The reply arrives on the
 * call handler, which on success stores the phone and a charset-based MD5 of the password with
 * setUser, removes the cached FIND_PWD_SEND_MSG entry and opens a success page. The submit button
 * stays disabled while a request is pending and is re-enabled on each failure path.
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

/**
 * "找回密码"页面三，重置密码
 */
public class FindPwdThreeActivity extends BaseActivity {

    /**
     * Disabled during submission so a second tap cannot post another reset while one is pending.
     */
    private Button findpwdbtn = null;

    private String phone = null;

    private String phonecode = null;

    private EditText login_pwd1 = null;

    private EditText login_pwd2 = null;

    /**
     * Set from the first field on each click; the handler reads it after the reply to build the
     * stored credential, so it holds the password last submitted.
     */
    private String pwd = null;

    /**
     * Handles the reset reply on the main thread and hides the progress dialog first for every
     * message. RESULT_OK carries a JSONObject in msg.obj; RESULT_ERROR only re-enables the button
     * and shows an error; any other what value only hides the dialog.
     */
    private final Handler call = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            hideProgressDialog();

            switch (msg.what) {
                case Globals.RESULT_OK:
                    try {
                        JSONObject json = (JSONObject) msg.obj;
                        String returnCode = json.getString("returnCode");
                        // Any returnCode other than RETURN_SUCESS is shown to the user using the
                        // reply's remark field.
                        if (Globals.RETURN_SUCESS.equals(returnCode)) {
                            // 存登录信息
                            User user = new User();
                            user.setPhone(phone);
                            // The stored hash uses the Md5Util.encrypt overload with
                            // Globals.charset, which is not the overload used for the value sent
                            // in createMap.
                            user.setUserLoginPwd(Md5Util.encrypt(pwd, Globals.charset));
                            setUser(FindPwdThreeActivity.this, user);

                            // 检验成功，删除发送的CaceHashMapUtil
                            CaceHashMapUtil.remove(Globals.FIND_PWD_SEND_MSG);

                            Intent newiIntent = new Intent(FindPwdThreeActivity.this, SuccMsgActivity.class);
                            newiIntent.putExtra("title", getString(R.string.findpwd_ok_title));
                            newiIntent.putExtra("msg", getString(R.string.findpwd_ok_msg));
                            startActivity(newiIntent);
                            finish();
                        } else {
                            findpwdbtn.setEnabled(true);
                            ToastUtil.showToastTop(FindPwdThreeActivity.this, json.getString("remark"));
                        }
                    } catch (Exception e) {
                        findpwdbtn.setEnabled(true);
                        ToastUtil.showToastTop(FindPwdThreeActivity.this, getString(R.string.system_error));
                    }
                    break;
                case Globals.RESULT_ERROR:
                    findpwdbtn.setEnabled(true);
                    ToastUtil.showToastTop(FindPwdThreeActivity.this, getString(R.string.system_error));
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpwd_three);
        init();
        // Installing the listener before phone and phonecode are read causes no problem, because
        // both are only used after the button is clicked.
        submit();

        phone = getIntent().getStringExtra("phone");
        phonecode = getIntent().getStringExtra("phonecode");
    }

    private void init() {
        findpwdbtn = (Button) findViewById(R.id.findpwdbtn);
        login_pwd1 = (EditText) findViewById(R.id.login_pwd1);
        login_pwd2 = (EditText) findViewById(R.id.login_pwd2);
    }

    /**
     * The pwd parameter shadows the field; both hold the same text when called from submit.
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
        // 禁用提交按钮
        findpwdbtn.setEnabled(false);

        // A false return means nothing was sent and call will get no reply, so the button is
        // re-enabled here; otherwise re-enabling waits for the handler.
        if (!postXfbVersion("https://interface.paysite.example/interPhone/userOperate.shtml", createMap(pwd), call,
                FindPwdThreeActivity.this, phone, pwd)) {
            findpwdbtn.setEnabled(true);
        }
    }

    private void submit() {
        findpwdbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pwd = login_pwd1.getText().toString();
                String confpwd = login_pwd2.getText().toString();
                if (checkNewPwd(pwd, confpwd)) {
                    requestSubmit(pwd);
                }
            }
        });
    }

    /**
     * Consumes the back key by returning true after routing it to Back, so the default finish does
     * not run; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void Back() {
        // Passes phone and phonecode back so the second step can be rebuilt with the same values.
        Intent in = new Intent(FindPwdThreeActivity.this, FindPwdSecodeActivity.class);
        in.putExtra("phone", phone);
        in.putExtra("phonecode", phonecode);
        startActivity(in);
        finish();
    }

}
