/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here). There is no WeChat app on
 * this machine: isWXAppInstalled() is false and nothing is sent. Only a test's own call can say
 * that WeChat is there; WeChat then answers a pay request the way it does, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the result, which is "cancelled" (errCode -2) unless that
 * test also said the payment goes through.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String KEY_TYPE = "_wxapi_command_type";
    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

    /** Set only by tests. */
    private static boolean installed;
    private static boolean paid;

    private WXAPIFactory() {
    }

    /** Only for tests: WeChat is (not) installed, and pay requests are paid or cancelled. */
    public static synchronized void setUpForTest(boolean wxInstalled, boolean payGoesThrough) {
        installed = wxInstalled;
        paid = payGoesThrough;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (WXAPIFactory.class) {
                return installed;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // This stub never calls checkArgs, so any non-null request goes through; the OpenSDK
            // refuses a request whose fields fail that check.
            boolean through;
            synchronized (WXAPIFactory.class) {
                if (!installed || req == null) {
                    return false;
                }
                through = paid;
            }
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(KEY_TYPE, req.getType());
            answer.putExtra(KEY_ERR_CODE, through ? 0 : -2);
            answer.putExtra(KEY_ERR_STR, through ? "" : "用户取消");
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Any intent holding the command type becomes a PayResp, whatever that type is; the
            // OpenSDK also checks that the message came from WeChat and builds the answer for its
            // type.
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(KEY_TYPE) || handler == null) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = extras.getInt(KEY_ERR_CODE, -1);
            resp.errStr = extras.getString(KEY_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
