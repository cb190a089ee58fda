/*
 * Parses the text from JSONParser.read as a JSON array instead of an object; any network or parse
 * error is logged and returns null.
 */
package com.calratec.campocatinoski;

import android.util.Log;

import org.json.JSONArray;

/**
 * Reads a JSON array from the web service.
 */
public class JSONParserRetArray {

	/**
	 * Returns the array read from url, or null on any failure.
	 */
	public JSONArray getJSONFromUrl(String url) {
		try {
			return new JSONArray(JSONParser.read(url));
		} catch (Exception e) {
			Log.e("JSONParserRetArray", "Error reading " + url, e);
			return null;
		}
	}
}
