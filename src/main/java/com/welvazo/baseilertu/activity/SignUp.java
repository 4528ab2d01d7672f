/*
 * Registers a new account from e-mail, password, given name and family name. Once validate finds
 * every field filled, signUp posts a user-sign-up envelope through RequestTask. onRequestCompleted
 * hands the answer to Utils.signIn, which either alerts an errorDesc or stores the returned user,
 * registers push and restarts at Splash.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;

import org.json.JSONObject;

public class SignUp extends BaseActivity implements AsyncListener {

	AlertDialog mAlertDialog;
	EditText txtEmail, txtPassword, txtGiven, txtFamily;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		txtEmail = findViewById(R.id.signup_txtEmail);
		txtPassword = findViewById(R.id.signup_txtPassword);
		txtGiven = findViewById(R.id.signup_txtGiven);
		txtFamily = findViewById(R.id.signup_txtFamily);
		Button btnSignUp = findViewById(R.id.signup_btnSignUp);
		try {
			// One try covers all five texts, so the first missing key stops the rest from being
			// set and the layout defaults stay.
			JSONObject login = new JSONObject(new DbHandler(this).getLanguage(0).getLogin());
			txtEmail.setHint(login.getString("ph_email"));
			txtPassword.setHint(login.getString("ph_password"));
			txtGiven.setHint(login.getString("ph_given_name"));
			txtFamily.setHint(login.getString("ph_family_name"));
			btnSignUp.setText(login.getString("lb_signup"));
		} catch (Exception e) {
			Log.d("error title", "error" + e);
		}
	}

	public void signUp(View view) {
		if (validate()) {
			// Each value is htmlEncoded before it goes into the XML; for example, a password a<b
			// is sent as a&lt;b.
			String params = "<user><email>" + TextUtils.htmlEncode(txtEmail.getText().toString()) + "</email>";
			params += "<password>" + TextUtils.htmlEncode(txtPassword.getText().toString()) + "</password>";
			params += "<name><given>" + TextUtils.htmlEncode(txtGiven.getText().toString()) + "</given>";
			params += "<family>" + TextUtils.htmlEncode(txtFamily.getText().toString()) + "</family></name></user>";
			String request = Utils.generateOldRequest("ilertu.user-sign-up", this, preferences, params);
			new RequestTask(this, this).execute(Constants.URL_SIGN_UP, request);
		}
	}

	public boolean validate() {
		// Fields are checked in screen order; the first one that is empty after trimming gets
		// focus, and the rest are not checked.
		for (EditText field : new EditText[]{txtEmail, txtPassword, txtGiven, txtFamily}) {
			if (field.getText().toString().trim().equals("")) {
				field.requestFocus();
				Utils.alert(this, Utils.Alertmsg(this, "msg_input_sign_up"), mAlertDialog);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestCompleted(String result) {
		// Null means the request failed and is ignored; parse errors thrown by signIn are caught
		// and only printed.
		if (result != null) {
			try {
				Utils.signIn(this, result, preferences, dataManager, mAlertDialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getActivityTitle() {
		// This resource is the fallback title when the language text cannot be read.
		String title = getString(R.string.sign_up);
		try {
			title = new JSONObject(new DbHandler(this).getLanguage(0).getLogin()).getString("lb_signup");
		} catch (Exception e) {
			Log.d("error title", "error" + e);
		}
		return title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_signup;
	}
}
