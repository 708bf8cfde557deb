/*
 * Tests the input checks, server refusals, network failure, reply parsing, send-code countdown and
 * version storage that the journeys depend on. Most tests fill a form, tap its button and read the
 * latest toast. A shared check that the button is still enabled shows the screen did not go on to
 * post.
 */
package com.garlevel.xiaofubao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.network.RequestManage;
import com.garlevel.xiaofubao.util.CaceHashMapUtil;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.VersionData;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

	/** Fills the fields, taps the button and expects the message, with the button still usable. */
	private static void expectRefused(Activity screen, int button, int message, Object... fieldsAndTexts) {
		// Arguments come in pairs of field id and text, so their count must be even.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			type(screen, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
		}
		click(screen, button);
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
		// An enabled button means the form stopped before disabling it for a post.
		assertTrue(screen.findViewById(button).isEnabled());
	}

	@Test
	public void phoneFormsCheckBlankAndFormatBeforePosting() {
		Activity login = start(LoginActivity.class, null);
		// The checks run in order: blank phone, then blank password, then phone format. On the
		// register form, " " also counts as blank.
		expectRefused(login, R.id.login, R.string.title_user_msg, R.id.login_user, "", R.id.login_pwd, PWD);
		expectRefused(login, R.id.login, R.string.title_pwd_msg, R.id.login_user, "13800000000", R.id.login_pwd, "");
		// "1380000" is too short, "23800000000" starts with 2, and "138000000001" has 12 digits.
		expectRefused(login, R.id.login, R.string.phonevaliate, R.id.login_user, "1380000", R.id.login_pwd, PWD);
		Activity reg = start(RegFirstActivity.class, null);
		expectRefused(reg, R.id.regbtn, R.string.title_user_msg, R.id.reg_user, " ");
		expectRefused(reg, R.id.regbtn, R.string.phonevaliate, R.id.reg_user, "23800000000");
		Activity find = start(FindPwdFirstActivity.class, null);
		expectRefused(find, R.id.findpwdbtn, R.string.title_user_msg, R.id.login_user, "");
		expectRefused(find, R.id.findpwdbtn, R.string.phonevaliate, R.id.login_user, "138000000001");
	}

	@Test
	public void codeStepsNeedACode() {
		Intent intent = new Intent().putExtra("phone", "13800000000");
		expectRefused(start(RegSecodeActivity.class, intent), R.id.regbtn, R.string.reg_phonecodevalidate, R.id.editmsgcode, "");
		expectRefused(start(FindPwdSecodeActivity.class, intent), R.id.findpwdbtn, R.string.reg_phonecodevalidate, R.id.editMsgcode, "");
		// The change-password first step takes its code on the same screen that sent it.
		expectRefused(start(ModifyPwdFirstActivity.class, intent), R.id.pwdbtn, R.string.reg_phonecodevalidate, R.id.editMsgcode, "");
	}

	@Test
	public void passwordFormsRefuseBlankDifferingAndShortPasswords() {
		// Each row pairs a password screen with the id of its submit button.
		Object[][] forms = {{RegThreeActiivity.class, R.id.reg}, {ModifyPwdSecodeActivity.class, R.id.modifypwdbtn}};
		for (Object[] form : forms) {
			Activity screen = start(((Class<?>) form[0]).asSubclass(Activity.class), new Intent().putExtra("phone", "13800000000"));
			int button = (Integer) form[1];
			// Cases in order: a blank confirmation, a differing confirmation, then a 5-character
			// password below the 6-character minimum.
			expectRefused(screen, button, R.string.resetpwdsbmitmsg, R.id.login_pwd1, PWD, R.id.login_pwd2, "");
			expectRefused(screen, button, R.string.resetpwdsbmitmsg_two, R.id.login_pwd1, PWD, R.id.login_pwd2, "abc124");
			expectRefused(screen, button, R.string.validatelenpwd, R.id.login_pwd1, "abc12", R.id.login_pwd2, "abc12");
		}
	}

	@Test
	public void serverRefusalsShowTheirRemark() {
		String phone = newPhone();
		register(phone, PWD);
		Activity login = start(LoginActivity.class, null);
		type(login, R.id.login_user, phone);
		type(login, R.id.login_pwd, "wrong1");
		click(login, R.id.login);
		// The toast text is the remark the server returns for a wrong password, and the button is
		// re-enabled for another try.
		awaitToast("手机号或密码错误");
		assertTrue(login.findViewById(R.id.login).isEnabled());
		assertFalse(login.isFinishing());
		Activity reg = start(RegFirstActivity.class, null);
		type(reg, R.id.reg_user, phone);
		click(reg, R.id.regbtn);
		// Registering a phone that is already registered is refused at the first step, with the
		// server's remark.
		awaitToast("该手机号已注册");
		assertTrue(reg.findViewById(R.id.regbtn).isEnabled());
	}

	@Test
	public void noNetworkShowsNonetAndPostsNothing() {
		Activity login = start(LoginActivity.class, null);
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the network check refuses before any request is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(login, R.id.login_user, "13800000000");
		type(login, R.id.login_pwd, PWD);
		click(login, R.id.login);
		assertEquals(login.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login).isEnabled());
		// No screen was started, so the login never went on.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void replyThatIsNotJsonIsAnError() {
		// Starts at 0, so the wait ends on the first message delivered; the assertion then
		// requires that message to be the error code.
		final int[] what = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		// This address replies with something that is not JSON, which must reach the handler as
		// RESULT_ERROR.
		new RequestManage("http://app.wallet.example/outer/busi.shtml?bCode=1001", new HashMap<String, Object>(), handler,
				RuntimeEnvironment.getApplication()).requestQuery(null);
		await(() -> what[0] != 0);
		assertEquals(Globals.RESULT_ERROR, what[0]);
	}

	@Test
	public void sendCodeCountdownAndSendTimes() {
		String phone = newPhone();
		Activity screen = start(RegSecodeActivity.class, new Intent().putExtra("phone", phone));
		Button send = (Button) screen.findViewById(R.id.msgcodebtn);
		// This step sends a code when it opens, so the button starts disabled and shows a seconds
		// countdown.
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒重新发送"));
		// Advancing the main looper clock by 61 s lets the 60 s countdown finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals(screen.getString(R.string.msgcodebtn), send.getText().toString());
		send.performClick();
		// Tapping resend writes a new code and disables the button again.
		await(() -> sms(phone) != null && !send.isEnabled());

		BaseActivity base = (BaseActivity) screen;
		// The register cache entry maps each phone to its last send time, stored as
		// DateTool.getTime text.
		@SuppressWarnings("unchecked")
		Map<String, String> times = (Map<String, String>) CaceHashMapUtil.get("reg_send_msg");
		// A code sent 20 s ago leaves about 40000 ms. The 1 s tolerance covers the whole seconds
		// in the stored text and the time the test takes to run.
		times.put(phone, DateTool.getTime(new Date(System.currentTimeMillis() - 20000)));
		long left = base.getSendMsgTime(phone, "reg_send_msg");
		assertTrue(String.valueOf(left), left >= 39000 && left <= 41000);
		times.put(phone, DateTool.getTime(new Date(System.currentTimeMillis() - 120000)));
		// A send older than the window, or no record at all for the phone, gives the full 60000
		// ms.
		assertEquals(60000L, base.getSendMsgTime(phone, "reg_send_msg"));
		assertEquals(60000L, base.getSendMsgTime(newPhone(), "reg_send_msg"));
	}

	@Test
	public void versionDataIsStoredOnLoginAndClearedWithTheUser() {
		String phone = newPhone();
		register(phone, PWD);
		login(phone, PWD);
		Context context = RuntimeEnvironment.getApplication();
		// Login is expected to store version "101" and data listing the 11 grid businesses.
		assertEquals("101", VersionData.getVersion(context));
		assertEquals(11, VersionData.getJsonVersionDataList(context, VersionData.getVersionData(context)).size());
		VersionData.remove(context);
		// After removal the version reads "100" and the data is gone.
		assertEquals("100", VersionData.getVersion(context));
		assertNull(VersionData.getVersionData(context));
		Activity main = start(MainActivity.class, null);
		// Removing the version data is expected to leave no saved user as well, so the main screen
		// sends the user to login.
		assertTrue(main.isFinishing());
		assertTrue(next(main) instanceof LoginActivity);
		assertNull(((BaseActivity) main).getUser(context));
	}
}
