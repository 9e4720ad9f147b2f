/*
 * Builds Order_Child items from the finished-but-uncommented order reply, copying each element of
 * "result" field by field. Null input, a code other than 1 and a count of 0 all give an empty
 * list.
 */
package com.belsara.jsonpar;

import com.belsara.element.Order_Child;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回订单已完成中 未评论列表
 */
public class get_childorder_nocomment_json {
	public static List<Order_Child> GetFromJson(JSONObject jsonObject)
			throws JSONException {
		List<Order_Child> _list = new ArrayList<Order_Child>();
		if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				// The "count" key is required whenever code is 1, and a count of 0 returns early
				// without reading "result".
				int count = jsonObject.getInt("count");
				if (count == 0)
					return _list;
				// getJSONArray throws when "result" is missing and count is nonzero, unlike the
				// optJSONArray reads in other parsers.
				JSONArray array = jsonObject.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject zt = array.getJSONObject(i);
					Order_Child _dingdan = new Order_Child();

					_dingdan.id = zt.getLong("id");
					_dingdan.size = zt.getString("size");
					_dingdan.material = zt.getString("material");
					_dingdan.paper = zt.getString("paper");
					_dingdan.singleprice = zt.getDouble("singleprice");
					_dingdan.totalprice = zt.getDouble("totalprice");
					_dingdan.cover = zt.getString("coverpic");
					_dingdan.ordertype = zt.getInt("ordertype");
					_dingdan.photoCount = zt.getInt("photocount");
					_dingdan.copyCount = zt.getInt("copycount");
					_dingdan.orderTypeName=zt.getString("orderTypeName");
					_list.add(_dingdan);
				}
			}
		}
		return _list;
	}
}
