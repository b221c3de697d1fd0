/*
 * Robolectric tests for the Days Out home page that talk to a real HTTP server on this machine,
 * launched once per class as a separate Java process from stubs/GuideWebAPIStub.java. startStub
 * waits for the server's first output line. A thread then collects each later line into
 * stubRequests, which the tests search to check the query the app sent. nearMe grants location
 * permission, sets a fixed last known GPS position, picks a filter position and clicks Near me.
 * waitFor polls the main looper because results arrive from background work.
 */
package com.dormevio.aabob.daysout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DaysOutGuideActivityTest {

	private static Process stub;
	/**
	 * Synchronized because the reader thread appends while test threads read.
	 */
	private static final List<String> stubRequests = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startStub() throws Exception {
		// Runs the server source file with the same JVM as the tests. Merging stderr lets a
		// startup error reach the first-line check.
		stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/GuideWebAPIStub.java").redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		String first = output.readLine();
		// The line itself is the failure message, so a server that fails to start shows what it
		// printed.
		assertTrue(first, first.contains("listening"));
		// Keeps draining the output; the server prints each request's method and URI as one line.
		new Thread(() -> output.lines().forEach(stubRequests::add)).start();
	}

	@AfterClass
	public static void stopStub() {
		// Kills the server process after the last test of the class.
		stub.destroy();
	}

	@Test
	public void opensTitledWithTheAppName() {
		DaysOutGuideActivity guide = Robolectric.setupActivity(DaysOutGuideActivity.class);
		assertEquals("Days Out", guide.getTitle().toString());
		assertEquals("Distance", ((TextView) guide.findViewById(R.id.filter_label)).getText().toString());
	}

	@Test
	public void nearMeListsTheDaysOutWithinTheChosenDistance() throws Exception {
		DaysOutGuideActivity guide = nearMe(1);
		assertEquals(Arrays.asList("British Museum", "Kew Gardens"), names(guide));
		assertEquals("Days Out near me", ((TextView) guide.findViewById(R.id.title)).getText().toString());
		// Position 1 must yield Distance=10 in the query sent with the fixed position.
		assertTrue(stubRequests.toString(), stubRequests.stream().anyMatch(request -> request.contains(
				"Guide=DaysOut&Version=2.1&Latitude=51.508&Longitude=-0.1281&Distance=10")));

		((Spinner) guide.findViewById(R.id.spinner)).setSelection(0);
		// The new selection relists through onItemSelected with a fresh fetch, so the test waits
		// again; the narrower filter leaves one row.
		waitFor(() -> names(guide).size() == 1);
		assertEquals(Arrays.asList("British Museum"), names(guide));
	}

	@Test
	public void nearMeWithNoLocationShowsAMessage() {
		// Permission is granted but no last known location is set, so nearMe stops at the toast
		// synchronously and needs no waitFor. The empty list comes from showMessage clearing it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		DaysOutGuideActivity guide = Robolectric.setupActivity(DaysOutGuideActivity.class);
		guide.findViewById(R.id.nearMe).performClick();
		assertEquals("No location known", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) guide.findViewById(R.id.details_layout)).getChildCount());
	}

	@Test
	public void rowShowsIconsInOrderImageAndDetails() throws Exception {
		// The server sorts by distance, so the first row is the nearest entry.
		View row = ((LinearLayout) nearMe(1).findViewById(R.id.details_layout)).getChildAt(0);
		assertEquals("1 mi", ((TextView) row.findViewById(R.id.distance)).getText().toString());
		LinearLayout icons = row.findViewById(R.id.icons);
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < icons.getChildCount(); i++) {
			shown.add(shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		// British Museum's facilities FCRW, in the order FTSEHAPWRCKBDN.
		assertEquals(Arrays.asList(R.drawable.free, R.drawable.disabled, R.drawable.restaurant, R.drawable.cafe), shown);
		// An empty stars or merit label is hidden with GONE by showLabel.
		assertEquals(View.GONE, row.findViewById(R.id.stars_label).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.merit_score_label).getVisibility());
		ImageView image = row.findViewById(R.id.image);
		// Waits for AAGetImageTask to decode the served image and set it.
		waitFor(() -> image.getDrawable() != null);

		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("AA Days Out Guide", shadowOf(dialog).getTitle().toString());
		assertEquals("World art and antiquities under one roof in Bloomsbury.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void inspireMeListsTheRegionsAndOpensOne() throws Exception {
		DaysOutGuideActivity guide = Robolectric.setupActivity(DaysOutGuideActivity.class);
		guide.findViewById(R.id.inspireMe).performClick();
		ShadowAlertDialog regions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("AA Days Out Guide", regions.getTitle().toString());
		assertEquals(Arrays.asList("Cotswolds", "Lake District", "London", "South West", "Yorkshire Dales", "New Forest"),
				Arrays.asList(regions.getItems()).stream().map(CharSequence::toString).toList());

		// Item 2 becomes the intent's region index, and a new activity is built from that intent;
		// its list comes from the region file, not the server.
		regions.clickOnItem(2);
		Intent opened = shadowOf(guide).getNextStartedActivity();
		assertEquals(DaysOutGuideActivity.class.getName(), opened.getComponent().getClassName());
		DaysOutGuideActivity london = Robolectric.buildActivity(DaysOutGuideActivity.class, opened).setup().get();
		// The region is listed on the spinner's first selection callback, which runs only when the
		// looper is idled.
		waitFor(() -> names(london).size() == 3);
		assertEquals(Arrays.asList("Tower of London", "Natural History Museum", "Greenwich Park"), names(london));
		assertEquals("Days Out in London", ((TextView) london.findViewById(R.id.title)).getText().toString());
		View first = ((LinearLayout) london.findViewById(R.id.details_layout)).getChildAt(0);
		// Region entries have no Distance, so the distance label is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.distance).getVisibility());
	}

	@Test
	public void distanceFilterIsInclusiveAndPassesEntriesWithNoDistance() throws Exception {
		// Built without the Robolectric lifecycle, since the filter test needs no views. The
		// expected results: 10 passes a limit of 10, 11 fails it, and an entry without Distance
		// passes.
		DaysOutGuideActivity guide = new DaysOutGuideActivity();
		assertTrue(guide.establishmentPassesFilter(new JSONObject("{\"Distance\": 10}"), 10));
		assertFalse(guide.establishmentPassesFilter(new JSONObject("{\"Distance\": 11}"), 10));
		assertTrue(guide.establishmentPassesFilter(new JSONObject("{}"), 5));
	}

	// Opens the guide at a known place with the filter's choice at the given position, and asks for near me.
	private static DaysOutGuideActivity nearMe(int filterPosition) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.508);
		here.setLongitude(-0.1281);
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		DaysOutGuideActivity guide = Robolectric.setupActivity(DaysOutGuideActivity.class);
		((Spinner) guide.findViewById(R.id.spinner)).setSelection(filterPosition);
		// Lets the selection callback run first; with no region and nearMe still false, it lists
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.nearMe).performClick();
		// Returns once the first row exists; rows appear only after the fetch is posted back.
		waitFor(() -> !names(guide).isEmpty());
		return guide;
	}

	private static List<String> names(DaysOutGuideActivity guide) {
		LinearLayout details = guide.findViewById(R.id.details_layout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < details.getChildCount(); i++) {
			names.add(((TextView) details.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 polls of 10 ms, about five seconds. Each poll idles the main looper so posted
		// runnables and onPostExecute run. The final assert fails the test if time runs out.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
