/*
 * Converts a photo-book template list reply into Template_Photobook entries, one per "result"
 * element, copying the id, title, cover picture and the page and photo counts.
 */
package com.belsara.jsonpar;

import com.belsara.element.Template_Photobook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析相册模板列表数据
 */
public class get_template_photobook_json {
    public static List<Template_Photobook> GetFromJson(JSONObject json)
            throws JSONException {
        List<Template_Photobook> mList = new ArrayList<Template_Photobook>();
        // Null json returns an empty list, while a code such as 0 returns null rather than an
        // empty list.
        if (json != null) {
            int code = json.getInt("code");
            if (code == 1) {
                JSONArray jArray = json.getJSONArray("result");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jo = jArray.getJSONObject(i);
                    Template_Photobook tpb = new Template_Photobook();
                    tpb.id = jo.getInt("id");
                    tpb.title = jo.getString("title");
                    // The JSON key "coverpic" lands in picurl, unlike the detail parser, which
                    // reads "picurl".
                    tpb.picurl = jo.getString("coverpic");
                    tpb.pagecount = jo.getInt("pagecount");
                    tpb.photocount = jo.getInt("photocount");
                    // Every count uses getInt, so a missing or non-numeric count aborts the parse
                    // with JSONException.
                    tpb.cover_photocount = jo.getInt("cover_photocount");
                    tpb.bottom_photocount = jo.getInt("bottom_photocount");
                    tpb.content_photocount = jo.getInt("content_photocount");
                    mList.add(tpb);
                }
            } else {
                mList = null;
            }
        }
        return mList;
    }
}
