/*
 * Receives payment results from the WXAPI SDK. It shows the outcome in a toast and records it in
 * the static field PayFragment.wxPayStaus. The SDK intent is handled in onCreate and again in
 * onNewIntent, and each response closes the activity.
 */
package com.dy.aikexue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dy.aikexue.R;
import com.dy.aikexue.fragment.PayFragment;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果的回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    public static String WXAPPID = "YOUR_WX_APP_ID";

    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate:------------");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        api = WXAPIFactory.createWXAPI(this, WXAPPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.d(TAG, "onResp: " + baseResp.errCode + ", " + baseResp.errStr);

        // 5: 微信支付的回调类型
        if (baseResp.getType() == 5) {

            // errCode 0 maps to SUCCESS. -2 and every other code map to FAIL and differ only in
            // the toast text.
            if (baseResp.errCode == 0) {
                showToast("支付成功");
                PayFragment.wxPayStaus = PayFragment.WxPayStaus.SUCCESS;
            } else if (baseResp.errCode == -2) {
                showToast("取消支付");
                PayFragment.wxPayStaus = PayFragment.WxPayStaus.FAIL;
            } else {
                showToast("支付异常，您可能需要检查微信状态或更换支付方式");
                PayFragment.wxPayStaus = PayFragment.WxPayStaus.FAIL;
            }
        }
        // Called for responses of every type, so the activity closes after each callback.
        finish();
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }


}
