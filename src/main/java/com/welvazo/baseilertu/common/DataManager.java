/*
 * SQLite store "ilertu.db" of users and groups, fed with elements of the server's XML answers.
 * saveUser and saveGroup take the numeric id attribute as the primary key and replace any row with
 * the same id; getUser reads one row back into a User. Each screen's BaseActivity owns one
 * instance and closes it in onDestroy.
 */
package com.welvazo.baseilertu.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvazo.baseilertu.entity.User;

import org.w3c.dom.Element;

// The signed-in user and his groups
public class DataManager extends SQLiteOpenHelper {

	public DataManager(Context context) {
		super(context, "ilertu.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, email TEXT, given TEXT, family TEXT, phone TEXT, imageUrl TEXT, imagePath TEXT)");
		db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY, name TEXT, imageUrl TEXT, grouptype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public User getUser(long id) {
		// Returns null when no row has the id; the cursor is closed on both paths.
		Cursor cursor = getReadableDatabase().query("users", new String[]{"email", "given", "family", "phone", "imageUrl", "imagePath"},
				"id = ?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Every user read back gets Member and true, whatever was stored, since neither is a
			// column.
			return new User(id, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					User.UserType.Member, true, cursor.getString(4), cursor.getString(5));
		} finally {
			cursor.close();
		}
	}

	public void saveUser(Element user) {
		ContentValues values = new ContentValues();
		// A missing id attribute gives "", parseLong then throws NumberFormatException, and
		// nothing is written.
		values.put("id", Long.parseLong(user.getAttribute("id")));
		values.put("email", XMLUtils.getString(user, "email"));
		values.put("given", XMLUtils.getString(user, "given"));
		values.put("family", XMLUtils.getString(user, "family"));
		values.put("phone", XMLUtils.getString(user, "phone"));
		values.put("imageUrl", XMLUtils.getString(user, "imageUrl"));
		// A replaced row loses its earlier imagePath, because the whole row is rewritten.
		values.put("imagePath", "");
		// replace is insert-or-replace on the id key, so saving the same user twice keeps one row.
		getWritableDatabase().replace("users", null, values);
	}

	public void saveGroup(Element group) {
		ContentValues values = new ContentValues();
		values.put("id", Long.parseLong(group.getAttribute("id")));
		values.put("name", XMLUtils.getString(group, "name"));
		values.put("imageUrl", XMLUtils.getString(group, "imageUrl"));
		values.put("grouptype", XMLUtils.getString(group, "grouptype"));
		getWritableDatabase().replace("groups", null, values);
	}
}
