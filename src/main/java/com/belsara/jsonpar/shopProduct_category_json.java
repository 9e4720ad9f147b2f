/*
 * Converts a product category reply into Shop_Product_Category entries, one per "result" element,
 * taking the id, title, picture URL, optional type, size and material, the price and the stock
 * count.
 */
package com.belsara.jsonpar;

import com.belsara.element.Shop_Product_Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析商品列表json数据
 */
public class shopProduct_category_json {
    public static List<Shop_Product_Category> GetFromJson(JSONObject json)
            throws JSONException {
        List<Shop_Product_Category> mList = new ArrayList<Shop_Product_Category>();
        // Null json gives an empty list, and a code other than 1 gives null.
        if (json != null) {
            int code = json.getInt("code");
            if (code == 1) {
                JSONArray jtArray = json.optJSONArray("result");
                for (int i = 0; i < jtArray.length(); i++) {
                    JSONObject jo = jtArray.getJSONObject(i);
                    Shop_Product_Category spo = new Shop_Product_Category();
                    spo.id = jo.getInt("id");
                    spo.title = jo.getString("title");
                    spo.imgurl = jo.getString("picurl");
                    spo.type = jo.optString("type");
                    spo.size = jo.optString("size");
                    spo.material = jo.optString("material");
                    // A missing or non-numeric price becomes 0 instead of throwing.
                    spo.price = jo.optDouble("price", 0);
                    // The JSON key "kucun_count" fills the field spelled kuncun_count, and it is
                    // required.
                    spo.kuncun_count = jo.getInt("kucun_count");
                    mList.add(spo);
                }
            } else {
                mList = null;
            }
        }
        return mList;
    }
}
