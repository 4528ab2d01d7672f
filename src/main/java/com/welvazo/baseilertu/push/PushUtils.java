/*
 * Sends one device-registration request. register builds the request from the "pref_ilu"
 * preferences through Utils.generateOldRequest and runs it as a RequestTask, which hands the
 * answer back to onRequestCompleted.
 */
package com.welvazo.baseilertu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;

// Registers this device for the signed-in user with the app server
public class PushUtils implements AsyncListener {
	private final Context context;

	public PushUtils(Context context) {
		this.context = context;
	}

	public void register() {
		SharedPreferences preferences = context.getSharedPreferences("pref_ilu", Context.MODE_PRIVATE);
		String request = Utils.generateOldRequest("ilertu.device-register", context, preferences, "");
		RequestTask requestTask = new RequestTask(context, this);
		// Runs without a progress dialog, so the user sees nothing of the request.
		requestTask.setShowProgressDialog(false);
		requestTask.execute(Constants.URL_REGISTER_DEVICE, request);
	}

	@Override
	public void onRequestCompleted(String result) {
		// The answer is only logged; a failure is neither retried nor shown.
		Log.d("PushUtils", "device registration: " + result);
	}
}
