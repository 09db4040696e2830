/*
 * Hosts the payment flow in one fragment container. onCreate clears any selected coupon, shows
 * PayFragment and asks CouponModel to load coupons, which reports back through the OnUpdateCoupons
 * callbacks. On success the pay fragment's coupon list is refreshed; failures, bad arguments and
 * an expired token are posted to the main looper as a toast or a log-off. Each fragment shown goes
 * onto the back stack, back presses pop it until one entry is left, and the purchase outcome
 * reaches the caller as result code 101 or 102.
 */
package com.dy.aikexue.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.fragment.CouponSelectFragment;
import com.dy.aikexue.fragment.PayFragment;
import com.dy.aikexue.model.CouponModel;

public class PayComfirmActivity extends AppCompatActivity implements CouponModel.OnUpdateCoupons{
    public CouponSelectFragment selectFragment = new CouponSelectFragment();
    /**
     * Bound to the main looper so the callbacks below can touch the UI whichever thread
     * CouponModel calls them on.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper());
    PayFragment payFragment = new PayFragment();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pay_comfirm);

        // Cleared before loading so a coupon chosen in an earlier payment does not carry over.
        CouponModel.getInstance().setmSelectedCoupon(null);
        showFragment(payFragment);
        UserData userData = new UserData(this);
        String token = userData.getToken();
        String id = userData.getID();
        // Without both values no coupon request is sent, and the pay fragment stays shown with its
        // coupon list not refreshed.
        if (token.isEmpty() || id.isEmpty()) {
            Toast.makeText(this, "用户token为空", Toast.LENGTH_SHORT).show();
            return;
        }
        CouponModel.getInstance().updateCoupons(this, token, id);
    }

    @Override
    public void onUpdateSuccess() {
        // Unlike the other callbacks this one is not posted to mHandle, so it runs on the thread
        // that calls it.
        payFragment.updateCouponlist();
    }

    @Override
    public void onUpdateFail() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                showToast("无法获取优惠券信息，请检查网络");
            }
        });

    }

    @Override
    public void onArgError() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                showToast("参数异常，请稍后再试");
            }
        });
    }

    @Override
    public void onTokenOverdue() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                BaseApp.showLogOff(getApplicationContext());
            }
        });
    }

        public static final int REQUEST_CODE = 100;
        public static final int RESPONSE_CODE_SUCCEED = 101;
        public static final int RESPONSE_CODE_FAIL = 102;
        /**
         * 打开 选择优惠卷的
         */
        public void showSecectFragment() {
            showFragment(selectFragment);
        }

        public void showFragment(Fragment fragment) {
            if (fragment != null) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.pay_fragment_container, fragment);
                // Every fragment, including the first PayFragment, goes onto the back stack that
                // onBackPressed counts.
                transaction.addToBackStack(fragment.getId() + "");
                transaction.commit();
            }
        }

        @Override
        public void onBackPressed() {
            FragmentManager mgr = getSupportFragmentManager();
            // One entry means only the first fragment is showing; popping it would leave the
            // container empty, so the activity exits instead.
            if (mgr.getBackStackEntryCount() == 1) {
                normalExit();
            } else {
                mgr.popBackStack();
            }
        }
        public void purchaseSucceed() {
            MainActivity.JUMP_TO_FRAGMENT = R.id.iv_btn2;
            Intent intent = new Intent();
            // 101 is the result code that MainSearchActivity's onActivityResult checks, together
            // with request code 100, before it updates its list.
            setResult(RESPONSE_CODE_SUCCEED, intent);
            // The chosen coupon is removed from CouponModel only after a successful purchase.
            CouponModel.getInstance().deleteSelectedCoupon();
            cleanData();
            this.finish();
        }

        public void puchaseFail() {
            Intent intent = new Intent();
            // Failure sets result 102 but leaves the activity open.
            setResult(RESPONSE_CODE_FAIL, intent);
            cleanData();
        }

        public void normalExit() {
            cleanData();
            this.finish();
        }

        private void cleanData() {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
