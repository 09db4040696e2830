/*
 * Builds and drives the user profile page. onCreateView inflates the layout, creates a UserData
 * from the hosting activity, then runs initView to look up every widget in the inflated view.
 * initView styles the labels, sizes the avatar header and wires the listeners. setData copies the
 * nickname, avatar and phone number from UserData into the views. It runs at the end of initView,
 * again on every onResume, and whenever the fragment is reported visible to the user, so the page
 * reflects changes made on the screens it opens. Most taps go through the fragment's own onClick,
 * which switches on the view id.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.aikexue.activity.AboutActivity;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.ChangeUserActivity;
import com.dy.aikexue.activity.CouponActivity;
import com.dy.aikexue.activity.FeedbackActivity;
import com.dy.aikexue.activity.UserInfoActivity;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserFragment extends Fragment implements View.OnClickListener {
    Context context;
    RelativeLayout rl_user_coupon;
    RelativeLayout rl_user_account;
    RelativeLayout rl_user_wifi;
    RelativeLayout rl_user_encourage;
    RelativeLayout rl_user_aikexue;
    SimpleDraweeView sdv_usr_img;
    ImageView iv_user_wifi_right;
    ImageView iv_user_wifi_left;
    TextView tv_user_version;
    StrokeTextView tv_user_nickname;
    StrokeTextView tv_user_phonenum;
    RelativeLayout rl_user_icon_area;
    ImageButton  ib_user_replace_account;
    private UserData userData;
    View view;
    /**
     * Stroke colour and stroke width shared by the five menu labels styled in initView.
     */
    String itemsColor = "#FAFFE5";
    int itemsSize = 3;
    /**
     * Index 0 is the normal background of the replace-account button and index 1 is the pressed
     * one, as chosen by the touch listener below.
     */
    private static int[] replaceBack = {R.drawable.replace_account_btn_3x,R.drawable.replace_account_btn_down_3x};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("UserFragment","init");
        // Kept in a field because initView needs it to reach the window service.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_user, container, false);

        // Must be created before initView, because initView ends by calling setData, which reads
        // this object.
        userData = new UserData(getActivity());
        //init view
        initView();

        return view;
    }

    /**
     * Depends on the view field set in onCreateView; every findViewById below searches that
     * inflated layout.
     */
    private void initView() {
        rl_user_coupon = (RelativeLayout) view.findViewById(R.id.rl_user_coupon);
        rl_user_account = (RelativeLayout) view.findViewById(R.id.rl_user_account);
        rl_user_wifi = (RelativeLayout) view.findViewById(R.id.rl_user_wifi);
        rl_user_encourage = (RelativeLayout) view.findViewById(R.id.rl_user_encourage);
        rl_user_aikexue = (RelativeLayout) view.findViewById(R.id.rl_user_aikexue);

        sdv_usr_img = (SimpleDraweeView) view.findViewById(R.id.sdv_user_img);

        iv_user_wifi_right = (ImageView) view.findViewById(R.id.iv_user_wifi_right);
        iv_user_wifi_left = (ImageView) view.findViewById(R.id.iv_user_wifi_left);

        tv_user_version = (TextView) view.findViewById(R.id.tv_user_aikexue_version);

        ib_user_replace_account = (ImageButton) view.findViewById(R.id.ib_user_replace_account);

        tv_user_nickname = (StrokeTextView) view.findViewById(R.id.tv_user_nickname);
        tv_user_phonenum = (StrokeTextView) view.findViewById(R.id.rl_user_state);

        rl_user_icon_area = (RelativeLayout) view.findViewById(R.id.rl_user_icon_area);


        // 设置关键字笔画颜色 白色
        tv_user_nickname.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 4);
        //设置手机号笔画颜色
        tv_user_phonenum.setStrokeColorAndWith(Color.parseColor("#305C0C"), 0);


        // 头像区域高度为屏幕高度的十分之三
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutPrams = rl_user_icon_area.getLayoutParams();
        // Integer division happens before the multiply, so a 1920-pixel-high screen gives 1920 /
        // 10 * 3 = 576, and 1925 also gives 192 * 3 = 576.
        layoutPrams.height = height / 10 * 3;
        rl_user_icon_area.setLayoutParams(layoutPrams);

        tv_user_nickname = (StrokeTextView) view.findViewById(R.id.tv_user_nickname);
        // 设置关键字笔画颜色 白色
        tv_user_nickname.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 4);

        // 设置优惠券关键字 笔画颜色
        StrokeTextView tv_user_coupon = (StrokeTextView) view.findViewById(R.id.tv_user_coupon);
        tv_user_coupon.setStrokeColorAndWith(Color.parseColor(itemsColor), itemsSize);
        // 设置账号设置关键字颜色
        StrokeTextView tv_user_account = (StrokeTextView) view.findViewById(R.id.tv_user_account);
        tv_user_account.setStrokeColorAndWith(Color.parseColor(itemsColor), itemsSize);
        // 设置wifi设置关键字颜色
        StrokeTextView tv_user_wifi = (StrokeTextView) view.findViewById(R.id.tv_user_wifi);
        tv_user_wifi.setStrokeColorAndWith(Color.parseColor(itemsColor), itemsSize);
        // 设置意见反馈关键字颜色
        StrokeTextView tv_user_encourage = (StrokeTextView) view.findViewById(R.id.tv_user_encourage);
        tv_user_encourage.setStrokeColorAndWith(Color.parseColor(itemsColor), itemsSize);
        // 设置关于组件关键字颜色
        StrokeTextView tv_user_aikexue = (StrokeTextView) view.findViewById(R.id.tv_user_aikexue);
        tv_user_aikexue.setStrokeColorAndWith(Color.parseColor(itemsColor), itemsSize);

        //设置version 字体
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kindle_simplify.ttf");
        // The font is loaded from the app's assets; createFromAsset throws if the file is not
        // there.
        tv_user_version.setTypeface(customFont);
        tv_user_version.setText("v1.0.2.145");
        // Runs only after all the text and image views above are assigned, so the first fill of
        // the page takes effect.
        setData();
        sdv_usr_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);

            }
        });

        // Swaps the background to the pressed image on ACTION_DOWN and restores the normal image
        // on ACTION_UP and on every other action, such as move or cancel.
        ib_user_replace_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ib_user_replace_account.setBackgroundResource(replaceBack[1]);
                        break;
                    case MotionEvent.ACTION_UP:
                        ib_user_replace_account.setBackgroundResource(replaceBack[0]);
                        break;
                    default:
                        ib_user_replace_account.setBackgroundResource(replaceBack[0]);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // still runs and the click listener set below still fires.
                return false;
            }
        });

        rl_user_coupon.setOnClickListener(this);
        rl_user_account.setOnClickListener(this);
        rl_user_wifi.setOnClickListener(this);
        rl_user_encourage.setOnClickListener(this);
        rl_user_aikexue.setOnClickListener(this);
        sdv_usr_img.setOnClickListener(this);
        ib_user_replace_account.setOnClickListener(this);
    }





    @Override
    public void onClick(View v) {
        // Each case matches a view id that initView registered with this fragment as click
        // listener; any other id falls to the empty default.
        switch (v.getId()) {
            case R.id.sdv_user_img:
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_user_coupon:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;

            case R.id.rl_user_account:
                // Opens the bind-phone screen only when no phone number is stored; with a bound
                // number the tap does nothing.
                if (userData.getPhone().isEmpty()) {
                    startActivity(new Intent(getActivity(), BindPhoneNumberActivity.class));
                }
                break;

            case R.id.rl_user_wifi:
                // Shows exactly one of the two wifi icons at a time: whichever side is visible is
                // hidden and the other is shown.
                if (iv_user_wifi_right.getVisibility() == View.VISIBLE) {
                    iv_user_wifi_right.setVisibility(View.INVISIBLE);
                    iv_user_wifi_left.setVisibility(View.VISIBLE);
                } else {
                    iv_user_wifi_right.setVisibility(View.VISIBLE);
                    iv_user_wifi_left.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.rl_user_encourage:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

            case R.id.rl_user_aikexue:
                Intent intent1 = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.ib_user_replace_account:
                // Only an anonymous user who already has a phone number gets the confirmation
                // dialog first. Everyone else goes straight to the change-user screen.
                if(userData.getIsAnonymous() && !userData.getPhone().isEmpty()){
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
                    normalDialog.setIcon(R.drawable.ptompt_3x);
                    normalDialog.setTitle("注意:");
                    normalDialog.setMessage("成功更换账号后此账号将被注销");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm button is the only path from the dialog to the
                                    // change-user screen; the close button's listener is empty, so
                                    // it just dismisses the dialog.
                                    startActivity(new Intent(getActivity(), ChangeUserActivity.class));
                                }
                            });
                    normalDialog.setNegativeButton("关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();
                }else {
                    startActivity(new Intent(getActivity(), ChangeUserActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each view is null-checked, so a call that comes before initView has assigned the views
     * changes nothing and never touches userData.
     */
    public void setData() {
        if (tv_user_nickname != null) {
            tv_user_nickname.setText(userData.getNickname());
        }
        if (sdv_usr_img != null) {
            sdv_usr_img.setImageURI(userData.getHead());
        }

        if (tv_user_phonenum != null) {
            // An empty stored phone shows the unbound placeholder text instead of a number.
            if (userData.getPhone().isEmpty()) {
                tv_user_phonenum.setText("未绑定");
            } else {
                tv_user_phonenum.setText("" + userData.getPhone());
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the page after returning from the screens opened in onClick, such as user info
        // or phone binding.
        setData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when a pager-style host marks this fragment as the visible page. It can come before
        // onCreateView, in which case setData's null checks make it do nothing.
        if(isVisibleToUser){
            Log.d("UserFragment", "flush UI");
            setData();
        }else{
            Log.d("UserFragment", "onPause");
        }
    }
}
