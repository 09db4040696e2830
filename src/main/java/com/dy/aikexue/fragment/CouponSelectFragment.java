/*
 * Shows the unused coupons held by the CouponModel singleton and lets the user pick one to apply.
 * onCreateView inflates the layout, wires the views and binds the adapter to the shared
 * adapterData list. onResume refills that list from CouponModel and switches between the coupon
 * list and an empty-state panel. Tapping a coupon sets or clears the model's selected coupon, and
 * usually leaves the screen through a back press. The exchange button clears the selection and
 * opens CouponExchangeActivity.
 */
package com.dy.aikexue.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.CouponExchangeActivity;
import com.dy.aikexue.adapter.CouponSelectAdapter;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CouponSelectFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final Logger L = LoggerFactory.getLogger(CouponSelectFragment.class);

    private ListView         mCouponListView;
    /**
     * Built in initValue over adapterData, so it displays whatever that list holds after
     * notifyDataSetChanged.
     */
    private CouponSelectAdapter adapter             = null;

    private LinearLayout mGoBackBt;
    private StrokeTextView mTitleTv;
    private Button mCouponExchangeBt;
    private TextView       mNeverUseTip;
    private LinearLayout   mNotUseTipLLayout;

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<CouponDetail> adapterData = new ArrayList<>();
    View view;
    Button loadErrbtn;
    public RelativeLayout coupon_select_loading_error_layout, title;
    StrokeTextView bigTip, smallTip;
    TextView errTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be assigned before initView, since every view lookup goes through this root.
        view = inflater.inflate(R.layout.fragment_coupon_select, container, false);
        initView();
        initValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coupons gained in the exchange screen appear when the user
        // comes back.
        updateAdapterData();
    }

    private void initView() {
        coupon_select_loading_error_layout = (RelativeLayout) view.findViewById(R.id.coupon_select_loading_error_layout);
        title = (RelativeLayout) view.findViewById(R.id.title);
        mCouponListView = (ListView) view.findViewById(R.id.lv_coupon_list);
        mGoBackBt      = (LinearLayout) view.findViewById(R.id.bt_pay_goback);
        mTitleTv       = (StrokeTextView)view.findViewById(R.id.tv_pay_title);
        mCouponExchangeBt = (Button) view.findViewById(R.id.bt_pay_coupon_exchange);
        mNeverUseTip = (TextView)view.findViewById(R.id.never_use_tip);
        mNotUseTipLLayout = (LinearLayout)view.findViewById(R.id.llayout_coupon_selected_not_used);

        mCouponListView.setOnItemClickListener(this);
        mGoBackBt.setOnClickListener(this);
        mCouponExchangeBt.setOnClickListener(this);

        mTitleTv.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(mNeverUseTip);

        // showNoData relies on the fields set here, so this runs during initView, before initValue
        // calls showCouponList.
        initErrView();
    }

    private void initErrView() {
        loadErrbtn = (Button) view.findViewById(R.id.loadErr_btn);
        bigTip = (StrokeTextView) view.findViewById(R.id.bigText);
        smallTip = (StrokeTextView) view.findViewById(R.id.smallText);
        BaseApp.setFont(bigTip);
        BaseApp.setFont(smallTip);

        bigTip.setStrokeColorAndWith(Color.parseColor("#89d19b"), 4);
        smallTip.setStrokeColorAndWith(Color.parseColor("#89d19b"), 4);

        loadErrbtn.setOnClickListener(this);
        errTip = (TextView)view.findViewById(R.id.textView2);
    }

    private void initValue() {
        adapter = new CouponSelectAdapter(getActivity().getApplicationContext(), adapterData);
        mCouponListView.setAdapter(adapter);
        // On first creation adapterData is still empty, so this shows the empty-state panel until
        // onResume fills the list.
        showCouponList();
    }

    private void updateAdapterData() {
        adapterData.clear();
        adapterData.addAll(CouponModel.getInstance().getUnuseCouponList());
        showCouponList();
    }

    private void showCouponList() {

        // With no coupons, the row of the not-used tip is hidden and the error layout is reused as
        // an empty message. Otherwise the error layout is hidden.
        if(adapterData.size() == 0) {
            mNotUseTipLLayout.setVisibility(View.INVISIBLE);

            showNoData();
        } else {
            mNotUseTipLLayout.setVisibility(View.VISIBLE);
            coupon_select_loading_error_layout.setVisibility(View.INVISIBLE);
        }

        // Runs in both branches, so rows from an earlier, non-empty fill are removed when the list
        // becomes empty.
        adapter.notifyDataSetChanged();
    }

    private void showNoData() {

        // Each view is null-checked before it is touched, so this method does nothing to a view
        // that initView or initErrView did not find.
        if (title != null)
            title.setVisibility(View.VISIBLE);

        if (coupon_select_loading_error_layout != null
                && loadErrbtn != null
                && bigTip != null
                && smallTip != null
                && errTip != null) {
            coupon_select_loading_error_layout.setVisibility(View.VISIBLE);
            // Hides the retry button and both stroke tips, so only the text of errTip is left in
            // the panel.
            loadErrbtn.setVisibility(View.GONE);
            bigTip.setVisibility(View.GONE);
            smallTip.setVisibility(View.GONE);
            errTip.setText("您还未兑换优惠券");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // position indexes adapterData directly, which holds because the adapter is backed by that
        // same list.
        L.debug("select coupon pos: {},price: {}",position, adapterData.get(position).price);

        // An expired coupon only shows a toast. The current selection stays as it was and the
        // screen stays open.
        if (adapterData.get(position).isOverdue()) {
            showToast("该优惠券已过期");

        } else {
            CouponDetail selected = CouponModel.getInstance().getmSelectedCoupon();
            if(selected == null) { //当前未选相应
                CouponModel.getInstance().setmSelectedCoupon(adapterData.get(position));
                getActivity().onBackPressed();

            }else {
                // Matches by _id, so tapping the selected coupon again deselects it even when the
                // list entry is a different object with the same id.
                if(selected._id.equals(adapterData.get(position)._id)) { //重复选定 取消选定
                    CouponModel.getInstance().setmSelectedCoupon(null);
                    // Stays on this screen and redraws the rows after the selection is cleared.
                    adapter.notifyDataSetChanged();

                }else { //选定新优惠
                    CouponModel.getInstance().setmSelectedCoupon(adapterData.get(position));
                    getActivity().onBackPressed();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.bt_pay_goback:
                getActivity().onBackPressed();
                break;

            case R.id.bt_pay_coupon_exchange:
                // The selection is cleared before leaving, so returning from the exchange screen
                // starts with nothing selected.
                CouponModel.getInstance().setmSelectedCoupon(null);
                adapter.notifyDataSetChanged();

                // The static flag is set before the activity starts, so the exchange screen can
                // read it on launch.
                CouponExchangeActivity.FROM_PAY_ACTIVITY = true;
                Intent intent = new Intent(getActivity(),CouponExchangeActivity.class);
                // When the exchange screen closes, onResume reloads adapterData from CouponModel.
                startActivityForResult(intent, CouponExchangeActivity.REQUEST_CODE_EXCHANGE_RESULT);

                break;

            default:
                break;
        }
    }

    //**********************************************************
    //内部帮助方法
    //**********************************************************
    private void showToast(String text) {
        // Uses the application context, so the toast does not hold a reference to the activity.
        Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
