/*
 * Collects a phone and a foreigner value for a user whose Facebook profile arrives as JSON in the
 * "facebook" extra, and shows that profile's name. save posts a user-profile-update envelope that
 * generateOldRequest signs with the stored credentials. The answer goes to Utils.signIn, which
 * needs a user element in it to store the user and restart at Splash.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;

import org.json.JSONObject;

// Completes a Facebook user's profile (extra "facebook": the Graph profile) with his phone and foreigner
public class SignUpFacebook extends BaseActivity implements AsyncListener {

	AlertDialog mAlertDialog;
	EditText txtPhone, txtForeigner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView tvName = findViewById(R.id.signupfacebook_name);
		txtPhone = findViewById(R.id.signupfacebook_txtPhone);
		txtForeigner = findViewById(R.id.signupfacebook_txtForeigner);
		Button btnSave = findViewById(R.id.signupfacebook_btnSave);
		try {
			// JSON that does not parse throws here and skips everything below, so neither the name
			// nor the hints get set; optString gives "" for a missing name part.
			JSONObject profile = new JSONObject(getIntent().getStringExtra("facebook"));
			tvName.setText(profile.optString("first_name") + " " + profile.optString("last_name"));

			JSONObject login = new JSONObject(new DbHandler(this).getLanguage(0).getLogin());
			txtPhone.setHint(login.getString("ph_phone"));
			txtForeigner.setHint(login.getString("ph_foreigner"));
			btnSave.setText(login.getString("lb_signup"));
		} catch (Exception e) {
			Log.d("error title", "error" + e);
		}
	}

	public void save(View view) {
		if (validate()) {
			String params = "<user><phone>" + TextUtils.htmlEncode(txtPhone.getText().toString()) + "</phone>";
			params += "<foreigner>" + TextUtils.htmlEncode(txtForeigner.getText().toString()) + "</foreigner></user>";
			String request = Utils.generateOldRequest("ilertu.user-profile-update", this, preferences, params);
			new RequestTask(this, this).execute(Constants.URL_UPDATE_PROFILE, request);
		}
	}

	public boolean validate() {
		// Either blank field fails the check, and focus always goes to the phone field, even when
		// only the foreigner field is blank.
		if (txtPhone.getText().toString().trim().equals("") || txtForeigner.getText().toString().trim().equals("")) {
			txtPhone.requestFocus();
			Utils.alert(this, Utils.Alertmsg(this, "msg_input_phone_foreigner"), mAlertDialog);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestCompleted(String result) {
		// A failed request (null) shows nothing.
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
		return getString(R.string.sign_up);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_signupfacebook;
	}
}
