// Stand-in for the Alipay SDK: payment. There is no Alipay here and nothing is ever paid:
// payV2 answers {resultStatus: RESULT_STATUS, result, memo}; RESULT_STATUS is "6001" (the user
// cancelled). Main code never changes it; only test code (src/test) may set the public static
// fields RESULT_STATUS (e.g. "9000") and RESULT to exercise the paid path.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus of every payV2 answer: "6001" (cancelled) unless a test sets it. */
    public static volatile String RESULT_STATUS = "6001";
    /** result of every payV2 answer ("" unless a test sets it). */
    public static volatile String RESULT = "";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking in the real SDK; here it answers at once. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        String status = RESULT_STATUS;
        answer.put("resultStatus", status);
        answer.put("result", RESULT);
        answer.put("memo", "9000".equals(status) ? "" : "用户取消");
        return answer;
    }
}
