/*
 * Downloads one establishment's image off the UI thread and sets it on the given ImageView when
 * done. The guide name comes from a static field, so AASetGuide must run before any task does.
 */
package WebAPI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dormevio.aaguide.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/** Fetches an establishment's image from the guide web API, by its id, and shows it. */
public class AAGetImageTask extends AsyncTask<String, Void, Bitmap> {

	private static String guide;

	private final ImageView imageView;
	private final String address;

	public static void AASetGuide(String guideName) {
		guide = guideName;
	}

	public AAGetImageTask(ImageView imageView) {
		this.imageView = imageView;
		address = imageView.getContext().getString(R.string.web_api_url);
	}

	@Override
	protected Bitmap doInBackground(String... establishmentIds) {
		try {
			// Both values are URL-encoded, so a name with spaces or ampersands keeps the query
			// intact. Any IOException, including a malformed URL, yields null.
			URL url = new URL(address + "image?Guide=" + URLEncoder.encode(guide, "UTF-8") + "&Id="
					+ URLEncoder.encode(establishmentIds[0], "UTF-8"));
			try (InputStream in = url.openStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		// With no image, the row keeps its place.
		if (image != null) {
			imageView.setImageBitmap(image);
		}
	}
}
