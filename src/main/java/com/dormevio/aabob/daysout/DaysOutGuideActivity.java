/*
 * Sets up the shared home page for the Days Out guide and then hands over to the parent's
 * onCreate, which is called last. It registers the guide name and app version with the web API and
 * image task, creates the guide model, and seeds InspireMe with six raw resources. It also maps
 * one-letter codes to icon drawables in a set display order. The other overrides return fixed
 * labels and a distance-based filter.
 */
package com.dormevio.aabob.daysout;

import WebAPI.AAGetImageTask;
import WebAPI.AAGuideWebAPI;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dormevio.aaguide.Activities.HomePageActivity;
import com.dormevio.aaguide.models.Guide;
import com.dormevio.aaguide.models.InspireMe;

import org.json.JSONObject;

public class DaysOutGuideActivity extends HomePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fallback version, kept when the package lookup throws, since the exception is ignored.
		String versionNumber = "2.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = pInfo.versionName;
		} catch (Exception e) {
		}
		AAGuideWebAPI.AASetGuide(getGuideName(), versionNumber);
		AAGetImageTask.AASetGuide(getGuideName());
		Guide.createGuide(this, getGuideName());
		InspireMe.init(new int[] {R.raw.cotswolds, R.raw.lake_district, R.raw.london, R.raw.south_west, R.raw.yorkshire_dales, R.raw.new_forest});
		JSONObject icons = new JSONObject();
		try {
			icons.put("D", R.drawable.dogs);
			icons.put("N", R.drawable.no_dogs);
			icons.put("C", R.drawable.cafe);
			icons.put("F", R.drawable.free);
			icons.put("T", R.drawable.trust);
			icons.put("S", R.drawable.scotland);
			icons.put("E", R.drawable.heritage);
			icons.put("H", R.drawable.historic);
			icons.put("A", R.drawable.ancient);
			icons.put("P", R.drawable.parking);
			icons.put("W", R.drawable.disabled);
			icons.put("R", R.drawable.restaurant);
			icons.put("K", R.drawable.play);
			icons.put("B", R.drawable.coach);
		} catch (Exception e) {
		}
		AAGuideWebAPI.AASetIcons(this, icons);
		// Each of the fourteen codes mapped above appears here once.
		AAGuideWebAPI.AASetIconOrder("FTSEHAPWRCKBDN");
		super.setHomePageClass(DaysOutGuideActivity.class);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getDialogTitle() {
		return "AA Days Out Guide";
	}

	@Override
	public String getGuideName() {
		return "DaysOut";
	}
	
	@Override
	public String getAppName() {
		return "Days Out";
	}
	
	@Override
	public String getEstablishmentType() {
		return "Days Out";
	}
	
	@Override
	public String getStarsLabel(JSONObject establishment) {
		return "";
	}

	@Override
	public String getMeritLabel() {
		return "";
	}

	@Override
	public String getFilterName() {
		return "Distance";
	}
	
	@Override
	public String getFilterString(int filterBy) {
		// For example, filterBy 25 gives "Distance=25".
		return getFilterName() + "=" + filterBy;
	}

	@Override
	public boolean establishmentPassesFilter(JSONObject establishment, int filter) {
		// optInt returns 0 when the field is missing or not numeric, so such entries pass any
		// non-negative filter; Distance 12 passes filter 15 but fails filter 10.
		int distance = establishment.optInt(getFilterName());
		return distance <= filter;
	}
}
