/*
 * Read-only language texts kept in SQLite "language.db". On first open, the JSON array from the
 * asset is loaded one row per language, each of the six columns holding that language's object as
 * JSON text. getLanguage(id) returns a row as a Language; callers parse a column such as login
 * with JSONObject and read keys from it.
 */
package com.welvazo.baseilertu.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvazo.baseilertu.entity.Language;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

// The language table, filled from the language data file assets/language.json
public class DbHandler extends SQLiteOpenHelper {
	private static final String[] COLUMNS = {"login", "friend", "common", "igroup", "password", "alert"};
	private final Context context;

	public DbHandler(Context context) {
		super(context, "language.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE language (id INTEGER PRIMARY KEY, login TEXT, friend TEXT, common TEXT, igroup TEXT, password TEXT, alert TEXT)");
		try {
			InputStream in = context.getAssets().open("language.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageUtils.copyStream(in, out);
			in.close();
			// The row id is the array index, so getLanguage(0) returns the first language in the
			// file.
			JSONArray languages = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < languages.length(); i++) {
				JSONObject language = languages.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", i);
				for (String column : COLUMNS) {
					// Each entry must have all six objects; a missing one throws, and the
					// RuntimeException aborts onCreate so the table load does not complete.
					values.put(column, language.getJSONObject(column).toString());
				}
				db.insert("language", null, values);
			}
		} catch (Exception e) {
			throw new RuntimeException("language data not loaded", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the table and rebuilds it from the asset.
		db.execSQL("DROP TABLE IF EXISTS language");
		onCreate(db);
	}

	public Language getLanguage(int id) {
		Cursor cursor = getReadableDatabase().query("language", COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new Language(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
		} finally {
			cursor.close();
			// Closes the helper after each read, which fits callers that build a new DbHandler for
			// every lookup.
			close();
		}
	}
}
