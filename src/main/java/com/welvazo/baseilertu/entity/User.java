/*
 * Holds one user: all nine values are fixed by the constructor and never change afterwards.
 */
package com.welvazo.baseilertu.entity;

public class User {
	/**
	 * Member is the enum's only constant.
	 */
	public enum UserType {
		Member
	}

	private final long id;
	private final String email;
	private final String givenName;
	private final String familyName;
	private final String phone;
	private final UserType userType;
	private final boolean active;
	private final String imageUrl;
	private final String imagePath;

	/**
	 * Values are stored exactly as given, with no null or format checks; the image is kept both as
	 * a URL and as a path.
	 */
	public User(long id, String email, String givenName, String familyName, String phone, UserType userType,
				boolean active, String imageUrl, String imagePath) {
		this.id = id;
		this.email = email;
		this.givenName = givenName;
		this.familyName = familyName;
		this.phone = phone;
		this.userType = userType;
		this.active = active;
		this.imageUrl = imageUrl;
		this.imagePath = imagePath;
	}

	public long getId() {
		return id;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}
}
