package com.belsara.jsonpar;

import com.belsara.element.PhotoProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_json {
	public static List<PhotoProperty> GetFromJson(String temp) throws JSONException {
		// Malformed text throws JSONException. A code other than 1 gives null.
		JSONObject jsonObject = new JSONObject(temp);
		List<PhotoProperty> _regions = new ArrayList<PhotoProperty>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoProperty region = new PhotoProperty();
				// Only desc is optional. A missing ratio_x, ratio_y, width or height throws.
				region.id = zt.getInt("id");
				region.size = zt.getString("size");
				region.paper = zt.getString("paper");
				region.material=zt.getString("material");
				region.singleprice=zt.getDouble("singleprice");
				region.ratio_X=zt.getInt("ratio_x");
				region.ratio_Y=zt.getInt("ratio_y");
				region.width_=zt.getInt("width");
				region.height_=zt.getInt("height");
				region.desc=zt.optString("desc");
				_regions.add(region);
			}
		}else {
			_regions = null;
		}
		return _regions;
	}
}
