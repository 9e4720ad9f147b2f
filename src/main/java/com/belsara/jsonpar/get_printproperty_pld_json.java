/*
 * Parses the pld print-option reply string into PhotoProperty_Pld items with size, paper, picture,
 * style, material and unit price, plus ratio and dimensions. Code 1 gives a list, which is empty
 * when "result" is absent, and any other code gives null.
 */
package com.belsara.jsonpar;

import com.belsara.element.PhotoProperty_Pld;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_pld_json {
	public static List<PhotoProperty_Pld> GetFromJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		List<PhotoProperty_Pld> items = new ArrayList<PhotoProperty_Pld>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoProperty_Pld item = new PhotoProperty_Pld();
				item.id = zt.getInt("id");
				item.size = zt.getString("size");
				item.paper = zt.getString("paper");
				item.picurl=zt.getString("picurl");
				item.style=zt.getString("style");
				item.material=zt.getString("material");
				item.singleprice=zt.getDouble("singleprice");
				// The ratio and dimensions fall back to 1 when missing or non-numeric, so an
				// element without them gets a 1:1 ratio and a 1x1 size instead of throwing.
				item.ratio_X=zt.optInt("ratio_x",1);
				item.ratio_Y=zt.optInt("ratio_y",1);
				item.width_=zt.optInt("width",1);
				item.height_=zt.optInt("height",1);
				items.add(item);
			}
		}else {
			items = null;
		}
		return items;
	}
}
