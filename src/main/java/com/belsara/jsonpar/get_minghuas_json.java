/*
 * Holds two parsers over the same reply shape: one turns "result" into MingHua artwork items, the
 * other into MingHua_Category options with picture, size, colour, material, price and stock. Both
 * return an empty list for null input and null when the code isn't 1. Only the id is required in
 * each element, and the other fields fall back to defaults when absent.
 */
package com.belsara.jsonpar;

import com.belsara.element.MingHua;
import com.belsara.element.MingHua_Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_minghuas_json {
	public static List<MingHua> GetFromJson(JSONObject jsonObject)
			throws JSONException {
		List<MingHua> _list = new ArrayList<MingHua>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				// "count" must be present. A count of 0 returns the empty list before "result" is
				// looked at, and a missing array after a nonzero count also returns empty.
				int count = jsonObject.getInt("count");
				if (count == 0)
					return _list;
				JSONArray array = jsonObject.optJSONArray("result");
				if (array == null) {
					return _list;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					MingHua _dingdan = new MingHua();

					// The id is the only required key, and every optString below yields "" when
					// its key is missing.
					_dingdan.id = zt.getLong("id");
					_dingdan.title = zt.optString("title");
					_dingdan.url = zt.optString("url");
					_dingdan.desc = zt.optString("desc");
					_dingdan.typeName = zt.optString("typename");
					_dingdan.typeId = zt.optString("typeid");
					_dingdan.author = zt.optString("author");
					_dingdan.years = zt.optString("years");
					_dingdan.country = zt.optString("country");
					_dingdan.country_now = zt.optString("country_now");
					_dingdan.price = zt.optString("price");
					_dingdan.mean = zt.optString("mean");
					_list.add(_dingdan);
				}
			} else {
				_list = null;
			}
		}
		return _list;
	}

	public static List<MingHua_Category> GetDialogSizeFromJson(JSONObject jsonObject)
			throws JSONException {
		List<MingHua_Category> _list = new ArrayList<MingHua_Category>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				// There is no count check here, so an absent "result" simply leaves the list
				// empty.
				JSONArray array = jsonObject.optJSONArray("result");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					MingHua_Category _pho = new MingHua_Category();
					
					_pho.id = zt.getInt("id");
					_pho.title = zt.optString("title");

					_pho.imgurl = zt.optString("picurl");
					_pho.size = zt.optString("size");
					_pho.color = zt.optString("color");
					_pho.material = zt.optString("material");
					// optDouble with fallback 0 turns a missing or non-numeric price into 0.0.
					_pho.price=zt.optDouble("price",0);
					// The stock count is read from the "kucun_count" key and defaults to 0 when
					// absent.
					_pho.kuncun_count=zt.optInt("kucun_count");
					_list.add(_pho);
				}
			} else {
				_list = null;
			}
		}
		return _list;
	}
	
	
}
