/*
 * End-to-end tests against the stub server, each walking one user job across screens, usually
 * after registering a fresh phone. The jobs covered are login to the grid, grid paging and
 * business pages, the title menu, register, finding and changing the password, the update prompt
 * and back navigation. Screens are opened through next, so each test follows the intents the app
 * really starts.
 */
package com.garlevel.xiaofubao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.SharedPreferencesHelper;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each from its own screen against the server stand-in. */
public class JobsTest extends AppTest {

	@Test
	public void startWithNoSavedUserOpensLogin() {
		Activity main = start(MainActivity.class, null);
		// With no saved user, the main screen finishes at once and starts the login screen.
		assertTrue(main.isFinishing());
		assertTrue(next(main) instanceof LoginActivity);
	}

	@Test
	public void loginReachesTheGrid() throws Exception {
		String phone = newPhone();
		register(phone, PWD);
		Activity main = login(phone, PWD);
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
		// Both the registration and login requests for this phone must have used https.
		assertSentOverHttps(phone);
	}

	@Test
	public void gridPagesHoldNineBusinessesWithOneDotEach() {
		String phone = newPhone();
		register(phone, PWD);
		Activity main = login(phone, PWD);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.doc);
		// Eleven businesses are split into a page of 9 and a page of 2, with one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(9, page(pager, 0).getAdapter().getCount());
		assertEquals(2, page(pager, 1).getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Without smooth scrolling the page change is immediate, so dot selection can be checked
		// right away.
		pager.setCurrentItem(1, false);
		assertFalse(dots.getChildAt(0).isSelected());
		assertTrue(dots.getChildAt(1).isSelected());
	}

	@Test
	public void gridItemOpensItsBusinessPage() {
		String phone = newPhone();
		register(phone, PWD);
		Activity main = login(phone, PWD);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		pager.setCurrentItem(1, false);
		GridView grid = page(pager, 1);
		// Taps the second cell of the second page, which the test expects to carry bCode 1011.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity web = next(main);
		assertEquals("1011", web.getIntent().getStringExtra("bCode"));
		// The WebView is the content view's only child, because WebViewActivity sets it directly
		// as the content.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://app.wallet.example/outer/busi.shtml?bCode=1011", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void titleMenuQueriesChangesPasswordAndLogsOut() {
		String phone = newPhone();
		register(phone, PWD);
		String[] expected = {WebViewActivity.class.getName(), ModifyPwdFirstActivity.class.getName(), LoginActivity.class.getName()};
		// Each menu item leaves the main screen, so the loop logs in again before every pick.
		// Positions 0, 1 and 2 are expected to open the business page, the change-password screen
		// and the login screen.
		for (int item = 0; item < 3; item++) {
			Activity main = login(phone, PWD);
			click(main, R.id.title_btn);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
			list.performItemClick(null, item, item);
			// Tapping a row must also close the popup.
			assertFalse(popup.isShowing());
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(expected[item], opened.getComponent().getClassName());
			if (item == 0) {
				assertEquals("1001", opened.getStringExtra("bCode"));
			} else if (item == 1) {
				assertEquals(phone, opened.getStringExtra("phone"));
			}
		}
		// After the logout item no user remains saved, so a new main screen finishes immediately.
		Activity afterLogout = start(MainActivity.class, null);
		assertTrue(afterLogout.isFinishing());
	}

	@Test
	public void registerEndsOnSuccessThenGrid() {
		Activity succ = register(newPhone(), PWD);
		assertEquals(succ.getString(R.string.reg_ok_title), ((TextView) succ.findViewById(R.id.succ_title)).getText().toString());
		click(succ, R.id.succ_btn);
		Activity main = next(succ);
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
	}

	@Test
	public void findPasswordResetsIt() throws Exception {
		String phone = newPhone();
		register(phone, PWD);
		Activity screen = start(FindPwdFirstActivity.class, null);
		type(screen, R.id.login_user, phone);
		click(screen, R.id.findpwdbtn);
		screen = next(screen);
		type(screen, R.id.editMsgcode, sms(phone));
		click(screen, R.id.findpwdbtn);
		screen = next(screen);
		// The third find-password step uses the same password field ids as the register step, so
		// newPassword can drive it too.
		screen = newPassword(screen, R.id.findpwdbtn, "newpwd1");
		assertEquals(screen.getString(R.string.findpwd_ok_title), ((TextView) screen.findViewById(R.id.succ_title)).getText().toString());
		// Logging in with the new password shows that the reset reached the server.
		assertTrue(login(phone, "newpwd1") instanceof MainActivity);
		assertSentOverHttps(phone);
	}

	@Test
	public void changePasswordWithTheCodeSentOnOpen() throws Exception {
		String phone = newPhone();
		register(phone, PWD);
		String oldCode = sms(phone);
		Activity screen = start(ModifyPwdFirstActivity.class, new Intent().putExtra("phone", phone));
		// Opening this screen sends a new code, so the test waits until the inbox differs from the
		// registration code before typing it.
		await(() -> !oldCode.equals(sms(phone)));
		type(screen, R.id.editMsgcode, sms(phone));
		click(screen, R.id.pwdbtn);
		screen = next(screen);
		screen = newPassword(screen, R.id.modifypwdbtn, "changed1");
		assertEquals(screen.getString(R.string.modifypwd_ok_title), ((TextView) screen.findViewById(R.id.succ_title)).getText().toString());
		assertTrue(login(phone, "changed1") instanceof MainActivity);
		assertSentOverHttps(phone);
	}

	@Test
	public void updatePromptShowsOnceADay() {
		// Set in this JVM for the length of the test and cleared in finally, so other tests see no
		// pending update.
		System.setProperty("stub.update.version", "2");
		try {
			start(LoginActivity.class, null);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The prompt date is stored as month and day, so the check works per calendar day.
			String today = DateTool.getDate(new Date(), "MMdd");
			assertEquals(today, new SharedPreferencesHelper(RuntimeEnvironment.getApplication())
					.getPerference("xiaofubao@*&!23TB_USER", "check_isshow_version"));
			ShadowAlertDialog.reset();
			start(MainActivity.class, null);
			// Even an always-true condition idles the main looper once, letting any queued dialog
			// appear before the check.
			await(() -> true);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("stub.update.version");
		}
	}

	@Test
	public void backReopensThePreviousStepAndWarnsOnLogin() {
		Activity step = start(RegSecodeActivity.class, new Intent().putExtra("phone", newPhone()));
		// Back on the code step must reopen the first register step.
		step.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next(step) instanceof RegFirstActivity);
		Activity login = start(LoginActivity.class, null);
		login.onBackPressed();
		// Back on the login screen only warns, and the screen stays open.
		assertEquals(login.getString(R.string.quite_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	static GridView page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// Child order need not follow page order, so pages are told apart by item count: 9 for
			// the first and 2 for the second. This only fits this two-page layout.
			if (grid.getAdapter().getCount() == (index == 0 ? 9 : 2)) {
				return grid;
			}
		}
		throw new AssertionError("no page " + index);
	}
}
