/*
 * Flattens a mall reply whose "result" array holds product groups into one Shop_Product list,
 * tagging each product from a group's "product" array with that group's id and title as typeId and
 * typeName.
 */
package com.belsara.jsonpar;

import com.belsara.element.Shop_Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class shopProducts_json {
    /**
     * 解析商城商品的json数据
     */
    public static List<Shop_Product> GetFromJson(JSONObject json)
            throws JSONException {
        List<Shop_Product> mList = new ArrayList<Shop_Product>();
        // Null json returns an empty list, and a code other than 1 returns null.
        if (json != null) {
            int code = json.getInt("code");
            if (code == 1) {
                JSONArray jtArray = json.optJSONArray("result");
                for (int i = 0; i < jtArray.length(); i++) {
                    JSONObject jt = jtArray.getJSONObject(i);
                    JSONArray jArray = jt.optJSONArray("product");
                    // A group with no "product" array, or a non-array value, adds nothing, because
                    // optJSONArray returns null and the loop stops at once.
                    for (int j = 0; jArray != null && j < jArray.length(); j++) {
                        Shop_Product sp = new Shop_Product();
                        sp.typeId = jt.getInt("id");
                        sp.typeName = jt.getString("title");
                        JSONObject jo = jArray.getJSONObject(j);
                        sp.id = jo.getInt("id");
                        sp.title = jo.getString("title");
                        sp.price = jo.getDouble("price");
                        sp.imgurl = jo.getString("imgurl");
                        // Banners default to empty strings and welcome_count to 0 when absent,
                        // while id, title, price, imgurl and url are required.
                        sp.banner1 = jo.optString("banner1");
                        sp.banner2 = jo.optString("banner2");
                        sp.banner3 = jo.optString("banner3");
                        sp.welcome_count = jo.optInt("welcome_count");
                        sp.url = jo.getString("url");
                        mList.add(sp);
                    }
                }
            } else {
                mList = null;
            }
        }
        return mList;
    }
}
