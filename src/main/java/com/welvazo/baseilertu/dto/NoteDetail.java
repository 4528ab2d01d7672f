/*
 * Keeps a note as raw JSON text and parses it again on every call, so an invalid string is stored
 * without complaint and fails only when it is read.
 */
package com.welvazo.baseilertu.dto;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

// A structured lert note: a JSON object of field -> value, "tel" the number to call
public class NoteDetail {
	private final String json;

	public NoteDetail(String json) {
		this.json = json;
	}

	// One "field: value" line a field
	public String toDisplay() throws JSONException {
		JSONObject note = new JSONObject(json);
		StringBuilder display = new StringBuilder();
		for (Iterator<String> keys = note.keys(); keys.hasNext(); ) {
			String key = keys.next();
			display.append(display.length() > 0 ? "\n" : "").append(key).append(": ").append(note.getString(key));
		}
		return display.toString();
	}

	public String getTel() {
		try {
			// optString returns an empty string for a missing "tel" key, and the catch returns the
			// same for bad JSON, so this method never throws.
			return new JSONObject(json).optString("tel");
		} catch (JSONException e) {
			return "";
		}
	}

	public String getJson() {
		return json;
	}
}
