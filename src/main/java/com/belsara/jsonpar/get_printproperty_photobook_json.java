package com.belsara.jsonpar;

import com.belsara.element.PhotoBookProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_photobook_json {
	public static List<PhotoBookProperty> GetFromJson(String temp) throws JSONException {
		// Malformed text throws JSONException. A code other than 1 gives null.
		JSONObject jsonObject = new JSONObject(temp);
		List<PhotoBookProperty> _regions = new ArrayList<PhotoBookProperty>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoBookProperty region = new PhotoBookProperty();
				// Every field is required, so one missing key discards the whole list.
				region.id = zt.getInt("id");
				region.size = zt.getString("size");
				region.material = zt.getString("material");
				region.direction = zt.getString("direction");
				region.pagedesc = zt.getString("pagedesc");
				// price is read as text and then parsed. A non-numeric value throws
				// NumberFormatException, not JSONException.
				region.price = Double.parseDouble(zt.getString("price"));
				region.picurl = zt.getString("picurl");
				region.href = zt.getString("href");
				region.size_desc = zt.getString("size_desc");
				region.material_cover = zt.getString("material_cover");
				region.material_page=zt.getString("material_page");
				_regions.add(region);
			}
		}else {
			_regions = null;
		}
		return _regions;
	}
}
