/*
 * Copies plain text to the system clipboard and reads the first clip item back as text.
 */
package com.dy.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
	/**
     * 复制到剪贴板
     *
     * @param context
     * @param content
     */
    public static void copy(Context context, String content) {
        ClipboardManager cm = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
        // The clip is given no label.
        cm.setPrimaryClip(ClipData.newPlainText(null,content));
    }

    /**
     * 如果粘贴板有内容可以粘贴，反会string，用于界面Edittext的显示
     * 可以直接粘贴
     * @param context
     * @return
     *
     */
    public static String paste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = cm.getPrimaryClip();
        if (cd != null && cd.getItemCount() > 0) {
            // coerceToText turns non-text items such as URIs into text; null is returned for an
            // empty clipboard or when no text results.
            CharSequence text = cd.getItemAt(0).coerceToText(context);
            if (text != null) {
                return text.toString();
            }
        }
        return null;
    }
}
