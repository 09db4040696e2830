/*
 * Reads the stored login role, which ThemeActivity and PickPhotoView use to choose the blue or
 * green theme by default.
 */
package com.dy.photopicker.util;

import android.content.Context;

public class PhotosUtil {

    /**
     * 登录身份保存在 "dy_user" 的 "isLoginByTeacher"
     */
    public static boolean isLoginByTeacher(Context context) {
        return context.getSharedPreferences("dy_user", Context.MODE_PRIVATE).getBoolean("isLoginByTeacher", false);
    }
}
