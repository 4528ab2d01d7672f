/*
 * Base class for the screen tests: its helpers drive activities through Robolectric and wait on
 * their asynchronous results. waitFor is the core of it: alertText and nextStarted build on it,
 * and signedIn chains signIn with nextStarted to assert the move to Splash.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import server.AppServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvazo.baseilertu.activity.SignIn;
import com.welvazo.baseilertu.activity.Splash;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Each test runs against a fresh app server replacement loaded from the seed file
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Subclasses read this to check what their requests changed on the server.
	 */
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start("stubs/server/seed.xml", 8080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Idles the main looper until the condition holds, at most 10 s
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		boolean met;
		// The condition is checked before each wait and its last value is kept in met, so a
		// condition that turns true on the final check still passes. idleFor runs main-looper
		// tasks posted for the next 10 ms, and the sleep gives real background threads, such as
		// the server, time to answer.
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", met);
	}

	protected static boolean alertShown() {
		// ProgressDialog extends AlertDialog, so it is excluded to keep a loading spinner from
		// counting as an alert.
		return ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	// The message of the alert shown last, once it is there
	protected static String alertText() throws InterruptedException {
		waitFor(AppTest::alertShown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one the
		// lambda saw.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	// Types the e-mail and password into a new SignIn and clicks sign in
	protected static SignIn signIn(String email, String password) {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		((EditText) signIn.findViewById(R.id.signin_txtUsername)).setText(email);
		((EditText) signIn.findViewById(R.id.signin_txtPassword)).setText(password);
		signIn.findViewById(R.id.signin_btnSignIn).performClick();
		return signIn;
	}

	protected static void signedIn(String email, String password) throws InterruptedException {
		assertEquals(Splash.class.getName(), nextStarted(signIn(email, password)).getComponent().getClassName());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Building with the intent lets the screen read the extras that the previous screen put
		// there, which setupActivity would not pass.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
