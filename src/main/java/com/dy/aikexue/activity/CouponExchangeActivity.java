/*
 * Redeems a coupon code for the logged-in user, taking the code either from the text box or from a
 * QR scan returned by CaptureActivity. Both paths store the code in mInputText and call
 * addCoupons, which sends a GET carrying the user id, token and URL-encoded code, then reads the
 * JSON reply. A reply code of 0 leads to addCouponSuccess, which puts the coupon at the top of the
 * CouponModel list and closes the screen. Any other code, a missing code or a parse error leads to
 * addCouponFail, which only shows a message and keeps the screen open for another try. When the
 * static FROM_PAY_ACTIVITY flag is set, either outcome sets a result code for the caller and
 * clears the flag.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;
import com.zxing.activity.CaptureActivity;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class CouponExchangeActivity extends Activity implements View.OnClickListener {
    private String TAG = "CouponExchangeActivity";
    public static final int REQUEST_CODE_EXCHANGE_RESULT = 200;  //兑换结果需要返回的requestCode
    public static final int RESPONSE_CODE_EXCHANGE_SUCCESS = 201; //兑换成功resultCode
    public static final int RESPONSE_CODE_EXCHANGE_FAIL = 202;    //兑换失败resultCode
    LinearLayout Rela_return_couponList;    //返回按钮
    ImageButton imBt_couponExchangeReturn;
    Button bt_scanQRCode, bt_exchCoupon;    //扫码 和 兑换优惠券按钮
    EditText ed_couponNum;  //输入优惠券号码框
    /**
     * Static, so it outlives any one instance; both outcome handlers clear it right after setting
     * a result, so it affects a single exchange only.
     */
    public static boolean FROM_PAY_ACTIVITY = false;  //是否从支付页面跳转过来的
    private String url;
    /**
     * Read back by addCouponFail when the server answers 10, to look this code up in CouponModel.
     */
    private String mInputText = ""; //兑换按钮输入的文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_coupon_exchange);
        initView();
    }

    private void initView() {
        bt_scanQRCode = (Button) findViewById(R.id.bt_scanQRCode);
        bt_exchCoupon = (Button) findViewById(R.id.bt_exchCoupon);
        ed_couponNum = (EditText) findViewById(R.id.ed_couponNum);
        Rela_return_couponList = (LinearLayout) findViewById(R.id.Rela_return_couponList);
        StrokeTextView strokeCouponEx = (StrokeTextView) findViewById(R.id.exch_coupon);
        strokeCouponEx.setStrokeColorAndWith(Color.parseColor("#247561"), 5);

        BaseApp.setFont(ed_couponNum);
        bt_scanQRCode.setOnClickListener(this);
        bt_exchCoupon.setOnClickListener(this);
        Rela_return_couponList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rela_return_couponList:
                finish();
                break;
            case R.id.bt_scanQRCode: {
                Intent intent = new Intent(this, CaptureActivity.class);
                // Uses request code 0, but onActivityResult does not check the request code, so
                // any RESULT_OK result with a "result" extra is treated as a scanned code.
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.bt_exchCoupon: {
                String couponNumber = ed_couponNum.getText().toString();
                // An empty box does nothing; the text is not trimmed, so a box holding only spaces
                // is still sent as a code.
                if (!TextUtils.isEmpty(couponNumber)) {
                    mInputText = couponNumber;
                    addCoupons(couponNumber);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The scanner hands back its decoded text under the "result" key; an empty value is
            // ignored below.
            String scanResult = bundle.getString("result");
            if (!TextUtils.isEmpty(scanResult)) {
                mInputText = scanResult;
                addCoupons(scanResult);
            }
        }
    }

    /**
     * 将优惠券添加到个人优惠券列表
     *
     * @param couponId 优惠券的ID
     */
    private void addCoupons(String couponId) {
        UserData u = new UserData(this);
        String uid = u.getID();
        String token = u.getToken();

        // Without both id and token, no request is made and only a login hint is shown.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            Toast.makeText(this,"请先登录",Toast.LENGTH_LONG).show();
            return;
        }

        // Uri.encode escapes the coupon code, so a scanned value containing & or spaces cannot
        // split the query; uid and token are appended unencoded.
        url = BaseApp.getMetaData("akxUrl") + "/usr/api/addMyCoupon?uid=" + uid + "&token=" + token + "&cid=" + Uri.encode(couponId);
        Log.d(TAG, "addCoupons: cid " + couponId);
        H.doGet(url, new HCallback.HDataCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // isNull is true both when "code" is absent and when it is JSON null; both
                    // count as generic failure 1.
                    if (jsonObject.isNull("code")) {
                        addCouponFail(1);
                        return;
                    }
                    Object oneValue = jsonObject.get("code");
                    if (oneValue != null) {
                        // Going through toString lets a numeric 10 and a string "10" both parse to
                        // 10; a non-numeric value throws and the catch below reports failure 1.
                        int code = Integer.parseInt(oneValue.toString());
                        if (code == 0) {
                            // Expects the coupon under data.coupon; if either key is missing a
                            // JSONException is thrown and handled as failure 1.
                            JSONObject couponJson = jsonObject.getJSONObject("data").getJSONObject("coupon");
                            CouponDetail couponDetail = new Gson().fromJson(couponJson.toString(), CouponDetail.class);
                            Log.d(TAG, "AddCoupons onSuccess couponDetail: " + couponDetail._id + " " + couponDetail.status + " " + couponDetail.price);
                            addCouponSuccess(couponDetail);
                        } else {
                            addCouponFail(code);
                        }
                    }
                } catch (Exception ex) {
                    addCouponFail(1); //优惠券兑换失败
                }
            }

            @Override
            public void onError(CBase cBase, Throwable throwable) throws Exception {
                // A network error only shows a toast: no result is set and FROM_PAY_ACTIVITY stays
                // as it was.
                Toast.makeText(CouponExchangeActivity.this, "网络出错", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 添加优惠券成功
     */
    private void addCouponSuccess(CouponDetail couponDetail) {
        // An expired coupon still takes the success path: it is added to the list and the screen
        // closes, and only the message differs.
        if (couponDetail.isOverdue()) {
            showToast("您兑换的该优惠券已过期");
        }else {
            showToast("兑换优惠券成功");
        }
        if (FROM_PAY_ACTIVITY) {  //是从支付界面跳转过来
            FROM_PAY_ACTIVITY = false;
            setResult(CouponExchangeActivity.RESPONSE_CODE_EXCHANGE_SUCCESS); //兑换成功
        }
        // Done before finish so the list screen already holds the new coupon when it is shown
        // again.
        CouponModel.getInstance().addOneToTop(couponDetail); //将优惠券添加到最前面
        finish();
    }

    /**
     * 添加优惠券失败
     * @param failCode 错误返回码
     */
    private void addCouponFail(int failCode) {
        if (FROM_PAY_ACTIVITY) {  //从支付界面跳转过来，返回兑换失败
            FROM_PAY_ACTIVITY = false;
            setResult(CouponExchangeActivity.RESPONSE_CODE_EXCHANGE_FAIL); //兑换失败
        }
        // Only code 10 gets a specific message, picked from the local CouponModel record for the
        // entered code; codes such as 1 or 36 all fall to the generic failure text.
        if (failCode == 10) { //判断优惠券是否存在
            // mInputText holds the last number sent, typed or scanned.
            boolean isUsed = CouponModel.getInstance().isCouponUsed(mInputText);
            if (isUsed) {// 优惠券已被使用过
                showToast("已使用过该优惠券");
            }else { //优惠券已存在
                showToast("优惠券已存在");
            }
        }else { // 其他码返回错误
            showToast("兑换优惠券失败");
        }
    }

    private void showToast(String text) {
        // Uses the application context, so the toast still appears after addCouponSuccess has
        // finished the activity.
        if (getApplicationContext() != null) {
            Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG).show();
        }
    }

}
