/*
 * Common base of the screens. onCreate opens the "pref_ilu" preferences, a DataManager and a
 * Permissions helper, then applies the subclass's layout and title. onPostCreate calls onConnected
 * for screens whose registerGMS answers true, and onDestroy closes the DataManager.
 */
package com.welvazo.baseilertu.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

public abstract class BaseActivity extends FragmentActivity {
	protected SharedPreferences preferences;
	protected DataManager dataManager;
	protected Permissions permissions;
	protected Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses call super.onCreate first and then findViewById, which works only because
		// setContentView has already run here.
		super.onCreate(savedInstanceState);
		// Same preferences file that Utils.getDeviceId opens, so the device id and the user data
		// live together.
		preferences = getSharedPreferences("pref_ilu", Context.MODE_PRIVATE);
		dataManager = new DataManager(this);
		permissions = new Permissions(this);
		setContentView(getLayoutId());
		setTitle(getActivityTitle());
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (registerGMS()) {
			onConnected(savedInstanceState);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up arrow runs the same listener a top-left button would; the default just
			// finishes, and the view passed is null.
			getTopLeftListener().onClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		dataManager.close();
		super.onDestroy();
	}

	public View.OnClickListener getTopLeftListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	// Screens that use Google Play services (maps, location) answer true and get onConnected
	public boolean registerGMS() {
		return false;
	}

	// Google Play services are ready; the screens that use them override this
	public void onConnected(Bundle bundle) {
	}

	protected abstract String getActivityTitle();

	protected abstract int getLayoutId();
}
