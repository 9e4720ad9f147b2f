/*
 * Parses the top-level menu reply string into IndexMenu items, including background colour, order
 * type and a has-child flag. Code 1 gives a list, which is empty when "result" is absent, and any
 * other code gives null.
 */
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
	public static List<IndexMenu> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<IndexMenu> items = new ArrayList<IndexMenu>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				IndexMenu item = new IndexMenu();
				item.id = zt.getInt("picid");
				item.title = zt.getString("title");
				item.picurl=zt.getString("picurl");
				item.href=zt.getString("href");
				item.backColor=zt.getString("backcolor");
				item.ordertype = zt.getInt("ordertype");
				// ishaschild is stored as the raw int, without any conversion to a boolean.
				item.ishaschild=zt.getInt("ishaschild");
				
				// optString lets elements leave out banners, so a missing banner becomes an empty
				// string rather than an exception.
				item.banner1=zt.optString("banner1");
				item.banner2=zt.optString("banner2");
				item.banner3=zt.optString("banner3");
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
