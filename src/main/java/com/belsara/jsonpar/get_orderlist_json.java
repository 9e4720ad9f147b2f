/*
 * Turns an order-list reply into Order_Parent items, each holding Order_Child entries taken from a
 * nested "childorder" array. Code 1 with a positive count yields the list, and a null reply yields
 * an empty list. Anything else, including a count of 0, yields null.
 */
package com.belsara.jsonpar;

import com.belsara.element.Order_Child;
import com.belsara.element.Order_Parent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_orderlist_json {
	/**
	 * 返回订单列表json
	 */
	public static List<Order_Parent> GetFromJson(JSONObject jsonObject)
			throws JSONException {
		List<Order_Parent> _list = new ArrayList<Order_Parent>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			// count is read before code is checked, so a reply without "count" throws even when
			// code isn't 1.
			int count = jsonObject.getInt("count");
			if (code == 1 && count > 0) {
				JSONArray array = jsonObject.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					Order_Parent _dingdan = new Order_Parent();

					_dingdan.id = zt.getString("id");
					_dingdan.totalprice = zt.getDouble("totalprice");

					_dingdan.deliveryPrice = zt.getDouble("postprice");// 邮费
					_dingdan.mstatus = zt.getInt("status");
					
					
					_dingdan.waycode = zt.getString("waycode");
					_dingdan.postcompany = zt.getString("postcompany");
					
					// Every order must carry a "childorder" array, or getJSONArray throws. Its
					// items are appended to the new order's childOrders.
					JSONArray array2 = zt.getJSONArray("childorder");
					for (int k = 0; k < array2.length(); k++) {
						JSONObject jsonObject2 = array2.getJSONObject(k);
						Order_Child _child_order = new Order_Child();
						_child_order.id = jsonObject2.getLong("id");
						_child_order.size = jsonObject2.getString("size");
						_child_order.material = jsonObject2
								.getString("material");
						_child_order.paper = jsonObject2.getString("paper");
						_child_order.singleprice = jsonObject2
								.getDouble("singleprice");
						_child_order.totalprice = jsonObject2
								.getDouble("totalprice");
						_child_order.cover = jsonObject2.getString("coverpic");
						_child_order.ordertype = jsonObject2.getInt("ordertype");
						_child_order.orderTypeName = jsonObject2
								.optString("orderTypeName");
						_child_order.photoCount = jsonObject2
								.getInt("photocount");
						// copycount is required here and taken as-is, unlike the detail parser,
						// which maps 0 to 1.
						_child_order.copyCount = jsonObject2
								.getInt("copycount");
						_dingdan.childOrders.add(_child_order);
					}
					_list.add(_dingdan);
				}
			} else {
				_list = null;
			}

		}
		return _list;

	}
}
