// Stand-in for the Alipay SDK: account authorisation. There is no Alipay here and nothing is
// authorised: authV2 answers {resultStatus: RESULT_STATUS, result: RESULT, memo}; RESULT_STATUS is
// "6001" (the user cancelled). Main code never changes it; only test code (src/test) may set the
// public static fields RESULT_STATUS ("9000") and RESULT (e.g.
// "success=true&result_code=200&auth_code=...&user_id=...") to exercise the authorised path.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public static volatile String RESULT_STATUS = "6001";
    public static volatile String RESULT = "";

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        String status = RESULT_STATUS;
        answer.put("resultStatus", status);
        answer.put("result", RESULT);
        answer.put("memo", "9000".equals(status) ? "" : "用户取消");
        return answer;
    }
}
