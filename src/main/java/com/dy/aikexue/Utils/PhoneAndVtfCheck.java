/*
 * Validates a phone number and a verification code, stopping at the first problem and showing a
 * short Toast for it. checkPhoneAndCode reuses checkPhone, so a phone error is reported before any
 * code error.
 */
package com.dy.aikexue.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 检查手机号和验证码输入。Each check tells the user the reason with a Toast when it fails; the
 * callers show nothing themselves.
 */
public class PhoneAndVtfCheck {

    /**
     * 判断手机号是否是空或有错误: a phone number is 11 digits starting with 1.
     */
    public static boolean checkPhone(Context ctx, String phone) {
        if (phone == null || phone.isEmpty()) {
            Toast.makeText(ctx, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // matches needs the whole string to fit. "13800000000" passes, while "+8613800000000" or a
        // 10-digit number fails.
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(ctx, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 判断手机号和验证码是否是空或有错误: the phone as in checkPhone, the code digits only.
     */
    public static boolean checkPhoneAndCode(Context ctx, String phone, String code) {
        if (!checkPhone(ctx, phone)) {
            return false;
        }
        if (code == null || code.isEmpty()) {
            Toast.makeText(ctx, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Digits of any length pass, e.g. "0" or "123456". Spaces or letters fail.
        if (!code.matches("\\d+")) {
            Toast.makeText(ctx, "验证码格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
