/*
 * Builds a geocoding query URL from a latitude and longitude, fetches it with CustomHttpClient,
 * and returns the "formatted_address" of the first entry in the reply's "results" array. If the
 * request fails, the JSON does not parse or the results array is empty, the method returns an
 * empty string instead of throwing.
 */
package com.milefen.transtrack.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocode {
	static String TAG = "ReverseGeocode";

	public static String getFromLocation(double lat, double longi) {
		// The coordinates are joined with Java's double formatting, so 12.5 and 77.25 give
		// "latlng=12.5,77.25".
		String baseUlr = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ lat + "," + longi + "&sensor=false";
		String resulttext = "";
		try {
			// On failure resulttext stays "", which makes the JSONObject parse below throw and
			// return "".
			resulttext = CustomHttpClient.executeHttpGet(baseUlr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception   " + e);
		}
		// JSON Parsing of data
		String formattedAddr = "";
		JSONArray results;
		try {
			JSONObject jsonResponse = new JSONObject(resulttext);
			// Get "results" array
			results = jsonResponse.getJSONArray("results");
		} catch (JSONException e) {
			System.out.println("result catch=" + formattedAddr);
			return formattedAddr;
		}
		// Only the first result is used
		for (int index = 0; index < 1;index++) {
			try {
				// Extract the formatted_address of the results
				formattedAddr = results.getJSONObject(index).getString(
						"formatted_address");
			} catch (JSONException e) {
				e.printStackTrace();
				return formattedAddr;
			}
		}
		return formattedAddr;
	}
}
