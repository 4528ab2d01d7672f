/*
 * Holds one reply to a lert, read either from the username, status and datetime tags of a <reply>
 * element or from a Parcel. Missing tags become empty strings. writeToParcel writes the three
 * strings in the same order the Parcel constructor reads them back.
 */
package com.welvazo.baseilertu.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvazo.baseilertu.common.XMLUtils;

import org.w3c.dom.Element;

public class LertReply implements Parcelable {
	private final String username;
	private final String status;
	private final String datetime;

	public LertReply(Element reply) {
		username = XMLUtils.getString(reply, "username");
		status = XMLUtils.getString(reply, "status");
		datetime = XMLUtils.getString(reply, "datetime");
	}

	private LertReply(Parcel in) {
		username = in.readString();
		status = in.readString();
		datetime = in.readString();
	}

	public String getUsername() {
		return username;
	}

	public String getStatus() {
		return status;
	}

	public String getDatetime() {
		return datetime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(status);
		out.writeString(datetime);
	}

	/**
	 * LertMessage passes this to readTypedList to rebuild its replies.
	 */
	public static final Creator<LertReply> CREATOR = new Creator<LertReply>() {
		public LertReply createFromParcel(Parcel in) {
			return new LertReply(in);
		}

		public LertReply[] newArray(int size) {
			return new LertReply[size];
		}
	};
}
