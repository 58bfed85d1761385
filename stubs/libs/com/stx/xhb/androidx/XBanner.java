// Stand-in for XBanner, androidx line up to v1.2.4 (com.stx.xhb.androidx.XBanner): a paging banner
// whose pages the caller's XBannerAdapter fills, with indicator points and auto play.
package com.stx.xhb.androidx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends RelativeLayout {
    private final ViewPager mPager;
    private final LinearLayout mPoints;
    private final List<Object> mData = new ArrayList<>();
    private int mItemLayoutId;
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Off until setAutoPlayAble(true) is called; XBanner itself starts auto play by default.
     */
    private boolean mAutoPlay;
    private int mAutoPlayTime = 5000;
    private final Runnable mAutoPlayTask = this::nextPage;

    /**
     * Only standard layout attributes are read from attrs; XBanner's own XML attributes, such as
     * its auto play and indicator point settings, are ignored here, so these must be set through
     * the setters.
     */
    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        int pad = dp(8);
        mPoints.setPadding(pad, pad, pad, pad);
        addView(mPoints, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPointPosition(1);
        setPointContainerPosition(ALIGN_PARENT_BOTTOM);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mPoints.getChildCount(); i++) {
                    mPoints.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
                }
            }
        });
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Each item shows in an ImageView. */
    public void setBannerData(List<?> data) {
        setBannerData(0, data);
    }

    /** Each item shows in a view inflated from layoutResId. */
    public void setBannerData(int layoutResId, List<?> data) {
        mItemLayoutId = layoutResId;
        mData.clear();
        mData.addAll(data);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mItemLayoutId != 0
                        ? LayoutInflater.from(getContext()).inflate(mItemLayoutId, container, false)
                        : new ImageView(getContext());
                Object model = mData.get(position);
                if (mAdapter != null) mAdapter.loadBanner(XBanner.this, model, view, position);
                view.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(XBanner.this, model, view, position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPoints.removeAllViews();
        for (int i = 0; i < mData.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            View point = new View(getContext());
            point.setBackground(dot);
            point.setAlpha(i == 0 ? 1f : 0.4f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            mPoints.addView(point, params);
        }
        startAutoPlay();
    }

    /** Only the default (sliding) effect. */
    public void setPageTransformer(Transformer transformer) {
    }

    /** Pages change at the ViewPager's own speed. */
    public void setPageChangeDuration(int duration) {
    }

    public void setAutoPalyTime(int autoPlayTime) {
        mAutoPlayTime = autoPlayTime;
    }

    /** Only the default mode. */
    public void setSlideScrollMode(int slideScrollMode) {
    }

    /** Swiping by hand is always allowed. */
    public void setAllowUserScrollable(boolean allowUserScrollable) {
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlay = autoPlayAble;
        startAutoPlay();
    }

    public void setPointsIsVisible(boolean isVisible) {
        mPoints.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** 0 left, 1 centre, 2 right. */
    public void setPointPosition(int position) {
        mPoints.setGravity(position == 0 ? Gravity.START : position == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.END);
    }

    /** ALIGN_PARENT_TOP (10) puts the points on top, anything else at the bottom. */
    public void setPointContainerPosition(int position) {
        LayoutParams params = (LayoutParams) mPoints.getLayoutParams();
        params.removeRule(ALIGN_PARENT_TOP);
        params.removeRule(ALIGN_PARENT_BOTTOM);
        params.addRule(position == ALIGN_PARENT_TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        mPoints.setLayoutParams(params);
    }

    private void nextPage() {
        // After the last page this scrolls back to the first through a normal ViewPager move,
        // whereas XBanner pages on in an endless loop.
        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size());
        startAutoPlay();
    }

    private void startAutoPlay() {
        removeCallbacks(mAutoPlayTask);
        if (mAutoPlay && mData.size() > 1) postDelayed(mAutoPlayTask, mAutoPlayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
