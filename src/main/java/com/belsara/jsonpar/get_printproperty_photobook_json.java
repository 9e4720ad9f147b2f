/*
 * Parses the photo-book option reply string into PhotoBookProperty items covering size, cover and
 * page materials, direction, page description, price, picture and link. Code 1 gives a list, which
 * is empty when "result" is absent, and any other code gives null.
 */
package com.belsara.jsonpar;

import com.belsara.element.PhotoBookProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_photobook_json {
	public static List<PhotoBookProperty> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<PhotoBookProperty> items = new ArrayList<PhotoBookProperty>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoBookProperty item = new PhotoBookProperty();
				item.id = zt.getInt("id");
				item.size = zt.getString("size");
				item.material = zt.getString("material");
				item.direction = zt.getString("direction");
				item.pagedesc = zt.getString("pagedesc");
				// price is read as a string and then parsed, so "39.9" becomes 39.9. A non-numeric
				// string throws NumberFormatException instead of JSONException.
				item.price = Double.parseDouble(zt.getString("price"));
				item.picurl = zt.getString("picurl");
				item.href = zt.getString("href");
				item.size_desc = zt.getString("size_desc");
				item.material_cover = zt.getString("material_cover");
				item.material_page=zt.getString("material_page");
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
