package com.belsara.jsonpar;

import com.belsara.element.IndexMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_indexmenu_json {
	/**
	 * 解析首页菜单的json
	 */
	public static List<IndexMenu> GetFromJson(String temp) throws JSONException {
		// Malformed text throws JSONException. A code other than 1 gives null.
		JSONObject jsonObject = new JSONObject(temp);
		List<IndexMenu> _regions = new ArrayList<IndexMenu>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				IndexMenu region = new IndexMenu();
				// id comes from picid, and the fields from title to ishaschild are all required.
				region.id = zt.getInt("picid");
				region.title = zt.getString("title");
				region.picurl=zt.getString("picurl");
				region.href=zt.getString("href");
				region.backColor=zt.getString("backcolor");
				region.ordertype = zt.getInt("ordertype");
				region.ishaschild=zt.getInt("ishaschild");
				
				// The banner fields are optional and become empty strings when absent, unlike in
				// the child-menu parser.
				region.banner1=zt.optString("banner1");
				region.banner2=zt.optString("banner2");
				region.banner3=zt.optString("banner3");
				_regions.add(region);
			}
		}else {
			_regions = null;
		}
		return _regions;
	}
}
