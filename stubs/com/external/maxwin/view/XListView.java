// Working replacement of the maxwin XListView: a ListView that calls onRefresh(id) when it is
// pulled down far enough while at its top.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * This stub shows no refresh header and never calls onLoadMore, while the maxwin XListView fires
 * onLoadMore from its footer.
 */
public class XListView extends ListView {
    private static final int PULL_DP = 60;
    private IXListViewListener mListener;
    private int mId;
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = atTop() ? ev.getRawY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null && mDownY >= 0 && atTop()
                        && ev.getRawY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
                    mListener.onRefresh(mId);
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
