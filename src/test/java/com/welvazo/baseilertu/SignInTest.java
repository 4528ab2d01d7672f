/*
 * Tests the sign-in screen and the flows it leads to: e-mail sign-in, sign-up, password reset and
 * Facebook login, plus the alerts for bad input and refusals. Successful paths are judged by the
 * start of Splash and by what was stored in the "pref_ilu" preferences or on the server.
 * facebookLogin sets the profile the Facebook login returns before clicking its button.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookSdk;
import com.welvazo.baseilertu.activity.MainTab;
import com.welvazo.baseilertu.activity.ResetPassword;
import com.welvazo.baseilertu.activity.SignIn;
import com.welvazo.baseilertu.activity.SignUp;
import com.welvazo.baseilertu.activity.SignUpFacebook;
import com.welvazo.baseilertu.activity.Splash;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

public class SignInTest extends AppTest {

	private static SharedPreferences preferences(SignIn signIn) {
		return signIn.getSharedPreferences("pref_ilu", 0);
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void signInStoresTheUserRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
		SignIn signIn = signIn("somchai@mail.example", "password1");
		assertEquals(Splash.class.getName(), screen(nextStarted(signIn)));
		// The user's server id, 1, and the password are stored in the preferences.
		assertEquals(1L, preferences(signIn).getLong("pref_user_id", 0));
		assertEquals("password1", preferences(signIn).getString("pref_password", ""));
		// Device registration runs in the background, so the test waits until the server lists
		// exactly one device for user 1.
		waitFor(() -> server.users.get(1L).devices.size() == 1);
		// With a stored user, a fresh Splash goes on to MainTab.
		assertEquals(MainTab.class.getName(), screen(nextStarted(Robolectric.setupActivity(Splash.class))));
	}

	@Test
	public void signInErrorsAreAlerted() throws Exception {
		// The empty-field alert is checked first; the wrong password is then tried on a second,
		// fresh SignIn.
		signIn("somchai@mail.example", "");
		assertEquals("Please enter your e-mail and password.", alertText());
		signIn("somchai@mail.example", "wrong");
		assertEquals("Wrong e-mail or password", alertText());
	}

	@Test
	public void aStoredRegisteredUserGoesStraightToTheMainScreen() throws Exception {
		signedIn("somchai@mail.example", "password1");
		// A SignIn opened with a user already stored skips the form, starts MainTab and finishes
		// itself.
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		assertEquals(MainTab.class.getName(), screen(nextStarted(signIn)));
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void typingAPasswordHidesTheForgotPasswordLink() {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		// The forgot-password link hides while the password field holds text and comes back when
		// the field is emptied.
		type(signIn, R.id.signin_txtPassword, "secret");
		assertEquals(View.GONE, signIn.findViewById(R.id.tv_forgotpassword).getVisibility());
		type(signIn, R.id.signin_txtPassword, "");
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.tv_forgotpassword).getVisibility());
	}

	@Test
	public void signUpThenSignInWithTheNewAccount() throws Exception {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		signIn.findViewById(R.id.tv_signup).performClick();
		// The sign-up link starts SignUp, which is built here from that intent.
		SignUp signUp = start(SignUp.class, nextStarted(signIn));
		type(signUp, R.id.signup_txtEmail, "nok@mail.example");
		type(signUp, R.id.signup_txtPassword, "password9");
		type(signUp, R.id.signup_txtGiven, "Nok");
		type(signUp, R.id.signup_txtFamily, "Bird");
		signUp.findViewById(R.id.signup_btnSignUp).performClick();
		// A successful sign-up goes straight to Splash, as a sign-in does.
		assertEquals(Splash.class.getName(), screen(nextStarted(signUp)));
		// Clearing the preferences keeps the stored user from skipping the sign-in form, so the
		// new account is checked against the server.
		preferences(signIn).edit().clear().commit();
		signedIn("nok@mail.example", "password9");
	}

	@Test
	public void resetPasswordForAKnownEmail() throws Exception {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		signIn.findViewById(R.id.tv_forgotpassword).performClick();
		ResetPassword reset = start(ResetPassword.class, nextStarted(signIn));
		type(reset, R.id.resetpassword_txtEmail, "anna@mail.example");
		reset.findViewById(R.id.resetpassword_btnReset).performClick();
		assertEquals("A new password is on its way to your e-mail.", alertText());
		// The server records the e-mail the reset was requested for.
		assertEquals("anna@mail.example", server.resets.get(0));
	}

	@Test
	public void signUpAndResetErrorsAreAlerted() throws Exception {
		SignUp signUp = Robolectric.setupActivity(SignUp.class);
		signUp.findViewById(R.id.signup_btnSignUp).performClick();
		// An empty form fails its first check; an e-mail that the seed already holds is then
		// refused.
		assertEquals("Please fill in every field.", alertText());
		type(signUp, R.id.signup_txtEmail, "anna@mail.example");
		type(signUp, R.id.signup_txtPassword, "password9");
		type(signUp, R.id.signup_txtGiven, "Anna");
		type(signUp, R.id.signup_txtFamily, "Again");
		signUp.findViewById(R.id.signup_btnSignUp).performClick();
		assertEquals("E-mail already registered", alertText());

		ResetPassword reset = Robolectric.setupActivity(ResetPassword.class);
		reset.findViewById(R.id.resetpassword_btnReset).performClick();
		// The reset screen first checks for an empty e-mail, then for one the server does not
		// know.
		assertEquals("Please enter your e-mail.", alertText());
		type(reset, R.id.resetpassword_txtEmail, "nobody@mail.example");
		reset.findViewById(R.id.resetpassword_btnReset).performClick();
		assertEquals("Unknown e-mail", alertText());
	}

	private static SignIn facebookLogin(String profile) throws Exception {
		// null makes the login come back with no profile.
		FacebookSdk.setProfile(profile == null ? null : new JSONObject(profile));
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		signIn.findViewById(R.id.linear_fb_login).performClick();
		return signIn;
	}

	@Test
	public void aFacebookUserWithACompleteProfileGoesToSplash() throws Exception {
		SignIn signIn = facebookLogin("{\"id\":\"1001\",\"first_name\":\"Full\",\"last_name\":\"Face\",\"email\":\"fbfull@mail.example\"}");
		assertEquals(Splash.class.getName(), screen(nextStarted(signIn)));
		// The complete profile ends with user id 10 stored and Splash started.
		assertEquals(10L, preferences(signIn).getLong("pref_user_id", 0));
		// Only Splash is started; no sign-up form follows.
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void aNewFacebookUserCompletesTheFacebookSignUpForm() throws Exception {
		SignIn signIn = facebookLogin("{\"id\":\"2002\",\"first_name\":\"New\",\"last_name\":\"Comer\",\"gender\":\"female\"}");
		// This profile has no e-mail and leads to SignUpFacebook instead of Splash.
		SignUpFacebook form = start(SignUpFacebook.class, nextStarted(signIn));
		assertNull(shadowOf(signIn).getNextStartedActivity());
		// The name field joins first_name and last_name with a space.
		assertEquals("New Comer", text(form, R.id.signupfacebook_name));
		form.findViewById(R.id.signupfacebook_btnSave).performClick();
		// Saving needs both the phone and the foreigner field.
		assertEquals("Please enter your phone and whether you are a foreigner.", alertText());
		type(form, R.id.signupfacebook_txtPhone, "0812345678");
		type(form, R.id.signupfacebook_txtForeigner, "Y");
		form.findViewById(R.id.signupfacebook_btnSave).performClick();
		assertEquals(Splash.class.getName(), screen(nextStarted(form)));
		// Takes the user with the highest key and checks that it holds the Facebook id and the
		// typed values.
		AppServer.User user = server.users.lastEntry().getValue();
		assertEquals("2002", user.facebookId);
		assertEquals("0812345678", user.phone);
		assertEquals("Y", user.foreigner);
	}

	@Test
	public void facebookLoginWithoutAProfileIsCancelledAndSendsNothing() throws Exception {
		SignIn signIn = facebookLogin(null);
		// Runs every pending main-thread task, so any late reaction to the login would have
		// happened before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(signIn).getNextStartedActivity());
		// A login without a profile leads to neither a screen nor an alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
