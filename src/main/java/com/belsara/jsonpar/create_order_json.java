/*
 * Reads the new order id from a server reply, giving 0 when the reply is null or its code isn't 1.
 */
package com.belsara.jsonpar;

import org.json.JSONException;
import org.json.JSONObject;

public class create_order_json {
	/**
	 * 解析返回订单id的json，失败时返回0
	 */
	public static Long GetFromJson(JSONObject jsonObject) throws JSONException {
		 if (jsonObject != null) {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				return jsonObject.getLong("orderid");
			}
		}
		return 0l;
	}
}
