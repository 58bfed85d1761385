/*
 * Draws the 26 letters A–Z in equal bands down the view's height and maps each touch to a band.
 * When the touched letter changes, it shows that letter in the tip view and reports it to the
 * Delegate. Lifting or cancelling the touch hides the tip and resets the selection, so setTipTv
 * and setDelegate must both be called before the first touch.
 */
package com.wt.car.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z bar beside the city list. Touching a letter reports it to the delegate and shows it in
 * the tip view until the finger lifts.
 */
public class IndexView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTipTv;
    private Delegate mDelegate;
    /**
     * A value of −1 means no letter is held, so the first touch always counts as a change.
     */
    private int mSelected = -1;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTipTv(TextView tipTv) {
        mTipTv = tipTv;
        // The tip stays hidden until a letter is touched.
        mTipTv.setVisibility(GONE);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so this places the text's vertical middle at the centre of each
        // band.
        float baseline = cell / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For a height of 520 and y = 130, 130 / 520 × 26 = 6.5, which truncates to 6, the
                // letter G.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Clamps touches dragged above or below the view to A or Z.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // The tip and the delegate are only updated when the finger moves to a different
                // letter, not on every move event.
                if (index != mSelected) {
                    mSelected = index;
                    mTipTv.setText(LETTERS[index]);
                    mTipTv.setVisibility(VISIBLE);
                    mDelegate.onIndexViewSelectedChanged(this, LETTERS[index]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the selection lets the next touch on the same letter report it again.
                mSelected = -1;
                mTipTv.setVisibility(GONE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface Delegate {
        void onIndexViewSelectedChanged(IndexView indexView, String text);
    }
}
