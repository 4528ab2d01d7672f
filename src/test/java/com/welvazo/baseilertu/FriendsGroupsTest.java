/*
 * Tests friend search and the group screens against the seeded server: search paging and adding a
 * friend, creating a group with a cropped gallery photo, joining a group by name, and the
 * validation and server errors. Each test signs in first so that requests carry a user, then
 * checks both the screen and the server's state.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welvazo.baseilertu.activity.AddFriend;
import com.welvazo.baseilertu.activity.AddGroup;
import com.welvazo.baseilertu.activity.JoinGroup;
import com.welvazo.baseilertu.common.DataManager;
import com.welvazo.baseilertu.entity.User;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendsGroupsTest extends AppTest {

	@Test
	public void searchPagesOnScrollAndAnAddedFriendLeavesTheList() throws Exception {
		signedIn("anna@mail.example", "password2");
		AddFriend addFriend = Robolectric.setupActivity(AddFriend.class);
		type(addFriend, R.id.addfriend_search, "tester");
		// Pressing Enter in the search field starts the search; no button is involved.
		addFriend.findViewById(R.id.addfriend_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView list = addFriend.findViewById(R.id.lv_users);
		// The list has header or footer views, so the result rows sit in the wrapped adapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 5);
		// Scrolling toward the end loads the next page, and 5 rows become 7.
		list.scrollListBy(1000);
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 7);
		// The item at the first visible position is the one shown by child view 0, whose add
		// button is clicked next.
		User shown = (User) list.getItemAtPosition(list.getFirstVisiblePosition());
		list.getChildAt(0).findViewById(R.id.users_btnAdd).performClick();
		// The added user drops out of the results, so 7 rows become 6.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 6);
		assertTrue(server.users.get(2L).friends.contains(shown.getId()));
	}

	@Test
	public void addGroupWithAPhotoFromTheGallery() throws Exception {
		signedIn("somchai@mail.example", "password1");
		// CAMERA is granted so the photo choice goes ahead without a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AddGroup addGroup = Robolectric.setupActivity(AddGroup.class);
		type(addGroup, R.id.addgroup_txtGroupId, "Hikers");
		addGroup.findViewById(R.id.addgroup_imageViewPhoto).performClick();
		// Clicks the second entry of the photo-choice dialog, the one this test treats as the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A real 20 by 20 PNG is written so the returned URI points to an image that can be
		// decoded.
		File photo = new File(addGroup.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(addGroup).receiveResult(nextStarted(addGroup), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// After the pick, the screen asks for a crop, which the test accepts with RESULT_OK and no
		// data.
		Intent crop = shadowOf(addGroup).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(addGroup).receiveResult(crop, Activity.RESULT_OK, null);
		addGroup.findViewById(R.id.addgroup_btnAdd).performClick();
		waitFor(addGroup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(addGroup).getResultCode());
		// Checks that the photo upload reached the server and that the group was saved in the
		// local groups table.
		assertTrue(server.images.containsKey("group_2.png"));
		Cursor cursor = new DataManager(addGroup).getReadableDatabase().rawQuery("SELECT name FROM groups", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Hikers", cursor.getString(0));
	}

	@Test
	public void joinAGroupByName() throws Exception {
		signedIn("somchai@mail.example", "password1");
		JoinGroup joinGroup = Robolectric.setupActivity(JoinGroup.class);
		// The lower-case "riders" still joins the group keyed "Riders", so the name lookup ignores
		// case.
		type(joinGroup, R.id.joingroup_txtGroupId, "riders");
		joinGroup.findViewById(R.id.submitButton).performClick();
		waitFor(joinGroup::isFinishing);
		assertEquals(1419, shadowOf(joinGroup).getResultCode());
		assertTrue(server.groups.get("Riders").members.contains(1L));
	}

	@Test
	public void groupErrorsAreAlerted() throws Exception {
		signedIn("somchai@mail.example", "password1");
		// An empty name gets the same alert on both group screens.
		Robolectric.setupActivity(AddGroup.class).findViewById(R.id.addgroup_btnAdd).performClick();
		assertEquals("Please enter the group name.", alertText());
		JoinGroup joinGroup = Robolectric.setupActivity(JoinGroup.class);
		joinGroup.findViewById(R.id.submitButton).performClick();
		assertEquals("Please enter the group name.", alertText());
		type(joinGroup, R.id.joingroup_txtGroupId, "Nobody");
		joinGroup.findViewById(R.id.submitButton).performClick();
		assertEquals("Unknown group", alertText());
	}
}
