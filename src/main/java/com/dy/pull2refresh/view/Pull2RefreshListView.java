/*
 * Tracks one pull per touch sequence: a start Y is taken once the first row is visible, each move
 * maps the scaled distance to a head state and padding, and lifting the finger either snaps the
 * head back or starts a refresh. changeHeadState alone sets the head's widgets, and the head is
 * shown or hidden only through its top padding. The footer won't start a load during a refresh or
 * a second load.
 */
package com.dy.pull2refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.pulltorefresh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh head and a "load more" footer. Pulling the first row down by
 * more than the head's height (at a third of the finger's distance) and letting go refreshes;
 * tapping the footer loads more. The caller ends each with onRefreshComplete / onLoadMoreComplete.
 */
public class Pull2RefreshListView extends ListView {

    /**
     * The head moves a third as far as the finger.
     */
    private static final int RATIO = 3;

    /**
     * The head's states; mState starts at DONE with the head hidden.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private View mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mHeadProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private int mHeadHeight;

    private View mEndView;
    private ProgressBar mEndProgressBar;
    private TextView mEndTextView;

    private int mState = DONE;
    /**
     * True once a start Y has been taken for the current gesture; it is cleared on up or cancel.
     */
    private boolean isRecorded;
    private int mStartY;
    private boolean isLoadingMore;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public Pull2RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeadView = inflater.inflate(R.layout.view_pull_to_refresh_head, this, false);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.iv_head_arrowImageView);
        mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.pb_head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.tv_head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.tv_head_lastUpdatedTextView);
        measureView(mHeadView);
        // Measured here, before any layout, so the hidden padding and the release threshold are
        // known from the start.
        mHeadHeight = mHeadView.getMeasuredHeight();
        // A negative top padding equal to the head's height pushes it fully above the list.
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        // Added as not selectable, so the head does not act as a list item.
        addHeaderView(mHeadView, null, false);

        mEndView = inflater.inflate(R.layout.view_pull_to_refresh_load_more, this, false);
        mEndProgressBar = (ProgressBar) mEndView.findViewById(R.id.pull_to_refresh_progress);
        mEndTextView = (TextView) mEndView.findViewById(R.id.load_more);
        mEndView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a load or a refresh is running or when nobody listens;
                // onLoadMoreComplete clears the flag.
                if (!isLoadingMore && mState != REFRESHING && mLoadMoreListener != null) {
                    isLoadingMore = true;
                    mEndProgressBar.setVisibility(View.VISIBLE);
                    mEndTextView.setText(R.string.p2refresh_doing_end_refresh);
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
        addFooterView(mEndView, null, false);
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // With no params set, a match-parent width and wrap-content height are assumed.
        if (p == null) {
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        // A fixed height is honored; otherwise the height is left unlimited to get the head's
        // natural size.
        int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a refresh listener pulling does nothing, and every event still reaches ListView
        // so normal scrolling goes on.
        if (mRefreshListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0 && !isRecorded) {
                        isRecorded = true;
                        mStartY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();
                    // If the gesture began with the list scrolled down, the start is taken at the
                    // first move after the top row comes into view.
                    if (!isRecorded && getFirstVisiblePosition() == 0) {
                        isRecorded = true;
                        mStartY = tempY;
                    }
                    // During a refresh moves are ignored, so the head stays pinned open.
                    if (mState != REFRESHING && isRecorded) {
                        // E.g. with a 60 px head, moving 90 px gives offset 30, PULL_TO_REFRESH
                        // and top padding -30; moving 240 px gives 80, RELEASE_TO_REFRESH and
                        // padding 20.
                        int offset = (tempY - mStartY) / RATIO;
                        if (offset <= 0) {
                            changeHeadState(DONE);
                        } else if (offset < mHeadHeight) {
                            changeHeadState(PULL_TO_REFRESH);
                        } else {
                            changeHeadState(RELEASE_TO_REFRESH);
                        }
                        // In DONE, changeHeadState has already restored the hidden padding.
                        if (mState != DONE) {
                            mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Letting go before the threshold snaps the head back; past it the head locks
                    // open and the listener runs once.
                    if (mState == PULL_TO_REFRESH) {
                        changeHeadState(DONE);
                    } else if (mState == RELEASE_TO_REFRESH) {
                        changeHeadState(REFRESHING);
                        mRefreshListener.onRefresh();
                    }
                    // Cleared so the next gesture records a fresh start.
                    isRecorded = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void changeHeadState(int state) {
        // Move events come constantly; returning early keeps the same views from being reset on
        // each one.
        if (mState == state) return;
        mState = state;
        switch (state) {
            case PULL_TO_REFRESH:
                mArrowImageView.setVisibility(View.VISIBLE);
                mArrowImageView.setRotation(0);
                mHeadProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                mArrowImageView.setVisibility(View.VISIBLE);
                mArrowImageView.setRotation(180);
                mHeadProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.p2refresh_release_refresh);
                break;
            case REFRESHING:
                // Padding 0 shows the whole head while refreshing, wherever the finger left it.
                mHeadView.setPadding(0, 0, 0, 0);
                mArrowImageView.setVisibility(View.GONE);
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
                break;
            case DONE:
                mHeadView.setPadding(0, -mHeadHeight, 0, 0);
                mArrowImageView.setRotation(0);
                mArrowImageView.setVisibility(View.VISIBLE);
                mHeadProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                break;
        }
    }

    /**
     * Ends a refresh: hides the head and shows the time of this refresh under its tip.
     */
    public void onRefreshComplete() {
        changeHeadState(DONE);
        // Minute precision, formatted with the default locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + time);
        mLastUpdatedTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends a load: the footer offers "load more" again.
     */
    public void onLoadMoreComplete() {
        // Lets the footer accept the next tap.
        isLoadingMore = false;
        mEndProgressBar.setVisibility(View.GONE);
        mEndTextView.setText(R.string.p2refresh_end_click_load_more);
    }
}
