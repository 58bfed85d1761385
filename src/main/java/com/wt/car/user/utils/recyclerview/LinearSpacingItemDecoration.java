/*
 * Puts the same fixed margins around every item, whatever its position.
 */
package com.wt.car.user.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gives every item the same left, right, top and bottom spacing (px). */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public LinearSpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets apply to every side of every item, so two neighbours are separated by the sum of
        // both gaps, for example bottom plus top.
        outRect.set(left, top, right, bottom);
    }
}
