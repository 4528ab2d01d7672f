/*
 * Tests the password change screen for a signed-in user: change fills the three fields, clicks
 * change and returns the alert text.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;

import com.welvazo.baseilertu.activity.ChangePassword;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends AppTest {
	private ChangePassword screen;

	@Before
	public void openScreen() throws Exception {
		// Signs in first so the preferences hold a user and a password.
		signedIn("somchai@mail.example", "password1");
		screen = Robolectric.setupActivity(ChangePassword.class);
	}

	private String change(String current, String password, String confirmation) throws Exception {
		type(screen, R.id.changepassword_txtCurrentPass, current);
		type(screen, R.id.changepassword_txtNewPass, password);
		type(screen, R.id.changepassword_txtConfirmPass, confirmation);
		screen.findViewById(R.id.changepassword_btnChange).performClick();
		return alertText();
	}

	@Test
	public void aChangedPasswordIsStoredAndSignsIn() throws Exception {
		// The <&> characters check that XML-special text survives the request and is stored
		// unchanged.
		assertEquals("Your password is changed.", change("password1", "pass<&>word1", "pass<&>word1"));
		assertEquals("pass<&>word1", screen.getSharedPreferences("pref_ilu", 0).getString("pref_password", ""));
		// Clearing the preferences makes the next sign-in go to the server, where only the new
		// password can succeed.
		screen.getSharedPreferences("pref_ilu", 0).edit().clear().commit();
		signedIn("somchai@mail.example", "pass<&>word1");
	}

	@Test
	public void aWrongCurrentPasswordIsAlerted() throws Exception {
		assertEquals("The password was not changed.", change("wrong", "password1new", "password1new"));
	}

	@Test
	public void theValidationChain() throws Exception {
		// Each step leaves exactly one check failing; for example, "short" has 5 characters, under
		// the 8 required.
		assertEquals("Please enter your current password.", change("", "password1new", "password1new"));
		assertEquals("Please enter the new password.", change("password1", "", "password1new"));
		assertEquals("The new password needs at least 8 characters.", change("password1", "short", "short"));
		assertEquals("Please confirm the new password.", change("password1", "password1new", ""));
		assertEquals("The new passwords do not match.", change("password1", "password1new", "password1old"));
	}
}
