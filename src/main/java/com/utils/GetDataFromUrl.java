package com.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a plain text file from the web (AVer.txt, com.txt).
 */
public class GetDataFromUrl {

	/**
	 * Returns the file's text as ConvertToString reads it, or "" when it can't be had.
	 */
	public static String GetData(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			return read(connection);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The reply of the connection as ConvertToString reads it, or "" for a failed call or a
	 * reply other than 200 OK.
	 */
	static String read(HttpURLConnection connection) {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return ConvertToString.convertData(connection.getInputStream());
		} catch (Exception e) {
			return "";
		} finally {
			connection.disconnect();
		}
	}
}
