/*
 * Forwards at once to MainTab and finishes itself, so Back from the main screen does not land
 * here.
 */
package com.welvazo.baseilertu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Opens the main screen once the user is signed in
public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainTab.class));
		finish();
	}
}
