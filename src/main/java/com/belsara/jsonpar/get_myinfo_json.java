/*
 * Parses a user-info reply string into a Users object, or returns null when the code isn't 1.
 */
package com.belsara.jsonpar;

import com.belsara.element.Users;

import org.json.JSONException;
import org.json.JSONObject;

public class get_myinfo_json {
	public static Users GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Users user = null;
		int code = jsonObject.getInt("code");
		if (code == 1) {
			user = new Users();
			// The id arrives as a string, and Long.valueOf throws NumberFormatException rather
			// than JSONException if it isn't numeric.
			user.id = Long.valueOf(jsonObject.getString("userid"));
			user.nickname = jsonObject.getString("nickname");
			user.avatar = jsonObject.getString("avatar");
		}
		return user;
	}
}
