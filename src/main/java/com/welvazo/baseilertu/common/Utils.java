/*
 * Shared helpers of the screens: they build request envelopes from stored credentials, show
 * alerts, read localized alert texts, keep a device id and store a signed-in user.
 * generateOldRequest reads the preferences that saveInformation writes. After signIn, later
 * requests therefore carry the new user's e-mail, password and id.
 */
package com.welvazo.baseilertu.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.welvazo.baseilertu.AppConstants;
import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.activity.Splash;
import com.welvazo.baseilertu.entity.LanguageHelper;
import com.welvazo.baseilertu.entity.User;
import com.welvazo.baseilertu.push.PushUtils;

import java.io.StringReader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils {

	// The request envelope of Constants.OLD_MSG, naming the signed-in user so that the server knows the caller
	public static String generateOldRequest(String type, Context context, SharedPreferences preferences, String params) {
		// Only the e-mail and password are escaped here, not the type, language, country or
		// params. With nothing stored, the e-mail and password are empty, the country is "TH" and
		// the user id is 0. For example, type ilertu.user-password-reset yields <lertParams
		// type="ilertu.user-password-reset">.
		return String.format(Constants.OLD_MSG, type, getDeviceId(context),
				TextUtils.htmlEncode(preferences.getString("pref_user_name", "")),
				TextUtils.htmlEncode(preferences.getString("pref_password", "")),
				LanguageHelper.getInstance(context).getDefaultLanguage(),
				preferences.getString("pref_country", "TH"),
				preferences.getLong("pref_user_id", 0L), AppConstants.APP_ID, params);
	}

	// header: elements placed before the params
	public static String generateRequest(String type, Context context, SharedPreferences preferences, String header, String params) {
		// The two parts are simply joined; for example, header <a/> and params <b/> become
		// <a/><b/> after the common block.
		return generateOldRequest(type, context, preferences, header + params);
	}

	// Shows the message in place of the alert given; the screen keeps the new alert to dismiss it on pause
	public static AlertDialog alert(Context context, String msg, AlertDialog alertDialog) {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Only the dialog passed in is closed; the new one is returned.
		return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static AlertDialog alertError(Context context, Document doc, AlertDialog alertDialog) {
		// Takes the first errorDesc. Callers check that one exists, because otherwise item(0) is
		// null and this line throws.
		return alert(context, doc.getElementsByTagName("errorDesc").item(0).getTextContent(), alertDialog);
	}

	// The alert text of the key in the language data, or the key itself
	public static String Alertmsg(Context context, String key) {
		try {
			// A missing language row or unparsable JSON lands in the catch, and the key comes back
			// unchanged.
			return new JSONObject(new DbHandler(context).getLanguage(0).getAlert()).optString(key, key);
		} catch (Exception e) {
			return key;
		}
	}

	public static String getDeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("pref_ilu", Context.MODE_PRIVATE);
		// The first call makes a random UUID and stores it, so later calls and all requests share
		// the same id.
		String deviceId = preferences.getString("pref_device_id", "");
		if (deviceId.equals("")) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("pref_device_id", deviceId).apply();
		}
		return deviceId;
	}

	public static boolean checkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}

	public static boolean isNotNull(String value) {
		// The literal text "null" is also rejected; for example, both "null" and "  " give false.
		return value != null && !value.trim().equals("") && !value.equals("null");
	}

	public static String getUserName(User user) {
		// trim drops the space when a part is empty; for example, "Ann" and "" give "Ann".
		return (user.getGivenName() + " " + user.getFamilyName()).trim();
	}

	// Stores the signed-in user: preferences, and the user in the DataManager when saveUser
	public static void saveInformation(Element user, SharedPreferences preferences, Context context, DataManager dataManager,
									   boolean registered, String password, boolean saveUser) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("pref_user_id", Long.parseLong(user.getAttribute("id")));
		editor.putString("pref_user_name", XMLUtils.getString(user, "email"));
		// A null password means the one in the XML answer is stored instead.
		editor.putString("pref_password", password != null ? password : XMLUtils.getString(user, "password"));
		// Users that are not registered store an empty type.
		editor.putString("pref_user_type", registered ? context.getString(R.string.registered) : "");
		editor.apply();
		if (saveUser) {
			dataManager.saveUser(user);
		}
	}

	// The answer to a sign-up: its error alerted, else its user, now full, signed in as SignIn does (stored, device registered, Splash)
	public static void signIn(Activity activity, String result, SharedPreferences preferences, DataManager dataManager,
							  AlertDialog alertDialog) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(result)));
		NodeList users = doc.getElementsByTagName("user");
		// errorDesc wins even when a user element is also present; with neither, nothing happens.
		if (doc.getElementsByTagName("errorDesc").getLength() > 0) {
			alertError(activity, doc, alertDialog);
		} else if (users.getLength() > 0) {
			saveInformation((Element) users.item(0), preferences, activity, dataManager, true, null, true);
			// Push is registered before leaving, then Splash starts and this screen finishes so
			// Back cannot return to sign-up.
			new PushUtils(activity).register();
			activity.startActivity(new Intent(activity, Splash.class));
			activity.finish();
		}
	}

	public static void makeCall(Context context, String tel) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission granted.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
	}

	public static void sendEmail(Context context, String email) {
		// SENDTO with a mailto: uri limits the choice to e-mail apps.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}
}
