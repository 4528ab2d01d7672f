/*
 * Hands out one lazily created, process-wide helper; synchronizing getInstance keeps two threads
 * from creating separate instances.
 */
package com.welvazo.baseilertu.entity;

import android.content.Context;

import java.util.Locale;

public class LanguageHelper {
	private static LanguageHelper instance;

	public static synchronized LanguageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageHelper();
		}
		return instance;
	}

	// The language the server answers in: the device's
	public String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
