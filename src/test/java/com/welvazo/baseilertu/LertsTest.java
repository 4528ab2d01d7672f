/*
 * Tests the lerts list and the details screen of one lert against the seeded server. lerts() signs
 * in and loads both pages, row builds a single list row through the adapter, and details opens the
 * details screen from a row's info view. map waits for the Google map to carry its marker. The
 * tests cover paging, retry after a failed page, the empty header, dialing, mailing and
 * directions.
 */
package com.welvazo.baseilertu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welvazo.baseilertu.activity.LertDetails;
import com.welvazo.baseilertu.activity.Lerts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LertsTest extends AppTest {

	private static ListAdapter lertsOf(Lerts lerts) {
		// Unwraps the header adapter so counts include only lerts.
		return ((HeaderViewListAdapter) ((ListView) lerts.findViewById(R.id.lv_lerts)).getAdapter()).getWrappedAdapter();
	}

	// Somchai's seven lerts: five on the first page, scrolling down loads the other two
	private Lerts lerts() throws Exception {
		signedIn("somchai@mail.example", "password1");
		Lerts lerts = Robolectric.setupActivity(Lerts.class);
		waitFor(() -> lertsOf(lerts).getCount() == 5);
		scrollUntil(lerts, () -> lertsOf(lerts).getCount() == 7);
		return lerts;
	}

	// Scrolls back a little and on down, as a list already at its end moves only up
	private static void scrollUntil(Lerts lerts, BooleanSupplier condition) throws InterruptedException {
		// The scroll is repeated on every waitFor round until the condition holds, which retries a
		// page load that has not started yet.
		waitFor(() -> {
			((ListView) lerts.findViewById(R.id.lv_lerts)).scrollListBy(-100);
			((ListView) lerts.findViewById(R.id.lv_lerts)).scrollListBy(400);
			return condition.getAsBoolean();
		});
	}

	private static View row(Lerts lerts, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the row exists whether or
		// not the ListView has laid it out.
		return lertsOf(lerts).getView(position, null, lerts.findViewById(R.id.lv_lerts));
	}

	@Test
	public void theListPagesOnScroll() throws Exception {
		Lerts lerts = lerts();
		assertEquals("Full Face", ((TextView) row(lerts, 0).findViewById(R.id.lert_username)).getText().toString());
	}

	@Test
	public void aPageThatFailedLoadsOnTheNextScroll() throws Exception {
		signedIn("somchai@mail.example", "password1");
		Lerts lerts = Robolectric.setupActivity(Lerts.class);
		waitFor(() -> lertsOf(lerts).getCount() == 5);
		// A wrong stored password makes the next page request fail with a sign-in error.
		lerts.getSharedPreferences("pref_ilu", 0).edit().putString("pref_password", "wrong").commit();
		scrollUntil(lerts, AppTest::alertShown);
		assertEquals("Not signed in", alertText());
		lerts.getSharedPreferences("pref_ilu", 0).edit().putString("pref_password", "password1").commit();
		// Once the password is restored, the page that failed is requested again and the list
		// reaches 7.
		scrollUntil(lerts, () -> lertsOf(lerts).getCount() == 7);
	}

	@Test
	public void anEmptyListShowsTheNoLertHeader() throws Exception {
		signedIn("anna@mail.example", "password2");
		Lerts lerts = Robolectric.setupActivity(Lerts.class);
		// This user has no lerts, so the no-lert header becomes visible.
		waitFor(() -> lerts.findViewById(R.id.header_no_lert_text_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theCallIconDialsTheNoteDetailsNumber() throws Exception {
		Lerts lerts = lerts();
		row(lerts, 0).findViewById(R.id.lert_icon_call).performClick();
		Intent call = nextStarted(lerts);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from the "tel" field of the lert's noteDetail JSON.
		assertEquals("tel:0899999999", call.getDataString());
	}

	private LertDetails details(Lerts lerts, int position) throws Exception {
		row(lerts, position).findViewById(R.id.lert_like_comment_info).performClick();
		// Robolectric records the started intent but does not launch it, so the details screen is
		// built from that intent.
		return start(LertDetails.class, nextStarted(lerts));
	}

	private static GoogleMap map(LertDetails details) throws Exception {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
		return map[0];
	}

	@Test
	public void detailsShowTheLertItsRepliesAndItsMarkerAndCallAndMail() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Position 5 is the sixth lert, which only the second page loads.
		LertDetails details = details(lerts(), 5);
		assertEquals("Ben Tester", text(details, R.id.lert_username));
		assertEquals("Lost my wallet", text(details, R.id.lert_message));
		ListView replies = details.findViewById(R.id.lv_lert_details);
		assertEquals(2, ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter().getCount());
		Marker marker = map(details).getMarkers().get(0);
		// The marker sits at the lert's latitude and longitude, compared to within 1e-9.
		assertEquals(13.7465, marker.getPosition().latitude, 1e-9);
		assertEquals(100.5348, marker.getPosition().longitude, 1e-9);
		details.findViewById(R.id.lert_call).performClick();
		assertEquals("tel:0844444444", nextStarted(details).getDataString());
		details.findViewById(R.id.lert_email).performClick();
		assertEquals("mailto:ben@mail.example", nextStarted(details).getDataString());
	}

	@Test
	public void withoutLocationTheMapShowsTheLertAndDirectionsNeedMyLocation() throws Exception {
		Lerts lerts = lerts();
		LertDetails details = details(lerts, 5);
		map(details);
		details.findViewById(R.id.lert_direction).performClick();
		// Without the location permission and a known location, directions give only this toast.
		assertEquals("No GPS Location", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.75);
		here.setLongitude(100.5);
		// Sets the GPS provider's last known position, which the screen reads as the start point.
		shadowOf((LocationManager) lerts.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// A new details screen is opened so it reads the permission granted and the location set
		// above.
		details = details(lerts, 5);
		map(details);
		details.findViewById(R.id.lert_direction).performClick();
		// saddr is the device position, 13.75,100.5, and daddr is the lert's position,
		// 13.7465,100.5348.
		assertEquals("https://maps.google.com/maps?saddr=13.75,100.5&daddr=13.7465,100.5348", nextStarted(details).getDataString());
	}
}
