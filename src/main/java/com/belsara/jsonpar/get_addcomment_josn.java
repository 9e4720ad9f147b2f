/*
 * Pulls the comment id string from a server reply whose code is 1, and otherwise returns the
 * string "0".
 */
package com.belsara.jsonpar;

import org.json.JSONException;
import org.json.JSONObject;

public class get_addcomment_josn {
	 public static String GetFromJson(JSONObject jsonObject) throws JSONException {
		 if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				return jsonObject.getString("commentid");
			}
		}
		return "0";
	}
}
