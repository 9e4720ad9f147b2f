/*
 * Maps a reply's "result" array to MingHuaType entries holding an int id, a title and a
 * description. Null input gives an empty list, a code other than 1 gives null, and a missing array
 * gives an empty list.
 */
package com.belsara.jsonpar;

import com.belsara.element.MingHuaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_minghuatypes_json {
	public static List<MingHuaType> GetFromJson(JSONObject jsonObject)
			throws JSONException {
		List<MingHuaType> _list = new ArrayList<MingHuaType>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("result");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					MingHuaType _dingdan = new MingHuaType();
					
					// Only the id is mandatory; title and desc become "" when absent.
					_dingdan.id = zt.getInt("id");
					_dingdan.title = zt.optString("title");
					_dingdan.desc = zt.optString("desc");
					_list.add(_dingdan);
				}
			} else {
				_list = null;
			}
		}
		return _list;
	}
}
