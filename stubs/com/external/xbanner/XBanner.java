// Working replacement of XBanner: a pager of ImageView pages filled by the XBannerAdapter, moving
// on to the next page every page-change duration; a tap on a page reaches the OnItemClickListener.
package com.external.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends ViewPager {
    private List<?> mModels = new ArrayList<>();
    private List<String> mTitles;
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mDuration = 5000;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mModels.size() > 1) {
                // After the last page this scrolls back to page 0, and a touch does not hold the
                // timer, unlike XBanner, which loops on forward and pauses while touched.
                setCurrentItem((getCurrentItem() + 1) % mModels.size());
            }
            postDelayed(this, mDuration);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<?> models, List<String> titles) {
        mModels = models;
        mTitles = titles;
        setAdapter(new Pages());
    }

    public void setmAdapter(XBannerAdapter adapter) {
        mAdapter = adapter;
        setAdapter(new Pages());
    }

    public void setPageChangeDuration(int duration) {
        mDuration = duration;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mNextPage, mDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Titles here only become each page's content description, where XBanner shows them as
            // text over the banner.
            if (mTitles != null && position < mTitles.size()) {
                view.setContentDescription(mTitles.get(position));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(XBanner.this, position);
                    }
                }
            });
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, view, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }
}
