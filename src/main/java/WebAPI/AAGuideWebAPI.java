package WebAPI;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.aaguide.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The guide web API: the guide it asks for, the establishments it serves, and their facility icons. */
public class AAGuideWebAPI {

	private static String guide;
	private static String version;
	private static Context context;
	private static JSONObject icons = new JSONObject();
	private static String iconOrder = "";

	public static void AASetGuide(String guideName, String versionNumber) {
		guide = guideName;
		version = versionNumber;
	}

	/** Keeps the map of facility letters to drawables; the context also gives the API's address. */
	public static void AASetIcons(Context appContext, JSONObject iconMap) {
		context = appContext.getApplicationContext();
		icons = iconMap;
	}

	public static void AASetIconOrder(String order) {
		iconOrder = order;
	}

	/** The establishments near a position that pass the filter string; null when the API doesn't answer. */
	public static JSONArray AAGetNearMe(double latitude, double longitude, String filterString) {
		try {
			URL url = new URL(context.getString(R.string.web_api_url) + "establishments?Guide="
					+ URLEncoder.encode(guide, "UTF-8") + "&Version=" + URLEncoder.encode(version, "UTF-8")
					+ "&Latitude=" + latitude + "&Longitude=" + longitude + "&" + filterString);
			try (InputStream in = url.openStream()) {
				return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Puts one icon for each of the establishment's facility letters into a row, in the icon order. */
	public static void AAAddIcons(LinearLayout iconsView, JSONObject establishment) {
		String facilities = establishment.optString("Facilities");
		for (char letter : iconOrder.toCharArray()) {
			int drawable = icons.optInt(String.valueOf(letter));
			if (facilities.indexOf(letter) >= 0 && drawable != 0) {
				ImageView icon = new ImageView(iconsView.getContext());
				icon.setImageResource(drawable);
				iconsView.addView(icon);
			}
		}
	}
}
