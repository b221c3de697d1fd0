/*
 * Keeps one shared Guide, set by createGuide and returned by getGuide, which gives null until
 * then. It stores the application context, so it outlives any activity.
 */
package com.dormevio.aaguide.models;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** The running guide: its name, and the context through which its files are read. */
public class Guide {

	private static Guide guide;

	private final Context context;
	private final String name;

	private Guide(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static void createGuide(Context context, String name) {
		guide = new Guide(context.getApplicationContext(), name);
	}

	public static Guide getGuide() {
		return guide;
	}

	public String readRawFile(int rawFile) throws IOException {
		try (InputStream in = context.getResources().openRawResource(rawFile)) {
			// The \A delimiter matches only at the input's start, so next() returns the whole
			// stream; an empty file throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
