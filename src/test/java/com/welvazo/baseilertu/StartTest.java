/*
 * Robolectric tests of the start screens: SignIn shows its hint and button labels and is drawn to
 * a PNG, each of MainTab's five buttons starts its matching activity, and JoinGroup's up button
 * finishes it with no result. The last two tests call signedIn from AppTest before setting up
 * their activity. The button test checks the class named in whatever nextStarted returns after
 * each click.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvazo.baseilertu.activity.AddFriend;
import com.welvazo.baseilertu.activity.AddGroup;
import com.welvazo.baseilertu.activity.ChangePassword;
import com.welvazo.baseilertu.activity.JoinGroup;
import com.welvazo.baseilertu.activity.Lerts;
import com.welvazo.baseilertu.activity.MainTab;
import com.welvazo.baseilertu.activity.SignIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends AppTest {

	// The README's start: SignIn with its labels, left as target/signin.png
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signInOpensWithTheLanguageLabels() throws Exception {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		assertEquals("E-mail", ((EditText) signIn.findViewById(R.id.signin_txtUsername)).getHint().toString());
		assertEquals("Sign in", ((Button) signIn.findViewById(R.id.signin_btnSignIn)).getText().toString());
		View root = signIn.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this step depends on setupActivity
		// having already laid the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/signin.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void mainTabOpensEachScreen() throws Exception {
		signedIn("somchai@mail.example", "password1");
		MainTab main = Robolectric.setupActivity(MainTab.class);
		// These are parallel arrays: the button at index i must start screens[i], so
		// main_btnAddGroup at index 2 expects AddGroup.
		int[] buttons = {R.id.main_btnLerts, R.id.main_btnAddFriend, R.id.main_btnAddGroup, R.id.main_btnJoinGroup, R.id.main_btnChangePassword};
		Class<?>[] screens = {Lerts.class, AddFriend.class, AddGroup.class, JoinGroup.class, ChangePassword.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void screenShowsItsTitleAndTheUpButtonRunsItsListener() throws Exception {
		signedIn("somchai@mail.example", "password1");
		JoinGroup joinGroup = Robolectric.setupActivity(JoinGroup.class);
		assertEquals("Join group", joinGroup.getTitle().toString());
		assertTrue(joinGroup.getActionBar().isShowing());
		// Calls the handler directly with the home item; RESULT_CANCELED is the default result
		// when none was set.
		joinGroup.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(joinGroup.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(joinGroup).getResultCode());
	}
}
