package com.belsara.jsonpar;

import com.belsara.element.ImageText_Tag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_imagetext_tag {
	/**
	 * Never returns null. A code other than 1 or a missing result array both give an empty list.
	 */
	public static List<ImageText_Tag> GetFromJson(String temp) throws JSONException {
		JSONObject jsonObject = new JSONObject(temp);
		List<ImageText_Tag> _regions = new ArrayList<ImageText_Tag>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			if (array == null) {
				return _regions;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				ImageText_Tag region = new ImageText_Tag();
				// id is read as a string here.
				region.id = zt.getString("id");
				region.title = zt.getString("title");
				region.url = zt.getString("url");
				_regions.add(region);
			}
		}
		return _regions;
	}
}
