/*
 * Holds six text bundles that are set once in the constructor and returned unchanged by the
 * getters; nothing here parses or checks them.
 */
package com.welvazo.baseilertu.entity;

// The texts of one language, each a JSON object of key -> text
public class Language {
	private final String login;
	private final String friend;
	private final String common;
	private final String iGroup;
	private final String password;
	private final String alert;

	/**
	 * Stores the arguments by position, so callers must keep the order login, friend, common,
	 * iGroup, password, alert.
	 */
	public Language(String login, String friend, String common, String iGroup, String password, String alert) {
		this.login = login;
		this.friend = friend;
		this.common = common;
		this.iGroup = iGroup;
		this.password = password;
		this.alert = alert;
	}

	public String getLogin() {
		return login;
	}

	public String getFriend() {
		return friend;
	}

	public String getCommon() {
		return common;
	}

	public String getiGroup() {
		return iGroup;
	}

	public String getPassword() {
		return password;
	}

	public String getAlert() {
		return alert;
	}
}
