/*
 * Turns one <lert> DOM element into a fixed value with a nested list of LertReply values, and
 * carries it between Android components as a Parcelable. The Element constructor reads every field
 * through XMLUtils, so absent text tags become empty strings. The Parcel constructor rebuilds the
 * same object from what writeToParcel wrote. Both paths must read and write the fields in the same
 * order, since a Parcel holds no field names.
 */
package com.welvazo.baseilertu.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvazo.baseilertu.common.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

// A lert of the lerts list, built from its <lert> element
public class LertMessage implements Parcelable {
	private final String username;
	private final String userTel;
	private final String userEmail;
	private final String userImageUrl;
	private final String sharedDatetime;
	private final String note;
	private final NoteDetail noteDetail;
	private final String lertImageUrl;
	private final double latitude;
	private final double longitude;
	private final String stationName;
	private final String lastRepliedStatus;
	/**
	 * Filled once by either constructor and handed out directly by getReplies, so callers see, and
	 * can change, this same list.
	 */
	private final List<LertReply> replies = new ArrayList<LertReply>();

	public LertMessage(Element lert) {
		username = XMLUtils.getString(lert, "username");
		userTel = XMLUtils.getString(lert, "userTel");
		userEmail = XMLUtils.getString(lert, "userEmail");
		userImageUrl = XMLUtils.getString(lert, "userImageUrl");
		sharedDatetime = XMLUtils.getString(lert, "sharedDatetime");
		note = XMLUtils.getString(lert, "note");
		String detail = XMLUtils.getString(lert, "noteDetail");
		// An absent or empty noteDetail tag leaves the field null rather than wrapping an empty
		// JSON string.
		noteDetail = detail.equals("") ? null : new NoteDetail(detail);
		lertImageUrl = XMLUtils.getString(lert, "lertImageUrl");
		// Both coordinates must be present and numeric: Double.parseDouble throws
		// NumberFormatException on the empty text that a missing tag yields.
		latitude = Double.parseDouble(XMLUtils.getString(lert, "latitude"));
		longitude = Double.parseDouble(XMLUtils.getString(lert, "longitude"));
		stationName = XMLUtils.getString(lert, "stationName");
		lastRepliedStatus = XMLUtils.getString(lert, "lastRepliedStatus");
		// Collects reply elements at any depth below the lert, in document order, and builds one
		// LertReply from each.
		NodeList list = lert.getElementsByTagName("reply");
		for (int i = 0; i < list.getLength(); i++) {
			replies.add(new LertReply((Element) list.item(i)));
		}
	}

	private LertMessage(Parcel in) {
		username = in.readString();
		userTel = in.readString();
		userEmail = in.readString();
		userImageUrl = in.readString();
		sharedDatetime = in.readString();
		note = in.readString();
		String detail = in.readString();
		// A null written for a missing noteDetail reads back as null, so the absent case survives
		// the round trip.
		noteDetail = detail == null ? null : new NoteDetail(detail);
		lertImageUrl = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		stationName = in.readString();
		lastRepliedStatus = in.readString();
		in.readTypedList(replies, LertReply.CREATOR);
	}

	public String getUsername() {
		return username;
	}

	public String getUserTel() {
		return userTel;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public String getSharedDatetime() {
		return sharedDatetime;
	}

	public String getNote() {
		return note;
	}

	public NoteDetail getNoteDetail() {
		return noteDetail;
	}

	public String getLertImageUrl() {
		return lertImageUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStationName() {
		return stationName;
	}

	public String getLastRepliedStatus() {
		return lastRepliedStatus;
	}

	public List<LertReply> getReplies() {
		return replies;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(userTel);
		out.writeString(userEmail);
		out.writeString(userImageUrl);
		out.writeString(sharedDatetime);
		out.writeString(note);
		// Only the JSON text is written, because NoteDetail does not implement Parcelable; null
		// marks that there is none.
		out.writeString(noteDetail == null ? null : noteDetail.getJson());
		out.writeString(lertImageUrl);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(stationName);
		out.writeString(lastRepliedStatus);
		// Written last, to match the readTypedList call with LertReply.CREATOR at the end of the
		// Parcel constructor.
		out.writeTypedList(replies);
	}

	public static final Creator<LertMessage> CREATOR = new Creator<LertMessage>() {
		public LertMessage createFromParcel(Parcel in) {
			return new LertMessage(in);
		}

		public LertMessage[] newArray(int size) {
			return new LertMessage[size];
		}
	};
}
