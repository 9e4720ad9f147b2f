/*
 * Turns a customer-service JSON reply string into a ServiceKeFu, filling its four fields only when
 * "code" is 1.
 */
package com.belsara.jsonpar;

import com.belsara.element.ServiceKeFu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析客服的json数据
 */
public class get_service_json {
    public static ServiceKeFu GetFromJson(String jsonParse) throws JSONException {
        JSONObject json = new JSONObject(jsonParse);
        ServiceKeFu serviceKeFu = null;
        // Any other code yields null; unparsable text or a missing key throws JSONException
        // instead.
        int code = json.getInt("code");
        if (code == 1) {
            serviceKeFu = new ServiceKeFu();
            serviceKeFu.qq = json.getString("qq");
            serviceKeFu.wx = json.getString("wx");
            serviceKeFu.service_url = json.getString("service_url");
            serviceKeFu.notice = json.getString("notice");
        }

        return serviceKeFu;
    }
}
