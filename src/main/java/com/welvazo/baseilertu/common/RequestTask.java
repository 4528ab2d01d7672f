/*
 * Run once per request with execute(url, xml). onPreExecute and onPostExecute run on the UI thread
 * and doInBackground on a worker thread. The listener is always called, with null on any failure.
 */
package com.welvazo.baseilertu.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// POSTs the request XML (params[1]) to the URL (params[0]); the answer, or null on failure, goes to the listener
public class RequestTask extends AsyncTask<String, Void, String> {
	private final Context context;
	private final AsyncListener listener;
	private boolean showProgressDialog = true;
	private ProgressDialog progressDialog;

	public RequestTask(Context context, AsyncListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Takes effect only when called before execute, since onPreExecute reads it.
	 */
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			// Indeterminate and not cancelable by the user; onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(context, null, "Loading...", true);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(params[1].getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, so such answers also come back as
			// null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			ImageUtils.copyStream(in, result);
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			Log.e("RequestTask", "request failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Called even when the result is null, so every listener must check for it.
		listener.onRequestCompleted(result);
	}
}
