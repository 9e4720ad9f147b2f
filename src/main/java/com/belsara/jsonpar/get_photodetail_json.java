package com.belsara.jsonpar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析已上传照片的json
 */
public class get_photodetail_json {
	/**
	 * The URLs in upload order. Null input gives an empty list, and a code other than 1 gives
	 * null. Each result entry is an object with url, or the URL itself as a string.
	 */
	public static ArrayList<String> GetFromJson(JSONObject jsonObject) throws JSONException {
		ArrayList<String> _list = new ArrayList<String>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("result");
				if (array == null) {
					return _list;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.optJSONObject(i);
					if (zt != null) {
						_list.add(zt.getString("url"));
					} else {
						_list.add(array.getString(i));
					}
				}
			} else {
				_list = null;
			}
		}
		return _list;
	}
}
