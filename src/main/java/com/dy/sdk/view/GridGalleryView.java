/*
 * Lays out a fixed number of square image cells in a three-column GridLayout. Callers set
 * maxWidth, gridCount, the HandleData and any listeners, then call reset. reset drops every child
 * and builds gridCount new ImageViews from HandleData.getImageView, sizing and wiring each one
 * before passing it to handleChildItem with its index. The setters only store values, so nothing
 * on screen changes until reset runs again.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * 图片网格：gridCount 张，每行 3 张，边长为 maxWidth 的三分之一；
 * 子项由 HandleData 生成并填充，点击、长按按序号回调。
 */
public class GridGalleryView extends GridLayout {

    private static final int COLUMN_COUNT = 3;

    private int mMaxWidth;
    private int mGridCount;
    private HandleData mHandleData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public GridGalleryView(Context context) {
        super(context);
        setColumnCount(COLUMN_COUNT);
    }

    public GridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMN_COUNT);
    }

    public GridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColumnCount(COLUMN_COUNT);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setGridCount(int gridCount) {
        mGridCount = gridCount;
    }

    public void setHandleData(HandleData handleData) {
        mHandleData = handleData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 按当前的数量重建子项
     */
    public void reset() {
        removeAllViews();
        // With no HandleData set, the grid is left empty.
        if (mHandleData == null) {
            return;
        }
        // Integer division: a maxWidth of 1000 gives 333 px cells, leaving 1 px unused. A maxWidth
        // of 0 gives zero-sized cells.
        int size = mMaxWidth / COLUMN_COUNT;
        for (int i = 0; i < mGridCount; i++) {
            // Copied into a final local so each cell's listeners report their own index.
            final int position = i;
            // Must return a view with no parent. Adding a view that already has a parent makes
            // addView throw.
            ImageView imageView = mHandleData.getImageView();
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            imageView.setLayoutParams(params);
            addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after reset still works.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no listener is set, so the long press is not consumed.
                    return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(v, position);
                }
            });
            // Called after the listeners are attached, so handleChildItem can still replace them.
            mHandleData.handleChildItem(imageView, i);
        }
    }

    public interface HandleData {
        ImageView getImageView();

        void handleChildItem(ImageView imageView, int index);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }
}
