/*
 * Shows the signed-in user's unused coupons in a list and links to the coupon exchange screen.
 * onCreate binds the list to an adapter over adapterData, then asks the CouponModel singleton to
 * refresh coupons with the stored token and id, registering itself as the listener. Each model
 * callback is posted to a main-looper Handler before touching views. On success and on every
 * onResume, adapterData is refilled from the model's unused list, and showCouponList switches
 * between the list and an empty message shown in the load-error panel.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.CouponAdapter;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends Activity implements View.OnClickListener, CouponModel.OnUpdateCoupons {
    Button bt_exchangeCoupons; //  去兑换优惠券按钮
    StrokeTextView bigTip;
    StrokeTextView smallTip;
    TextView errTip;
    Button loadErrbtn;

    public  RelativeLayout load_error_relativeLayout;
    public  RelativeLayout title;


    LinearLayout rela_return;   //返回按钮
    private ListView lv;
    private LinearLayout mNeverUseLayout; //未使用优惠券布局

    /**
     * The adapter is given adapterData itself, so the list is cleared and refilled in place and
     * the adapter is then told to refresh.
     */
    private CouponAdapter adapter = null;
    private List<CouponDetail> adapterData = new ArrayList<>();

    /**
     * Bound to the main looper, so the model's callbacks run their view and Toast work on the UI
     * thread.
     */
    private Handler mHandle  = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_coupon);

        initView();
        // The adapter must exist before showCouponList, which calls notifyDataSetChanged on it.
        adapter = new CouponAdapter( getApplicationContext(), adapterData);
        lv.setAdapter(adapter);
        // The first call sees an empty list and shows the empty message until coupon data arrives.
        showCouponList();
        UserData userData = new UserData(this);
           String token = userData.getToken();
            String id = userData.getID();
        // With an empty token or id no request is made and only a toast is shown.
        if (!token.isEmpty() && !id.isEmpty()) {
            CouponModel.getInstance().updateCoupons(this, token, id);
        } else {
            Toast.makeText(this, "用户信息为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAdapterData();
    }

    /**
     * clear plus addAll keeps the same list object the adapter holds, then refreshes the visible
     * state.
     */
    private void updateAdapterData() {
        adapterData.clear();
        adapterData.addAll(CouponModel.getInstance().getUnuseCouponList());
        showCouponList();
    }

    private void initView() {

        load_error_relativeLayout = (RelativeLayout)findViewById(R.id.coupon_loading_error_layout);
        title = (RelativeLayout)findViewById(R.id.title);
        StrokeTextView couponSelect = (StrokeTextView) findViewById(R.id.coupon_select);
        couponSelect.setStrokeColorAndWith( Color.parseColor("#247561"),5);
        TextView  never_use = (TextView) findViewById(R.id.never_use);
        BaseApp.setFont(never_use);

        bt_exchangeCoupons  = (Button) findViewById(R.id.bt_gotoExchCoupon);
        rela_return = (LinearLayout) findViewById(R.id.Rela_layout_return);

        bt_exchangeCoupons.setOnClickListener(this);
        rela_return.setOnClickListener(this);
        mNeverUseLayout = (LinearLayout) findViewById(R.id.ll_coupon_never_use_layout);
        lv = (ListView) findViewById(R.id.coupon_list);
        initErrView ();
    }

    /**
     * Finds the error panel's retry button, tip texts and message text; showNoDate later reuses
     * these views to show the empty state.
     */
    private void initErrView () {
        loadErrbtn = (Button)findViewById(R.id.loadErr_btn);
        bigTip = (StrokeTextView)findViewById(R.id.bigText);
        smallTip = (StrokeTextView)findViewById(R.id.smallText);
        BaseApp.setFont(bigTip);
        BaseApp.setFont(smallTip);
        bigTip.setStrokeColorAndWith(Color.parseColor("#89d19b"),4);
        smallTip.setStrokeColorAndWith(Color.parseColor("#89d19b"),4);
        loadErrbtn.setOnClickListener(this);
        errTip = (TextView)findViewById(R.id.textView2);
    }

    private void showCouponList() {
        // An empty list hides the coupon layout and shows the empty message; a non-empty list
        // shows the layout and hides the error panel.
        if ( adapterData.size() == 0) {
            mNeverUseLayout.setVisibility(View.INVISIBLE);
            showNoDate();
        } else  {
            mNeverUseLayout.setVisibility(View.VISIBLE);
            load_error_relativeLayout.setVisibility(View.INVISIBLE);

        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // The exchange button opens CouponExchangeActivity, the return button closes this screen,
        // and other ids are ignored.
        switch (v.getId()) {
            case R.id.bt_gotoExchCoupon:{
                Intent intent = new Intent(this,CouponExchangeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.Rela_layout_return:{
                finish();
            }
            break;
        }
    }


    @Override
    public void onUpdateSuccess() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                updateAdapterData();
            }
        });
    }

    @Override
    public void onUpdateFail() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "无法获取优惠券信息，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reuses the load-error panel as an empty-state message by hiding its retry button and both
     * tips; the null checks skip this if any of those views was not found.
     */
    private void showNoDate() {
       if (title != null)
        title.setVisibility(View.VISIBLE);
        if (load_error_relativeLayout != null && loadErrbtn != null && bigTip != null
                && smallTip != null && errTip != null) {
            load_error_relativeLayout.setVisibility(View.VISIBLE);
            loadErrbtn.setVisibility(View.GONE);
            bigTip.setVisibility(View.GONE);
            smallTip.setVisibility(View.GONE);
            errTip.setText("您还未兑换优惠券");
        }
       }

    @Override
    public void onArgError() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "参数异常，请稍后再试", Toast.LENGTH_SHORT).show();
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


}
