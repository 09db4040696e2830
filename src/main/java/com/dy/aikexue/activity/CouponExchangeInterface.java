/*
 * Declares package-private callbacks for a permission request being granted, denied, or its raw
 * result, each keyed by request code.
 */
package com.dy.aikexue.activity;

import android.support.annotation.NonNull;

import java.util.List;

interface CouponExchangeInterface {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
