/*
 * Shows a text that collapses to 3 lines with a "...更多" toggle below it when the text is longer.
 * Expanded, it shows every line and the toggle reads "收起". setDesc and setHtmlDesc reset mState to
 * SPREAD and clear lineCountChecked. The next onLayout reads the line count once: a short text
 * hides the toggle, and a longer one posts InnerRunnable. The runnable flips between the collapsed
 * and expanded forms and stores the opposite state for the next toggle. A click clears the flag
 * and requests layout, which runs that check again.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.R;

public class CollapseTextView extends LinearLayout implements View.OnClickListener { 
    private static final int DEFAULT_MAX_LINE_COUNT = 3;// 最大显示行数
    private static final int COLLAPSIBLE_STATE_NONE = 0;// 无需展开折叠
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;
    private int mState;// 折叠状态
    private TextView tv_desc_more;// 全文和收缩textview
    private CTextView tv_desc;// 文本textview
    private Context context;
    
    private String shrinkup="收起";
    private String spread="...更多";
    /**
     * Stops onLayout from rechecking the line count and posting the toggle on every layout pass.
     * It is cleared by setDesc, setHtmlDesc and a click.
     */
    private boolean lineCountChecked;
    public CollapseTextView(Context context) {
        this(context, null);
    }

    public CollapseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        tv_desc = (CTextView) view.findViewById(R.id.tv_desc);
        tv_desc_more= (TextView) view.findViewById(R.id.tv_desc_more);
        tv_desc_more.setOnClickListener(this);
    }

    /**
     * 描述文本的内容
     * @param desc
     */
    public final void setDesc(CharSequence desc, TextView.BufferType bufferType ) {
        tv_desc.setText(desc, bufferType);
        mState = COLLAPSIBLE_STATE_SPREAD;//初始状态为SPREAD 方便获取行数重新计算
        lineCountChecked=false;
        requestLayout();
    }

    public final void setHtmlDesc(String desc) {
    	tv_desc.setTextHtml(context, desc);
    	// The HTML text starts capped at the 3-line limit before its line count is checked.
    	tv_desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
    	mState = COLLAPSIBLE_STATE_SPREAD;
    	lineCountChecked=false;
    	requestLayout();
    }
    
    @Override
    public void onClick(View v) {
        // Clearing lineCountChecked lets the next onLayout recheck the line count and post the
        // toggle step.
        lineCountChecked=false;
        requestLayout();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // lineCountChecked limits the check to one run per request. The posted runnable changes
        // maxLines, which causes another layout pass.
        if(!lineCountChecked){
        	lineCountChecked=true;
        // 获得描述文本的行数
        final int lineCount = tv_desc.getLineCount();
        
        Log.e("CollapseText", lineCount + "");
        // A text of at most 3 lines needs no toggle. Its line limit is set to 4, one above the
        // threshold.
        if (lineCount <= DEFAULT_MAX_LINE_COUNT) {
            mState = COLLAPSIBLE_STATE_NONE;
            tv_desc_more.setVisibility(View.GONE);
            tv_desc.setMaxLines(DEFAULT_MAX_LINE_COUNT +1);
        } else{
        	// Posting runs the maxLines and toggle changes after the current layout pass returns,
        	// instead of inside it.
        	post(new InnerRunnable());
        }
    }
    }

    
    /**
     * mState names the form to show next. SPREAD collapses to 3 lines, shows the down icon with
     * "...更多" and stores SHRINKUP. SHRINKUP lifts the line limit, shows the up icon with "收起" and
     * stores SPREAD. Any other state, such as NONE, changes nothing.
     */
    class InnerRunnable implements Runnable{

		@Override
		public void run() {
			if (mState ==  COLLAPSIBLE_STATE_SPREAD) {
                tv_desc.setMaxLines(DEFAULT_MAX_LINE_COUNT );
                Drawable drawable = context.getResources().getDrawable(R.drawable.bottom_more);
                // setCompoundDrawables draws using the drawable's own bounds, so without these
                // bounds the icon would have a zero size.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                tv_desc_more.setCompoundDrawables(null,null,drawable,null);
                tv_desc_more.setVisibility(View.VISIBLE);
                tv_desc_more.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
                
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                tv_desc.setMaxLines(Integer.MAX_VALUE);
                        Drawable drawable = context.getResources().getDrawable(R.drawable.bottom_up);
                       drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                       tv_desc_more.setCompoundDrawables(null,null,drawable,null);
                       tv_desc_more.setVisibility(View.VISIBLE);
                        tv_desc_more.setText(shrinkup);
                        mState=COLLAPSIBLE_STATE_SPREAD;
                
            }
		}
    	
    }

}
