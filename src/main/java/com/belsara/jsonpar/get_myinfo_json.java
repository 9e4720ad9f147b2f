package com.belsara.jsonpar;

import com.belsara.element.Users;

import org.json.JSONException;
import org.json.JSONObject;

public class get_myinfo_json {
	/**
	 * Returns null when code is not 1. Fields are read from the top level.
	 */
	public static Users GetFromJson(String temp) throws JSONException {
		JSONObject jsonObject = new JSONObject(temp);
		Users _regions = null;
		int code = jsonObject.getInt("code");
		if (code == 1) {
			_regions = new Users();
			// userid arrives as a string, so a non-numeric value throws NumberFormatException.
			_regions.id = Long.valueOf(jsonObject.getString("userid"));
			_regions.nickname = jsonObject.getString("nickname");
			_regions.avatar = jsonObject.getString("avatar");
		}
		return _regions;
	}
}
