/*
 * Extends the platform ActionMode callback with a per-item check-state notification, for API 11
 * and later.
 */
package com.dy.sdk.view.horizontallistview.util.v11;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface MultiChoiceModeListener extends ActionMode.Callback {
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
