/*
 * Base for the Robolectric UI tests. It starts the stub server process once per JVM, clears the
 * shared cache before each test, and offers helpers that type, tap, wait on the main looper and
 * follow the activity each screen starts. Screens reach the server over the network, so the
 * helpers poll until a condition holds instead of assuming replies arrive at once. register,
 * newPassword and login chain these helpers into whole user journeys.
 */
package com.garlevel.xiaofubao.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garlevel.xiaofubao.util.CaceHashMapUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in once a JVM and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PWD = "abc123";

	private static int serial;

	@BeforeClass
	public static void startServer() throws Exception {
		// This property marks the server as started, so later test classes in the same JVM reuse
		// it.
		if (System.getProperty("stub.server.started") != null) {
			return;
		}
		File log = new File("target/stub-server.log");
		// Runs the server from source with the keystore path, the keystore password taken from a
		// system property, and the inbox directory where sent codes are written.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
				"target/stub-server.p12", System.getProperty("stub.storepass"), "target/stub-inbox")
				.redirectErrorStream(true).redirectOutput(log).start();
		// Kills the server when the JVM exits, since nothing else stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long end = System.currentTimeMillis() + 60000;
		// Waits for "ready" in the log, failing with the log text if the process dies or 60 s
		// pass.
		while (!Files.readString(log.toPath()).contains("ready")) {
			assertTrue("server stand-in: " + Files.readString(log.toPath()), server.isAlive() && System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		System.setProperty("stub.server.started", "yes");
	}

	@Before
	public void clearCache() {
		// The cache is static and outlives each test, so send-time records and version data left
		// by an earlier test would otherwise change countdowns and screens.
		for (String key : new String[] {"version", "version_data", "reg_send_msg", "modify_send_msg", "find_pwd_send_msg"}) {
			CaceHashMapUtil.remove(key);
		}
	}

	static String newPhone() {
		// Builds "138" plus 8 digits. For example, millis 1700000000123 with serial 0 gives
		// (17000000001230 + 0) % 100000000 = 1230, so "13800001230". The next call in the same
		// millisecond gets serial 1, giving "13800001231".
		return String.format("138%08d", (System.currentTimeMillis() * 10 + serial++) % 100000000L);
	}

	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs queued main-thread messages, such as network replies posted to handlers, before
			// each check. The sleep gives background threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen opens another, and opens that one as the phone would. */
	static Activity next(Activity from) {
		// An array holds the intent because the lambda can only capture effectively final
		// variables.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			// setup drives the new screen through create, start and resume with the captured
			// intent, as the system would.
			return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** The stand-in SMS gateway's last code to this phone, as the user reads it. */
	static String sms(String phone) {
		try {
			// One file per phone, replaced on each send; a missing file gives null.
			return Files.readString(Path.of("target/stub-inbox", phone));
		} catch (Exception e) {
			return null;
		}
	}

	/** Fails unless every request the server stand-in saw for this phone came over https. */
	static void assertSentOverHttps(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("target/stub-server.log"));
		// Keeps only lines naming this exact phone: the comma or brace after it stops a longer
		// number with the same prefix from matching.
		lines.removeIf(line -> !line.matches(".*userName=" + phone + "[,}].*"));
		// At least one request must have been seen, so an empty log cannot pass.
		assertFalse(lines.isEmpty());
		for (String line : lines) {
			assertTrue(line, line.startsWith("https "));
		}
	}

	/** Registers through the three register screens; returns the success screen. */
	static Activity register(String phone, String pwd) {
		Activity screen = start(RegFirstActivity.class, null);
		type(screen, R.id.reg_user, phone);
		click(screen, R.id.regbtn);
		screen = next(screen);
		type(screen, R.id.editmsgcode, sms(phone));
		click(screen, R.id.regbtn);
		screen = next(screen);
		return newPassword(screen, R.id.reg, pwd);
	}

	/** Types the new password twice on a password step, taps its button and opens the screen that follows. */
	static Activity newPassword(Activity screen, int button, String pwd) {
		type(screen, R.id.login_pwd1, pwd);
		type(screen, R.id.login_pwd2, pwd);
		click(screen, button);
		return next(screen);
	}

	static Activity login(String phone, String pwd) {
		Activity screen = start(LoginActivity.class, null);
		type(screen, R.id.login_user, phone);
		type(screen, R.id.login_pwd, pwd);
		click(screen, R.id.login);
		return next(screen);
	}
}
