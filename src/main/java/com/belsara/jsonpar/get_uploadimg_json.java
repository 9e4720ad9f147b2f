/*
 * Reads the upload reply's integer "code" and returns it as text, or "0" when json is null.
 */
package com.belsara.jsonpar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取上传照片的状态码
 */
public class get_uploadimg_json {
    public static String GetFromJson(JSONObject json) throws JSONException {
        String code = "0";
        if (json != null) {
            code = json.getInt("code") + "";
        }
        return code;
    }
}
