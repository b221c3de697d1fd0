/*
 * Subclasses supply the guide's wording, filter query and filter test, and this class wires the
 * filter spinner and the Near me and Inspire Me buttons to one list routine. Near me fetches on a
 * plain thread and posts the result back to the UI thread. A region page loads its establishments
 * in onCreate. Each spinner selection relists whichever source the page holds, and every row
 * starts its own image download.
 */
package com.dormevio.aaguide.Activities;

import WebAPI.AAGetImageTask;
import WebAPI.AAGuideWebAPI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.aaguide.R;
import com.dormevio.aaguide.models.InspireMe;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guide's home page: lists the establishments near the device, or those of an Inspire Me
 * region, through the guide's filter. A page of the home page class opened with a region lists
 * that region.
 */
public abstract class HomePageActivity extends Activity {

	/**
	 * Intent extra holding the region's index, written by inspireMe and read in onCreate.
	 */
	private static final String REGION = "region";

	/**
	 * The activity Inspire Me opens; the subclass must set it before that button is used.
	 */
	private Class<?> homePageClass;
	// What the page lists: the region's establishments, or near me once it has been asked for.
	private JSONArray region;
	private String regionHeading;
	/**
	 * Set only once a location is found. nearMe() also clears region, so later filter changes redo
	 * near me rather than the region.
	 */
	private boolean nearMe;

	public abstract String getDialogTitle();

	public abstract String getGuideName();

	public abstract String getAppName();

	public abstract String getEstablishmentType();

	/**
	 * Must not return null: showLabel calls isEmpty on it, and an empty string hides the label.
	 * The same holds for getMeritLabel.
	 */
	public abstract String getStarsLabel(JSONObject establishment);

	public abstract String getMeritLabel();

	public abstract String getFilterName();

	/**
	 * Its result is appended after "&" to the establishments query, so it must be a URL-encoded
	 * name=value fragment.
	 */
	public abstract String getFilterString(int filterBy);

	public abstract boolean establishmentPassesFilter(JSONObject establishment, int filter);

	protected void setHomePageClass(Class<?> homePageClass) {
		this.homePageClass = homePageClass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		setTitle(getAppName());
		((TextView) findViewById(R.id.filter_label)).setText(getFilterName());
		Spinner filter = findViewById(R.id.spinner);
		filter.setAdapter(ArrayAdapter.createFromResource(this, R.array.filter_array,
				android.R.layout.simple_spinner_dropdown_item));
		// Also called for the first selection, which lists a region page.
		filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (region != null) {
					list(regionHeading, region);
				} else if (nearMe) {
					nearMe();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.nearMe).setOnClickListener(v -> nearMe());
		findViewById(R.id.inspireMe).setOnClickListener(v -> inspireMe());
		// -1 marks a page opened without a region; 0 is the first region, hence the >= 0 test.
		int regionIndex = getIntent().getIntExtra(REGION, -1);
		if (regionIndex >= 0) {
			region = InspireMe.getEstablishments(regionIndex);
			regionHeading = getEstablishmentType() + " in " + InspireMe.getName(regionIndex);
		}
	}

	private int getFilter() {
		// Each entry of filter_array must read as a whole number, or parseInt throws.
		return Integer.parseInt(((Spinner) findViewById(R.id.spinner)).getSelectedItem().toString());
	}

	private void nearMe() {
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		// Keeps the first enabled provider that has a cached fix. No new fix is requested, so a
		// device with none cached shows the message.
		for (String provider : locationManager.getProviders(true)) {
			if (location == null) {
				location = locationManager.getLastKnownLocation(provider);
			}
		}
		if (location == null) {
			showMessage("No location known");
			return;
		}
		nearMe = true;
		region = null;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Read here on the UI thread, since getFilter touches views; the thread gets only plain
		// values.
		String filterString = getFilterString(getFilter());
		// Android forbids network calls on the main thread, so the fetch runs here and its result
		// is posted back. A null result means AAGetNearMe caught an exception.
		new Thread(() -> {
			JSONArray establishments = AAGuideWebAPI.AAGetNearMe(latitude, longitude, filterString);
			runOnUiThread(() -> {
				if (establishments == null) {
					showMessage("No answer from the server");
				} else {
					list(getEstablishmentType() + " near me", establishments);
				}
			});
		}).start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is asked for, so the first result decides; a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			nearMe();
		}
	}

	private void inspireMe() {
		// The index which follows the order of getNames, which is the order given to
		// InspireMe.init. The new page's getEstablishments(which) is therefore the picked region.
		new AlertDialog.Builder(this).setTitle(getDialogTitle()).setItems(InspireMe.getNames(),
				(dialog, which) -> startActivity(new Intent(this, homePageClass).putExtra(REGION, which))).show();
	}

	private void showMessage(String message) {
		((LinearLayout) findViewById(R.id.details_layout)).removeAllViews();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void list(String heading, JSONArray establishments) {
		((TextView) findViewById(R.id.title)).setText(heading);
		LinearLayout details = findViewById(R.id.details_layout);
		details.removeAllViews();
		// Read once per listing. Filtering runs here on every call, so a region page refilters
		// without the network.
		int filter = getFilter();
		for (int i = 0; i < establishments.length(); i++) {
			JSONObject establishment = establishments.optJSONObject(i);
			if (establishmentPassesFilter(establishment, filter)) {
				details.addView(summary(establishment, details));
			}
		}
	}

	private View summary(JSONObject establishment, LinearLayout details) {
		// Inflated against details for its layout parameters but not attached, since list adds it.
		View row = getLayoutInflater().inflate(R.layout.summary, details, false);
		((TextView) row.findViewById(R.id.name)).setText(establishment.optString("Name"));
		// For example, Distance 3 gives "3 mi"; an entry without Distance gets "", which hides the
		// label.
		showLabel(row, R.id.distance, establishment.has("Distance") ? establishment.optInt("Distance") + " mi" : "");
		showLabel(row, R.id.stars_label, getStarsLabel(establishment));
		showLabel(row, R.id.merit_score_label, getMeritLabel());
		AAGuideWebAPI.AAAddIcons(row.findViewById(R.id.icons), establishment);
		// Each row starts its own fetch, and the image appears whenever that row's task ends.
		new AAGetImageTask(row.findViewById(R.id.image)).execute(establishment.optString("Id"));
		row.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(getDialogTitle())
				.setMessage(establishment.optString("Description")).setPositiveButton(android.R.string.ok, null).show());
		return row;
	}

	private static void showLabel(View row, int label, String text) {
		TextView view = row.findViewById(label);
		view.setText(text);
		view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
