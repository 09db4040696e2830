/*
 * Implements a two-sided toggle in which a thumb Button slides over a row holding two TextViews,
 * and the checked state is read from the thumb's position rather than kept in a field. A click on
 * the root, a call to setIsChecked and the end of a drag all reach setSelect. setSelect steps the
 * thumb to one side, recolors the backgrounds and labels from the optional MColorCall pair or the
 * theme color, and then notifies OnCheckedChangeListener. MOntouch handles dragging through the
 * shared downX_point field.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;

public class SelectButton extends FrameLayout implements View.OnClickListener {

    private View rootView;
    private TextView tv1;
    private TextView tv2;
    private Button bt_switch;
    /**
     * Raw screen x of the last ACTION_DOWN on the thumb; moveAction measures the drag direction
     * against it.
     */
    int downX_point;
    /**
     * Optional color sources for the checked and unchecked looks; when one is null, setSelect uses
     * ThemeUtil's theme color and white text on both labels instead.
     */
    MColorCall mTrueColorCall;
    MColorCall mFalseColorCall;

    OnCheckedChangeListener onCheckedChangeListener;

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectButton(Context context) {
        super(context);
        initView();
    }

    /**
     * Both the thumb and root backgrounds must be GradientDrawable, including the ones swapped in
     * for ThemeUtil.isTeach, because setSelect casts them to that type.
     */
    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.select_button_view_layout, null);
        addView(rootView);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        bt_switch = (Button) rootView.findViewById(R.id.bt_switch);
        bt_switch.setOnTouchListener(new MOntouch());
        // The field is looked up by the id root rather than taken from the inflated view above,
        // and it is this view that receives clicks and gets recolored.
        this.rootView = findViewById(R.id.root);
        this.rootView.setOnClickListener(this);

        if (ThemeUtil.isTeach(getContext())) {
            bt_switch.setBackgroundResource(R.drawable.selectbutton_blue_circle_shape);
            this.rootView.setBackgroundResource(R.drawable.selectbutton_blue_backgroup_shape);
        }
    }


    @Override
    public void onClick(View v) {
        // Toggles from where the thumb's center sits, so a click while the thumb is mid-track
        // sends it to the side opposite its center.
        if (isChecked()) {
            setSelect(false);
        } else {
            setSelect(true);
        }
    }

    /**
     * 设置左，右文字的大小.只能对左，右文字设置同一大小
     *
     * @param size
     */
    public void setTextSize(int size) {

        tv1.setTextSize(size);
        tv2.setTextSize(size);

    }


    /**
     * Moves the thumb in dip2px(3) steps to the target edge, then applies colors and fires the
     * listener; the listener fires on every call, even when the thumb was already on that side.
     */
    private void setSelect(boolean checked) {
        int btnWidth = bt_switch.getWidth();
        int x = (int) bt_switch.getX();
        int point;
        if (checked) {// 向右滑动

            int tv1X = (int) (tv1.getX() + tv1.getWidth());
            int tv2X = tv2.getWidth();
            int maxWidth = tv1X + tv2X;

            // Example at density 2, where each step is 6 px: with tv1 at x 0 and width 100, tv2
            // width 100 and a 100 px thumb at x 0, maxWidth is 200 and the loop stops at x 102
            // after 17 steps, so the thumb can pass the edge by less than one step.
            while (true) {
                point = x + btnWidth;
                if (point >= maxWidth)
                    break;
                x += dip2px(getContext(), 3);
                bt_switch.setX(x);
                // Reads the position back after each setX so that the next step and the exit test
                // use the view's actual coordinate.
                x = (int) bt_switch.getX();

            }

            if (mTrueColorCall != null) {
                GradientDrawable background = (GradientDrawable) rootView.getBackground();
                background.setColor(mTrueColorCall.getBackGourpColor());
                tv1.setTextColor(mTrueColorCall.getTextSizeColor());

                GradientDrawable buttonDrawable = (GradientDrawable) bt_switch.getBackground();
                buttonDrawable.setStroke(ScreenUtil.dip2px(getContext(), 1), mTrueColorCall.getBackGourpColor());

            } else {
                GradientDrawable buttonDrawable = (GradientDrawable) bt_switch.getBackground();
                buttonDrawable.setStroke(ScreenUtil.dip2px(getContext(), 1), ThemeUtil.getThemeColor(getContext()));

                GradientDrawable background = (GradientDrawable) rootView.getBackground();
                background.setColor(ThemeUtil.getThemeColor(getContext()));
                tv1.setTextColor(Color.WHITE);
                tv2.setTextColor(Color.WHITE);
            }

        } else {
            // 向左滑动
            while (true) {
                // Stops once the thumb's left edge is at or left of tv1's left edge; as in the
                // rightward loop, the thumb can pass the edge by less than one step.
                if (bt_switch.getX() <= tv1.getX())
                    break;
                x -= dip2px(getContext(), 3);
                bt_switch.setX(x);
                x = (int) bt_switch.getX();
            }

            if (mFalseColorCall != null) {
                GradientDrawable background = (GradientDrawable) rootView.getBackground();
                background.setColor(mFalseColorCall.getBackGourpColor());
                tv2.setTextColor(mFalseColorCall.getTextSizeColor());

                GradientDrawable buttonDrawable = (GradientDrawable) bt_switch.getBackground();
                buttonDrawable.setStroke(ScreenUtil.dip2px(getContext(), 1), mFalseColorCall.getBackGourpColor());
            } else {
                GradientDrawable buttonDrawable = (GradientDrawable) bt_switch.getBackground();
                buttonDrawable.setStroke(ScreenUtil.dip2px(getContext(), 1), ThemeUtil.getThemeColor(getContext()));

                GradientDrawable background = (GradientDrawable) rootView.getBackground();
                background.setColor(ThemeUtil.getThemeColor(getContext()));
                tv1.setTextColor(Color.WHITE);
                tv2.setTextColor(Color.WHITE);
            }
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(checked);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 3 dp gives 4.5
     * + 0.5 = 5 px.
     */
    public static int dip2px(Context context, int i) {
        return (int) (0.5 + getDensity(context) * i);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public boolean isChecked() {
        return judgePoint();
    }

    /**
     * Checked means the thumb's center lies past tv1's right edge; a 100 px thumb at x 60 with tv1
     * ending at 100 has its center at 110, which gives true.
     */
    private boolean judgePoint() {
        int x = (int) tv1.getX();
        int tv1Right = x + tv1.getWidth();
        int contentPoint = (int) (bt_switch.getX() + bt_switch.getWidth() / 2);

        return contentPoint > tv1Right;
    }

    public void setTrueText(String str) {
        tv1.setText(str);
    }

    public void setFalseText(String str) {
        tv2.setText(str);
    }

    public void setIsChecked(final boolean isChecked) {
        // Before layout the widths are zero and the thumb cannot move, so it moves once laid out.
        if (bt_switch.getWidth() == 0) {
            bt_switch.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removes itself first so the selection is applied only after the first layout
                    // pass, not after every later relayout.
                    bt_switch.removeOnLayoutChangeListener(this);
                    setSelect(isChecked);
                }
            });
            return;
        }
        setSelect(isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(boolean b);
    }

    public interface MColorCall {
        int getBackGourpColor();

        int getTextSizeColor();
    }

    public void setmFalseColorCall(MColorCall mFalseColorCall) {

        this.mFalseColorCall = mFalseColorCall;
    }

    public void setmTrueColorCall(MColorCall mTrueColorCall) {
        this.mTrueColorCall = mTrueColorCall;
    }

    /**
     * 校验的按钮按钮触摸
     */
    public class MOntouch implements View.OnTouchListener {

        /**
         * Returning false leaves each event unconsumed, so the Button's own touch handling still
         * runs after this listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX_point = (int) event.getRawX();

                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Calls MOntouch's own judgePoint, so releasing the thumb snaps it fully to
                    // one side.
                    judgePoint();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveAction(event);
                    break;

                default:
                    break;
            }

            return false;
        }


        /**
         * Snaps by comparing the thumb's right edge, not its center, with tv1's right edge; a 100
         * px thumb at x 10 against tv1 ending at 100 gives 110 > 100, which snaps to checked.
         */
        private void judgePoint() {
            int contentPoint = (int) (bt_switch.getX() + bt_switch.getWidth() / 1);

            int parentContenPoint = (int) (tv1.getX() + tv1.getWidth());

            if (contentPoint > parentContenPoint) {
                setSelect(true);
            } else {
                setSelect(false);
            }

        }

        /**
         * 移动事件
         * @param event
         */
        private void moveAction(MotionEvent event) {

            // Takes the direction from the sign of dx relative to the down point, not the previous
            // move, so each move event takes one 3 dp step that way; a dx of zero takes the
            // leftward branch, and the bounds match setSelect's loops.
            int moveX = (int) event.getRawX();

            int dx = (moveX - downX_point);
            int btnWidth = bt_switch.getWidth();
            int x = (int) bt_switch.getX();
            if (dx > 0) {
                int point = x + btnWidth;
                int tv1X = (int) (tv1.getX() + tv1.getWidth());
                int tv2X = tv2.getWidth();
                int maxWidth = tv1X + tv2X;
                if (point >= maxWidth)
                    return;
                x += dip2px(getContext(), 3);
                bt_switch.setX(x);
            } else {
                if (x <= tv1.getX())
                    return;
                x -= dip2px(getContext(), 3);
                bt_switch.setX(x);
            }
        }

    }

}
