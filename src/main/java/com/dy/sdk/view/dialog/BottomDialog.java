/*
 * A bottom-anchored dialog with two choice rows and a submit button. It sizes its window to fill
 * the screen and slides in with an animation. Views are looked up in onCreate, which runs inside
 * the first super.show(), so each show variant does that call before touching any view. Taps go to
 * the stored listener, and rv_dialog dismisses the dialog.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.StatusBarTool;

public class BottomDialog extends Dialog implements View.OnClickListener{

    //选择1文字
    private TextView tvChoice1;
    //选择2文字
    private TextView tvChoice2;
    //提交按键
    private Button btnSubmit;
    //监听属性
    private BottomDialogClickLister listener;
    /**
     * Zero means "keep the layout's own size": setFontSize skips it, so setTextSize must run
     * before show to take effect.
     */
    private float textSize = 0;
    //顶部view
    private View top;
    //中间view
    private View center;

    private Context context;

    public BottomDialog(Context context){
        super(context, R.style.BottomDialog);
        this.context = context;
    }

    public BottomDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bottom_dialog);

        tvChoice1 = (TextView)findViewById(R.id.tv_choice1);
        tvChoice2 = (TextView)findViewById(R.id.tv_choice2);

        findViewById(R.id.rv_dialog).setOnClickListener(this);
        top = findViewById(R.id.lv_dialog_top);
        top.setOnClickListener(this);
        center = findViewById(R.id.lv_dialog_center);
        center.setOnClickListener(this);

        btnSubmit = (Button)findViewById(R.id.btn_dialog_bottom);
        // Teacher logins get a blue button background in place of the layout's default.
        if (StatusBarTool.isLoginByTeacher(getContext())){
            //若为教师端，覆盖背景
            btnSubmit.setBackgroundResource(R.drawable.select_button_blue);
        }
        btnSubmit.setOnClickListener(this);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    private void setFontSize(){
        if(textSize != 0){
            tvChoice1.setTextSize(textSize);
            tvChoice2.setTextSize(textSize);
            btnSubmit.setTextSize(textSize);
        }
    }

    public void setTextViewColor(int color1, int color2){
        // Before the first show the views are still null, so this call does nothing then. color1
        // and color2 are color resource ids, not ARGB values.
        if(tvChoice1 == null || tvChoice2 == null){
            return;
        }
        tvChoice1.setTextColor(context.getResources().getColor(color1));
        tvChoice2.setTextColor(context.getResources().getColor(color2));
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() so the window's layout and animation are set on a window
        // that already exists.
        setDialogFillWindow();
        setFontSize();
    }

    public void show(String choiceString1, String choiceString2, String btnString, BottomDialogClickLister listener) {
        super.show();
        setDialogFillWindow();
        // Each call replaces the listener; the no-argument show() keeps whatever listener an
        // earlier call left.
        this.listener = listener;
        // Safe to dereference here because super.show() above has already run onCreate.
        tvChoice1.setText(choiceString1);
        tvChoice2.setText(choiceString2);
        btnSubmit.setText(btnString);
        setFontSize();
    }

    public void show(String choiceString1, String choiceString2, String btnString, int tvColor1, int tvColor2, BottomDialogClickLister listener) {
        super.show();
        setDialogFillWindow();
        this.listener = listener;
        tvChoice1.setText(choiceString1);
        tvChoice2.setText(choiceString2);
        btnSubmit.setText(btnString);
        // Colors are resolved as resource ids here too, so passing a raw ARGB int would fail the
        // lookup.
        tvChoice1.setTextColor(context.getResources().getColor(tvColor1));
        tvChoice2.setTextColor(context.getResources().getColor(tvColor2));
        setFontSize();
    }

    /**
     * MATCH_PARENT in both dimensions makes the dialog window cover the whole screen rather than
     * wrap its content.
     */
    private void setDialogFillWindow(){
        Window w = getWindow();
        //设置窗口全屏
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置动画
        w.setWindowAnimations(R.style.AnimBottom);
    }

    /**
     * Only rv_dialog dismisses. The other targets leave dismissing to the listener, and do nothing
     * without one (the no-argument show()).
     */
    @Override
    public void onClick(View v) {
        // With a null listener the first three branches fail and fall through to the rv_dialog
        // check, which never matches these ids, so the tap is ignored.
        if(v.getId() == R.id.lv_dialog_top && listener != null){
            listener.onClickTop();
        } else if(v.getId() == R.id.lv_dialog_center && listener != null){
            listener.onClickCenter();
        } else if(v.getId() == R.id.btn_dialog_bottom && listener != null){
            listener.onClickBottom();
        } else if (v.getId() == R.id.rv_dialog) {
            dismiss();
        }
    }

    public TextView getTvChoice1() {
        return tvChoice1;
    }

    public TextView getTvChoice2() {
        return tvChoice2;
    }

    /**
     * The Button is returned typed as TextView, so callers need a cast for Button-only methods.
     */
    public TextView getSubmitBtn() {
        return btnSubmit;
    }

    public View getTop() {
        return top;
    }

    public View getCenter() {
        return center;
    }
}
