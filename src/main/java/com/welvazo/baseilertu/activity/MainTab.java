/*
 * Starts a feature screen for the tapped main-layout button, or the password change screen for any
 * other view, all under request code 0.
 */
package com.welvazo.baseilertu.activity;

import android.content.Intent;
import android.view.View;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.BaseActivity;

// The main screen: one entry a screen
public class MainTab extends BaseActivity {

	/**
	 * The button id picks the target class, and any id not listed falls to ChangePassword.
	 */
	public void open(View view) {
		Class<?> screen;
		switch (view.getId()) {
		case R.id.main_btnLerts:
			screen = Lerts.class;
			break;
		case R.id.main_btnAddFriend:
			screen = AddFriend.class;
			break;
		case R.id.main_btnAddGroup:
			screen = AddGroup.class;
			break;
		case R.id.main_btnJoinGroup:
			screen = JoinGroup.class;
			break;
		default:
			screen = ChangePassword.class;
		}
		startActivityForResult(new Intent(this, screen), 0);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.app_name);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_maintab;
	}
}
