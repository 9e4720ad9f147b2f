/*
 * Turns a reply's "result" array into Address objects, one per element, copying each field by key.
 */
package com.belsara.jsonpar;

import com.belsara.element.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_address_json {
	public static List<Address> GetFromJson(JSONObject jsonObject) throws JSONException {
		// There are three outcomes: a null reply gives this empty list, code 1 gives the filled
		// list (empty if "result" is absent), and any other code gives null.
		List<Address> _homes = new ArrayList<Address>();
		 if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("result");
				for (int i = 0; array != null && i < array.length(); i++) {
					// Every key here is read with a get call, so one element missing a field
					// throws JSONException and the whole call fails instead of skipping that
					// element.
					JSONObject zt = array.getJSONObject(i);
					Address home = new Address();
					home.id = zt.getLong("id");
					home.province = zt.getString("province");
					home.city = zt.getString("city");
					home.town = zt.getString("town");
					home.detail = zt.getString("detail");
					home.recevier = zt.getString("recevier");
					home.phone = zt.getString("phone");
					home.postcode = zt.getString("postcode");
					_homes.add(home);
				}
			}else {
				_homes = null;
			}
		}
		return _homes;
	}
}
