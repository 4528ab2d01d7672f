/*
 * Holds the server endpoints and the XML request envelope. Every URL is BASE_URL plus a path,
 * fixed when the class loads, so the property must be set before first use.
 */
package com.welvazo.baseilertu.common;

import com.welvazo.baseilertu.BuildConfig;

public class Constants {
	/**
	 * The build's version name, written into the currentVersion element of every envelope.
	 */
	public static final String DEVICE_VERSION = BuildConfig.VERSION_NAME;

	// The app server; the system property "ilertu.base.url" points it elsewhere
	public static final String BASE_URL = System.getProperty("ilertu.base.url", "http://localhost:8080/ilertu/");

	public static final String URL_SIGN_IN = BASE_URL + "user/sign-in";
	public static final String URL_SIGN_UP = BASE_URL + "user/sign-up";
	public static final String URL_SIGN_UP_FACEBOOK = BASE_URL + "user/sign-up-facebook";
	public static final String URL_UPDATE_PROFILE = BASE_URL + "user/profile-update";
	public static final String URL_RESET_PASSWORD = BASE_URL + "user/password-reset";
	public static final String URL_UPDATE_PASSWORD = BASE_URL + "user/password-change";
	public static final String URL_REGISTER_DEVICE = BASE_URL + "device/register";
	public static final String URL_SEARCH_USER = BASE_URL + "friend/search";
	public static final String URL_ADD_FRIEND = BASE_URL + "friend/add";
	public static final String URL_ADD_GROUP_TOUR = BASE_URL + "group/add";
	public static final String URL_JOIN_GROUP = BASE_URL + "group/join";
	public static final String URL_GET_LERTS = BASE_URL + "lerts/list";

	// type, deviceId, e-mail, password, language, country, user id, app id, request body
	public static final String OLD_MSG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<lertParams type=\"%s\"><common>"
			+ "<device><deviceType>ad</deviceType><deviceId>%s</deviceId><currentVersion>" + DEVICE_VERSION + "</currentVersion></device>"
			+ "<email>%s</email><password>%s</password><lastedUpdateDate/>"
			+ "<language>%s</language><country>%s</country><userId>%s</userId><appId>%s</appId>"
			+ "</common>%s</lertParams>";
}
