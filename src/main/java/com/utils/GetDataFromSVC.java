package com.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one call to the web service: a form POST of type, name and params to WebURL + "/svc".
 * params is the JSON array text of OB.SetData items (null or "" for none).
 */
public class GetDataFromSVC {

	/**
	 * Returns the reply text as ConvertToString reads it, or "" when the call fails.
	 */
	public static String GetData(String type, String params, String name) {
		try {
			String body = "type=" + URLEncoder.encode(type, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&params=" + URLEncoder.encode(params == null ? "" : params, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(URLString.WebURL + "/svc").openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return GetDataFromUrl.read(connection);
		} catch (Exception e) {
			return "";
		}
	}
}
