package com.belsara.jsonpar;

import com.belsara.element.PhotoProperty_Pld;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_printproperty_pld_json {
	public static List<PhotoProperty_Pld> GetFromJson(String temp) throws JSONException {
		// Malformed text throws JSONException. A code other than 1 gives null.
		JSONObject jsonObject = new JSONObject(temp);
		List<PhotoProperty_Pld> _regions = new ArrayList<PhotoProperty_Pld>();
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONArray array = jsonObject.optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject zt = array.getJSONObject(i);
				PhotoProperty_Pld region = new PhotoProperty_Pld();
				// The fields from id to singleprice are required.
				region.id = zt.getInt("id");
				region.size = zt.getString("size");
				region.paper = zt.getString("paper");
				region.picurl=zt.getString("picurl");
				region.style=zt.getString("style");
				region.material=zt.getString("material");
				region.singleprice=zt.getDouble("singleprice");
				// The ratio and size fields default to 1, not 0, when absent or non-numeric.
				// Absent ratio_x and ratio_y give 1:1.
				region.ratio_X=zt.optInt("ratio_x",1);
				region.ratio_Y=zt.optInt("ratio_y",1);
				region.width_=zt.optInt("width",1);
				region.height_=zt.optInt("height",1);
				_regions.add(region);
			}
		}else {
			_regions = null;
		}
		return _regions;
	}
}
