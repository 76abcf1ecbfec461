// Stand-in for the Alipay SDK: there is no payment service here, so every payment answers unpaid
// (resultStatus 4000, not the 9000 of a paid order).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用");
        return result;
    }
}
