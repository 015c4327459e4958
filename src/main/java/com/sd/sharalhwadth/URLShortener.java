package com.sd.sharalhwadth;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import db.JSONParser;

/**
 * Asks the URL shortener at an address for a short form of a long link.
 */
public class URLShortener {

	/**
	 * Posts {"longUrl": longUrl} as JSON to address and returns the reply, whose "id" is the
	 * short link; null when there is no usable reply.
	 */
	public JSONObject getJSONFromUrl(String address, String longUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream os = conn.getOutputStream();
			os.write(new JSONObject().put("longUrl", longUrl).toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200 gives null, the same as a thrown error, so callers must
			// check for null before reading "id".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(JSONParser.readAll(conn.getInputStream()));
		} catch (Exception e) {
			Log.e("URLShortener", e.toString());
			return null;
		}
	}
}
