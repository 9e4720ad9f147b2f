/*
 * Converts a photo-book template detail reply into a list of title and picture URL entries, one
 * per element of its "result" array.
 */
package com.belsara.jsonpar;

import com.belsara.element.Template_Photobook_Detail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析相册模板的数据
 */
public class get_templateDetail_photobook_json {
    public static ArrayList<Template_Photobook_Detail> GetFromJson(JSONObject json)
            throws JSONException {
        ArrayList<Template_Photobook_Detail> mList = new ArrayList<Template_Photobook_Detail>();
        // A null json gives an empty list, while a code other than 1 gives null, so callers must
        // tell the two apart.
        if (json != null) {
            int code = json.getInt("code");
            if (code == 1) {
                JSONArray jArray = json.getJSONArray("result");
                // Each element must carry both keys; one missing key throws JSONException and
                // discards the whole list.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jo = jArray.getJSONObject(i);
                    Template_Photobook_Detail tpbd =
                            new Template_Photobook_Detail();
                    tpbd.title = jo.getString("title");
                    tpbd.picurl = jo.getString("picurl");
                    mList.add(tpbd);
                }
            } else {
                mList = null;
            }
        }
        return mList;
    }
}
