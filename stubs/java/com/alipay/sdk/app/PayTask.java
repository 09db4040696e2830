/*
 * Stand-in for the Alipay SDK (a billing service, not rebuilt here): the one class the app calls.
 * It takes no money and answers "unpaid" (resultStatus 6001, the user left the payment) unless a
 * test's own call has said how the next payment ends.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    /** Set only by a test: the resultStatus the next pay() answers with, then forgotten. */
    private static String nextStatus;

    /**
     * The activity, and showLoading of pay(), are ignored here, while the Alipay SDK uses them to
     * show its payment pages and a loading dialog.
     */
    public PayTask(Activity activity) {
    }

    /** Only for tests: the next payment ends with this resultStatus ("9000" paid, "8000" pending, ...). */
    public static synchronized void answerNextPayWith(String resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * Pays the order string, blocking like the SDK (call it off the main thread). Answers in the
     * SDK's result format: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus;
            nextStatus = null;
        }
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单信息为空};result={}";
        }
        if (status == null) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }
}
