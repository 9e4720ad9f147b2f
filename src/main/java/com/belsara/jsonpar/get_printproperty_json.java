/*
 * Parses a print-option reply string into PhotoProperty items with size, paper, material, unit
 * price, aspect ratio, pixel size and description. Code 1 yields a list, which is empty if
 * "result" is absent, and any other code yields null.
 */
package com.belsara.jsonpar;

import com.belsara.element.PhotoProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_json {
	public static List<PhotoProperty> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<PhotoProperty> items = new ArrayList<PhotoProperty>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoProperty item = new PhotoProperty();
				item.id = zt.getInt("id");
				item.size = zt.getString("size");
				item.paper = zt.getString("paper");
				item.material=zt.getString("material");
				item.singleprice=zt.getDouble("singleprice");
				// The ratio and width/height are required ints here, unlike the pld parser, which
				// defaults them to 1.
				item.ratio_X=zt.getInt("ratio_x");
				item.ratio_Y=zt.getInt("ratio_y");
				item.width_=zt.getInt("width");
				item.height_=zt.getInt("height");
				// desc is optional and becomes "" when missing.
				item.desc=zt.optString("desc");
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
