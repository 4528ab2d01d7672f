/*
 * Asks the server to send a password reset for an e-mail address. onCreate fills the field hint
 * and button label from the login texts of language 0. resetPassword checks the field, then posts
 * a user-password-reset envelope through RequestTask. onRequestCompleted parses the XML answer and
 * shows an alert: the errorDesc text when there is one, otherwise a reset-sent message.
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

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ResetPassword extends BaseActivity implements AsyncListener {

	AlertDialog mAlertDialog;
	EditText txtEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		txtEmail = findViewById(R.id.resetpassword_txtEmail);
		Button btnReset = findViewById(R.id.resetpassword_btnReset);
		try {
			// One try covers both texts, so the first missing key leaves that text and every later
			// one at the layout's default.
			JSONObject login = new JSONObject(new DbHandler(this).getLanguage(0).getLogin());
			txtEmail.setHint(login.getString("ph_email"));
			btnReset.setText(login.getString("bt_reset_password"));
		} catch (Exception e) {
			Log.d("error title", "error" + e);
		}
	}

	public void resetPassword(View view) {
		if (validate()) {
			// htmlEncode keeps the address from breaking the XML; for example, a&b@x is sent as
			// a&amp;b@x.
			String params = "<user><email>" + TextUtils.htmlEncode(txtEmail.getText().toString()) + "</email></user>";
			String request = Utils.generateOldRequest("ilertu.user-password-reset", this, preferences, params);
			new RequestTask(this, this).execute(Constants.URL_RESET_PASSWORD, request);
		}
	}

	public boolean validate() {
		// Only an exactly empty field fails here; a field holding only spaces is sent to the
		// server.
		if (txtEmail.getText().toString().equals("")) {
			txtEmail.requestFocus();
			Utils.alert(this, Utils.Alertmsg(this, "msg_input_email"), mAlertDialog);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestCompleted(String result) {
		// A null result means the request failed, and nothing is shown then.
		if (result != null) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(result)));
				if (doc.getElementsByTagName("errorDesc").getLength() > 0) {
					Utils.alertError(this, doc, mAlertDialog);
				} else {
					Utils.alert(this, Utils.Alertmsg(this, "msg_reset_password_sent"), mAlertDialog);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getActivityTitle() {
		// Called from BaseActivity.onCreate; the sign_in resource stays the title when the
		// language text cannot be read.
		String title = getString(R.string.sign_in);
		try {
			title = new JSONObject(new DbHandler(this).getLanguage(0).getLogin()).getString("title_reset_password");
		} catch (Exception e) {
			Log.d("error title", "error" + e);
		}
		return title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_resetpassword;
	}
}
