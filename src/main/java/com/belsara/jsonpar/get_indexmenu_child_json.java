/*
 * Parses the child-menu reply string into IndexMenu items carrying title, picture, link, order
 * type and three banner strings.
 */
package com.belsara.jsonpar;

import com.belsara.element.IndexMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_indexmenu_child_json {
	/**
	 * 解析首页子菜单的json
	 */
	public static List<IndexMenu> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// Code 1 gives a list, which is empty when "result" is absent, and any other code gives
		// null.
		List<IndexMenu> items = new ArrayList<IndexMenu>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				IndexMenu item = new IndexMenu();
				item.title = zt.getString("title");
				item.picurl = zt.getString("picurl");
				item.href=zt.getString("href");
				item.ordertype=zt.getInt("ordertype");
				
				// The banner keys use getString, so every element must carry banner1 to banner3 or
				// the call throws. The top-level menu parser reads them with optString instead.
				item.banner1=zt.getString("banner1");
				item.banner2=zt.getString("banner2");
				item.banner3=zt.getString("banner3");
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
