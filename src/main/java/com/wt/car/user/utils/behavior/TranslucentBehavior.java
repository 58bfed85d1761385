/*
 * Fades a toolbar's white background with the position of any XBanner it depends on in a
 * CoordinatorLayout, recomputing the alpha each time that banner changes.
 */
package com.wt.car.user.utils.behavior;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.stx.xhb.androidx.XBanner;
import com.wt.car.user.R;

public class TranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    private int mToolbarHeight = 0;
    private View alphaView;

    public TranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {

        return dependency instanceof XBanner;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        // 0 means not yet measured; the scale is then three times the toolbar's bottom edge and is
        // kept once it is nonzero.
        if (mToolbarHeight == 0) {
            mToolbarHeight = child.getBottom() * 3;
        }
        if (alphaView == null) {
            alphaView = child.findViewById(R.id.id_v_alpha);
        }
        // 背景透明度随依赖视图的位置变化，最大为不透明
        float progress = dependency.getY() / mToolbarHeight;
        // Capped at 1, which is alpha 255; e.g. a bottom of 56 gives a scale of 168, and a banner
        // at Y 84 gives 0.5, so alpha 127.
        progress = progress >= 1 ? 1 : progress;

        child.setBackgroundColor(Color.argb((int) (255 * progress), 255, 255, 255));


        return true;
    }


}
