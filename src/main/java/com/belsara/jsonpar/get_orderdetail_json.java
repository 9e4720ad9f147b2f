/*
 * Builds one Order_Parent from an order-detail object, copying order, recipient and shipping
 * fields, then adds an Order_Child for each element of "childorder". Unlike the list parsers, it
 * reads no "code" key and expects the order fields at the top level. A null input returns a blank
 * Order_Parent rather than null.
 */
package com.belsara.jsonpar;

import com.belsara.element.Order_Child;
import com.belsara.element.Order_Parent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回订单详情
 */
public class get_orderdetail_json {
	public static Order_Parent GetFromJson(JSONObject jsonObject)
			throws JSONException {
		// The object is created before the null check, so callers get an object even for null
		// input. Its fields then stay at Order_Parent's defaults.
		Order_Parent _dingdan = new Order_Parent();

		if (jsonObject != null) {
			_dingdan.id = jsonObject.getString("id");
			_dingdan.totalprice = jsonObject.getDouble("totalprice");
			_dingdan.deliveryPrice = jsonObject.getDouble("postprice");
			// userid arrives as a string, and Long.parseLong throws NumberFormatException if it
			// isn't numeric.
			_dingdan.userId = Long.parseLong(jsonObject.getString("userid"));
			_dingdan.orderno = jsonObject.getString("orderno");
			_dingdan.recevier_name = jsonObject.getString("recevier_name");
			_dingdan.recevier_phone = jsonObject.getString("recevier_phone");
			_dingdan.recevier_address = jsonObject.getString("recevier_address");
			_dingdan.recevier_postcode = jsonObject
					.getString("recevier_postcode");
			_dingdan.note = jsonObject.getString("note");
			_dingdan.mstatus = jsonObject.getInt("status");
			_dingdan.waycode = jsonObject.getString("waycode");
			_dingdan.postcompany = jsonObject.getString("postcompany");
			_dingdan.created = jsonObject.getString("createdate");
			_dingdan.updated = jsonObject.getString("updatedate");
			// A new list replaces any earlier childOrders value before the children are added.
			_dingdan.childOrders = new ArrayList<Order_Child>();
			JSONArray array = jsonObject.getJSONArray("childorder");
			for (int k = 0; k < array.length(); k++) {
				JSONObject jsonObject2 = array.getJSONObject(k);
				Order_Child _child_order = new Order_Child();
				_child_order.id = jsonObject2.getLong("id");
				// The parent id and userid come from the outer object, not from the child element,
				// so every child shares them.
				_child_order.parId = jsonObject.getString("id");
				_child_order.size = jsonObject2.getString("size");
				_child_order.material = jsonObject2.getString("material");
				_child_order.paper = jsonObject2.getString("paper");
				_child_order.singleprice = jsonObject2.getDouble("singleprice");
				_child_order.totalprice = jsonObject2.getDouble("totalprice");
				_child_order.photoCount = jsonObject2.getInt("photocount");
				// optInt gives 0 for a missing, zero or non-numeric copycount, and that 0 becomes
				// 1. For example, an absent copycount gives 1, while 3 is re-read by getInt and
				// gives 3.
				_child_order.copyCount = jsonObject2.optInt("copycount") == 0 ? 1
						: jsonObject2.getInt("copycount");
				_child_order.cover = jsonObject2.getString("coverpic");
				_child_order.ordertype = jsonObject2.getInt("ordertype");
				_child_order.userId = Long.parseLong(jsonObject
						.getString("userid"));
				_dingdan.childOrders.add(_child_order);

			}
		}
		return _dingdan;
	}
}
