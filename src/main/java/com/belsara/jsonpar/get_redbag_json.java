package com.belsara.jsonpar;

import com.belsara.element.RedBag_User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析用户红包（优惠券）的json
 */
public class get_redbag_json {
	/**
	 * Never returns null, because the list goes straight to the adapter. Null input, a code
	 * other than 1 or a missing result array all give an empty list.
	 */
	public static List<RedBag_User> GetFromJson_My(JSONObject jsonObject) throws JSONException {
		List<RedBag_User> _list = new ArrayList<RedBag_User>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("result");
				if (array == null) {
					return _list;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					RedBag_User redBag = new RedBag_User();
					// id, title, money and limit are required. picurl and url become empty
					// strings and ordertype 0 when absent.
					redBag.id = zt.getString("id");
					redBag.title = zt.getString("title");
					redBag.money = zt.getDouble("money");
					redBag.limit = zt.getDouble("limit");
					redBag.picurl = zt.optString("picurl");
					redBag.url = zt.optString("url");
					redBag.ordertype = zt.optInt("ordertype");
					_list.add(redBag);
				}
			}
		}
		return _list;
	}
}
