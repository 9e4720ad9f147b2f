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
	public static List<IndexBanner> GetFromJson(String temp) throws JSONException {
		// Malformed text throws JSONException. A code other than 1 gives null, and code 1 gives a
		// list that may be empty.
		JSONObject jsonObject = new JSONObject(temp);
		List<IndexBanner> _regions = new ArrayList<IndexBanner>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				IndexBanner region = new IndexBanner();
				// id comes from the picid key.
				region.id = zt.getInt("picid");
				region.title = zt.getString("title");
				region.picurl=zt.getString("picurl");
				region.href=zt.getString("href");
				region.opentype=zt.getInt("opentype");
				region.activity_name=zt.getString("activity_name");
				_regions.add(region);
			}
		}else {
			_regions = null;
		}
		return _regions;
	}
}
