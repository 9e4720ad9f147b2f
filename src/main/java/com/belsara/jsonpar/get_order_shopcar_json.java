/*
 * Builds the shopping-cart list of Order_Child items from the reply's "result" array, including
 * how many photos each item has uploaded. Null input, a code other than 1 and a zero count all
 * yield an empty list.
 */
package com.belsara.jsonpar;

import com.belsara.element.Order_Child;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回购物车列表集合
 */
public class get_order_shopcar_json {
	public static List<Order_Child> GetFromJson(JSONObject jsonObject)
			throws JSONException {
		List<Order_Child> _list = new ArrayList<Order_Child>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				// count is read before the array. A count of 0 short-circuits, so "result" may
				// then be absent, but a nonzero count needs "result" or getJSONArray throws.
				int count = jsonObject.getInt("count");
				if (count == 0)
					return _list;
				JSONArray array = jsonObject.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					Order_Child _dingdan = new Order_Child();
					
					_dingdan.id=zt.getLong("id");
					_dingdan.size=zt.getString("size");
					_dingdan.material=zt.getString("material");
					_dingdan.paper=zt.getString("paper");
					_dingdan.singleprice=zt.getDouble("singleprice");
					_dingdan.totalprice=zt.getDouble("totalprice");
					_dingdan.cover=zt.getString("coverpic");
					_dingdan.ordertype=zt.getInt("ordertype");
					_dingdan.orderTypeName=zt.optString("orderTypeName");
					_dingdan.photoCount=zt.getInt("photocount");
					_dingdan.copyCount=zt.getInt("copycount");
					// hasuploadcount is a required int stored as-is next to photoCount, for
					// example 4 beside 10. The other parsers leave it unset.
					_dingdan.hasuploadcount=zt.getInt("hasuploadcount");
					_list.add(_dingdan);
				}
			}
		}
		return _list;
	}
}
