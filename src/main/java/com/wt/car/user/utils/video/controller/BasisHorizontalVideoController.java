/*
 * Adds a full-size cover image to the base video controller and lays a one-line title bar over its
 * top edge.
 */
package com.wt.car.user.utils.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.video.controller.BaseVideoController;
import com.yc.video.ui.view.InterControlView;

/** Player controls: the cover image under a title bar. */
public class BasisHorizontalVideoController extends BaseVideoController {
    private final ImageView mThumb;
    private final TitleView mTitleView;

    public BasisHorizontalVideoController(Context context) {
        super(context);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is added before the title component, so the title is drawn over it.
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TitleView(context);
        // The title bar is handed to the base controller as a control component rather than added
        // as a plain child view.
        addControlComponent(mTitleView);
    }

    /**
     * The title bar is returned through the InterControlView interface.
     */
    public InterControlView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /** The cover shown before playback. */
    public ImageView getThumb() {
        return mThumb;
    }

    /** Title bar along the top. */
    private static class TitleView extends TextView implements InterControlView {
        TitleView(Context context) {
            super(context);
            setTextColor(Color.WHITE);
            setBackgroundColor(0x66000000);
            // The 12 dp padding becomes 24 px at density 2, giving 24 px at the sides and 12 px at
            // the top and bottom.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad / 2, pad, pad / 2);
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }

        @Override
        public View getView() {
            // The TextView is itself the component's view.
            return this;
        }
    }
}
