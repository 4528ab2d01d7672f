/*
 * Lets the signed-in user replace their password after local checks. validate runs first, and on
 * success changePassword sends the old and new passwords for the stored user id.
 * onRequestCompleted stores the password value returned by the server in preferences. Every
 * message goes through alert, which looks up localized text by key.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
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

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePassword extends BaseActivity implements AsyncListener {

	EditText tvPass, tvNewPass, tvConfirmPass;
	AlertDialog mAlertDialog;
	DbHandler db;
	String validPass = null, validNewPass = null, validConFirm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		tvPass = findViewById(R.id.changepassword_txtCurrentPass);
		tvNewPass = findViewById(R.id.changepassword_txtNewPass);
		tvConfirmPass = findViewById(R.id.changepassword_txtConfirmPass);
		Button bChangePass = findViewById(R.id.changepassword_btnChange);
		db = new DbHandler(ChangePassword.this);
		// Hints and button text come from the password JSON of language row 0; if that fails, the
		// layout's defaults stay.
		String i_pass = db.getLanguage(0).getPassword();
		try {

			JSONObject json = new JSONObject(i_pass);
			tvPass.setHint(json.getString("lb_current_password"));
			tvNewPass.setHint(json.getString("lb_new_password"));
			tvConfirmPass.setHint(json.getString("lb_confirme_password"));
			bChangePass.setText(json.getString("bt_change_password"));

		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}
	}

	public void changePassword(View view) {
		if (validate()) {
			String currentPass = tvPass.getText().toString();
			String newPass = tvNewPass.getText().toString();

			// The user id comes from pref_user_id and defaults to 0 when it isn't stored. Both
			// passwords are HTML-encoded so XML characters in them are sent as text.
			String userRequest = "\t<user id=\"" + preferences.getLong("pref_user_id", 0) + "\">";
			userRequest += "\t\t<changedPassword>";
			userRequest += "\t\t\t<newPassword>" + TextUtils.htmlEncode(newPass) + "</newPassword>";
			userRequest += "\t\t\t<oldPassword>" + TextUtils.htmlEncode(currentPass) + "</oldPassword>";
			userRequest += "\t\t</changedPassword>";
			userRequest += "\t</user>";

			String request = Utils.generateOldRequest("ilertu.user-password-change", ChangePassword.this, preferences,
					userRequest);
			RequestTask requestTask = new RequestTask(this, this);
			requestTask.execute(Constants.URL_UPDATE_PASSWORD, request);

		}
	}

	@Override
	protected String getActivityTitle() {
		db = new DbHandler(ChangePassword.this);
		// R.string.sign_in is used only when title_change_password can't be read.
		String titles = getString(R.string.sign_in);
		String i_pass = db.getLanguage(0).getPassword();
		try {

			JSONObject json = new JSONObject(i_pass);
			titles = json.getString("title_change_password");

		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}
		return titles;
	}

	@Override
	public void onRequestCompleted(String response) {
		// A null response shows no message at all.
		if (response != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;

			try {
				builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(response)));

				// Failure is detected here by an error element, not the errorDesc element the
				// other screens check.
				NodeList list = doc.getElementsByTagName("error");

				if (list.getLength() > 0) {
					alert("msg_update_failed");
				} else {
					list = doc.getElementsByTagName("user");
					if (list.getLength() > 0) {
						Element node = (Element) list.item(0);
						// If the user element has no password child, item(0) is null and the call
						// throws, so the catch shows the failure message instead.
						String password = node.getElementsByTagName("password").item(0).getTextContent();

						SharedPreferences.Editor editor = preferences.edit();
						// The password value returned by the server is stored under pref_password,
						// replacing the previous value.
						editor.putString("pref_password", password);
						editor.apply();

						alert("msg_update_success");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				alert("msg_update_failed");
			}
		}
	}

	public boolean validate() {

		// Checks run in order and stop at the first failure, focusing that field. For example, a
		// 7-character new password passes the empty check but fails the length check below 8.
		if (tvPass.getText().toString().equals("")) {
			tvPass.requestFocus();
			alert("msg_input_current_password");
			return false;
		}

		if (tvNewPass.getText().length() == 0) {
			tvNewPass.requestFocus();
			alert("msg_input_new_password");
			return false;
		}

		if (tvNewPass.getText().length() < 8) {
			tvNewPass.requestFocus();
			alert("msg_password_too_short");
			return false;
		}

		if (tvConfirmPass.getText().length() == 0) {
			tvConfirmPass.requestFocus();
			alert("msg_input_confrim_password");
			return false;
		}

		// A mismatch focuses the new password field, not the confirm field.
		if (!tvNewPass.getText().toString().equals(tvConfirmPass.getText().toString())) {
			tvNewPass.requestFocus();
			alert("msg_password_mismathced");
			return false;
		}
		return true;
	}

	public void alert(String key) {
		// The key is turned into localized text by Utils.Alertmsg before the dialog is shown.
		String msg = Utils.Alertmsg(ChangePassword.this, key);
		Utils.alert(ChangePassword.this, msg, mAlertDialog);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_changepassword;
	}

}
