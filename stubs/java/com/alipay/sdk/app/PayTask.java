// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Payment is not available
// in this build: payV2 never pays and always answers as a payment the user did not complete
// (resultStatus 6001), so no order is ever marked paid through it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.w(TAG, "Alipay is not available in this build; nothing was paid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付宝支付在此版本中不可用，未付款");
        return result;
    }
}
