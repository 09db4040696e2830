/*
 * Splits the payment SDK's raw result string into its status and result fields. Both stay "" when
 * the input is empty or a key is missing.
 */
package com.dy.aikexue.beans;

import android.text.TextUtils;

/**
 * The answer of Alipay's PayTask.pay, a string of the form
 * resultStatus={9000};memo={...};result={...}. resultStatus 9000 means paid, 8000 that the payment
 * is being confirmed; any other status means unpaid.
 */
public class AlipayResult {
    private String resultStatus = "";
    private String result = "";

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    // 取出 key={value} 中的 value，value 以 "};" 或字符串末尾的 "}" 结束
    private static String getValue(String raw, String key) {
        String head = key + "={";
        // A key counts only at the very start or right after ";", so "result" does not match
        // inside "resultStatus".
        int start = raw.startsWith(head) ? 0 : raw.indexOf(";" + head);
        if (start < 0) {
            return "";
        }
        // Moves start past "key={" to the first character of the value.
        start = raw.indexOf(head, start) + head.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            // The last field has no "};" after it, so the final "}" of the whole string closes it.
            // Example: "a={1};result={ok}" gives "ok".
            end = raw.lastIndexOf("}");
        }
        // A string cut short, with no closing brace after the value, gives "".
        return end < start ? "" : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
