/*
 * Shows a loading dialog with a message, a progress bar and a speed label. The bar's maximum is
 * fixed when the dialog is built. The constructors chain down to the five-argument one, which
 * inflates the layout, finds the views, sets the bar maximum and gives the parent a white
 * background with 10 dp rounded corners. It can also show the dialog straight away. Callers then
 * push updates through setProgress and setMessage. Touching outside never cancels the dialog;
 * back-cancel follows isCancelable, which defaults to true.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.ShapeLoader;

public class LoadProgressDialog extends Dialog {
    private ProgressBar pb_loading;
    private LinearLayout lin_loading;

    private TextView tv_load_speed;
    private TextView tv_content;
    private RelativeLayout rlt_parent;

    public LoadProgressDialog(Context context, CharSequence message, int max) {
        // The dialog is not shown by this constructor, so the caller must call show.
        this(context, message, false,max);
    }

    public LoadProgressDialog(Context context, CharSequence message, boolean isNeedToShow,int max) {
        this(context, message, isNeedToShow, true,max);
    }

    public LoadProgressDialog(Context context, CharSequence message, boolean isNeedToShow, boolean isCancelable, int max) {
        super(context, R.style.IOSScaleDialog);
        setContentView(R.layout.dialog_loading);
        ShapeLoader shapeLoader = ShapeLoader.getInstance();
        tv_content = (TextView) findViewById(R.id.tv_content);
        rlt_parent = (RelativeLayout) findViewById(R.id.rlt_parent);
        // This must come after setContentView, because initProgress looks its views up in the
        // inflated layout.
        initProgress(max);
        shapeLoader.setRectConnerBackground(rlt_parent, getContext().getResources().getColor(R.color.white), shapeLoader.dp2Px(10.0F));
        tv_content.setText(message);
        // With isNeedToShow true, the dialog is shown from inside the constructor, before the two
        // cancel flags below are set.
        if (isNeedToShow) {
            show();
        }
        setCanceledOnTouchOutside(false);
        setCancelable(isCancelable);
    }
    private void initProgress(int max) {
        lin_loading = (LinearLayout) findViewById(R.id.lin_loading);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_load_speed = (TextView) findViewById(R.id.tv_load_speed);
        lin_loading.setVisibility(View.VISIBLE);
        pb_loading.setMax(max);
    }

    /**
     * Progress is read against the max given at construction, so with max 100 a progress of 50
     * fills half the bar; the speed string is shown as given.
     */
    public void setProgress(int progress, String speed) {
        pb_loading.setProgress(progress);
        tv_load_speed.setText(speed);
    }

    public void setMessage(CharSequence message) {
        tv_content.setText(message);
    }
    @Override
    public void show() {
        // Any exception from the base show or dismiss is caught and discarded, so callers never
        // get a failure from these calls.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
