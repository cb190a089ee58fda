/*
 * Downloads a URL's body as text and parses it as a JSON object. The read helper is shared with
 * JSONParserRetArray, and every failure becomes a logged null.
 */
package com.calratec.campocatinoski;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads a JSON object from the web service.
 */
public class JSONParser {

	/**
	 * Returns the object read from url, or null on any failure.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			// Network, encoding and parse errors all land in the catch below, so callers must
			// check for null.
			return new JSONObject(read(url));
		} catch (Exception e) {
			Log.e("JSONParser", "Error reading " + url, e);
			return null;
		}
	}

	/**
	 * Returns the whole body read from url as UTF-8 text.
	 */
	static String read(String url) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks, so one newline is put back after each line; JSON
				// parsing ignores it.
				sb.append(line).append('\n');
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}
}
