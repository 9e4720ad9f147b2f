/*
 * Parses a raw JSON string into ImageText_Tag items holding id, title and url from the "result"
 * array.
 */
package com.belsara.jsonpar;

import com.belsara.element.ImageText_Tag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_imagetext_tag {
	public static List<ImageText_Tag> GetFromJson(String json) throws JSONException {
		// A malformed string throws JSONException here, before the code is checked.
		JSONObject jsonObject = new JSONObject(json);
		List<ImageText_Tag> items = new ArrayList<ImageText_Tag>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			// Both a missing "result" and a code other than 1 return the empty list, so this
			// parser never returns null.
			if (array == null) {
				return items;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				ImageText_Tag item = new ImageText_Tag();
				item.id = zt.getString("id");
				item.title = zt.getString("title");
				item.url = zt.getString("url");
				items.add(item);
			}
		}
		return items;
	}
}
