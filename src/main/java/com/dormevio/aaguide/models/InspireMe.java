package com.dormevio.aaguide.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Inspire Me: the guide's regions, each a raw file with its name and its establishments. */
public class InspireMe {

	private static int[] regions = new int[0];

	public static void init(int[] regionFiles) {
		regions = regionFiles;
	}

	/** The regions' names, in the order given to init. */
	public static String[] getNames() {
		String[] names = new String[regions.length];
		for (int i = 0; i < regions.length; i++) {
			names[i] = getName(i);
		}
		return names;
	}

	public static String getName(int region) {
		return getRegion(region).optString("Name");
	}

	public static JSONArray getEstablishments(int region) {
		return getRegion(region).optJSONArray("Establishments");
	}

	private static JSONObject getRegion(int region) {
		try {
			return new JSONObject(Guide.getGuide().readRawFile(regions[region]));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Unreadable region file " + regions[region], e);
		}
	}
}
