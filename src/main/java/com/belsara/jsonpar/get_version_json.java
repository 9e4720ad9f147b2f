/*
 * Builds a Versions record from an update-check reply, filling its fields only when "code" is 1.
 */
package com.belsara.jsonpar;

import com.belsara.element.Versions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析更新版本的json数据
 */
public class get_version_json {
    public static Versions GetFromJson(JSONObject json) throws JSONException {
        // A null json or a code other than 1 returns this Versions with its fields untouched, not
        // null.
        Versions v = new Versions();

        if (json != null) {
            int code = json.getInt("code");
            if (code == 1) {
                if (json == null) {
                    return null;
                }
                // Every field up to kuaidi_weburl is required and throws JSONException if absent.
                v.versonCode = json.getInt("versioncode");
                v.versionName = json.getString("versionname");
                v.isUpdate = json.getInt("isupdate");
                v.isForce = json.getInt("isforce");
                v.updateUrl = json.getString("updateurl");
                v.updateContent = json.getString("updatecontent");
                v.backImgUrl = json.getString("backimg");
                v.backImgUpdate = json.getInt("backupdate");
                v.kuaiDi_webUrl = json.getString("kuaidi_weburl");
                // The two share fields are optional; optString gives an empty string when they are
                // missing.
                v.share_Url = json.optString("share_url");
                v.share_ImgUrl = json.optString("share_imgurl");
            }
        }
        return v;
    }
}
