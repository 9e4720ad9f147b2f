/*
 * Parses the home banner reply string into IndexBanner items, one per "result" element.
 */
package com.belsara.jsonpar;

import com.belsara.element.IndexBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_index_json {
	/**
	 * 解析首页banner的json
	 */
	public static List<IndexBanner> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<IndexBanner> items = new ArrayList<IndexBanner>();
		// A code other than 1 returns null, while code 1 with no "result" array returns an empty
		// list, so callers can tell a failure apart from having no banners.
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				IndexBanner item = new IndexBanner();
				// The banner id comes from the "picid" key and is read as an int.
				item.id = zt.getInt("picid");
				item.title = zt.getString("title");
				item.picurl=zt.getString("picurl");
				item.href=zt.getString("href");
				item.opentype=zt.getInt("opentype");
				item.activity_name=zt.getString("activity_name");
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
