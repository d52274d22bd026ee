/*
 * Builds the JSON string {"ColumnName": name, "ColumnData": value}, returning "" if JSONObject.put
 * throws.
 */
package com.utils;

import org.json.JSONObject;

public class OB {
	public static String SetData(String ColumnName, String ColumnData) {
		JSONObject jObj = new JSONObject();
		String Param = "";
		try {
			jObj.put("ColumnName", ColumnName);
			jObj.put("ColumnData", ColumnData);
			Param = jObj.toString();
		} catch (Exception error) {
		}
		return Param;
	}
}
