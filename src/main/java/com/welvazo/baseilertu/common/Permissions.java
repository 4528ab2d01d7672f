/*
 * Runtime camera permission check for one activity.
 */
package com.welvazo.baseilertu.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class Permissions {
	public static final int REQUEST_CAMERA = 80;
	private final Activity activity;

	public Permissions(Activity activity) {
		this.activity = activity;
	}

	// True when the camera may be used, else asks for it
	public boolean checkPermissionsCamera() {
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives later in the activity's onRequestPermissionsResult under code 80. A
		// false return only means the request was made, so the caller retries from there.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		return false;
	}
}
