/*
 * Shows a list of photo paths as a three-column grid of square cells, with an optional add tile
 * after the last photo. PhotoAdapter reads the shared list mData and the flags mEditable,
 * mPlusEnable and mMaxItemCount to decide how many cells there are and what each one shows. Every
 * setter that changes those inputs calls notifyDataSetChanged so the cells are rebuilt. Taps in
 * PhotoHolder and drag moves in DragCallback go to the Delegate, which always receives the same
 * live mData list. A drag also reorders that list in place.
 */
package com.wt.car.user.utils.bga;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wt.car.user.utils.recyclerview.GridSpacingItemDecoration;

import java.util.ArrayList;

/**
 * A 3-column grid of chosen photo paths. When editable each photo has a delete mark and, while
 * there is room and plusEnable is on, an add tile follows the photos; when sortable too, a long
 * press drags a photo to a new place. Taps are reported to the Delegate.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    /**
     * The layout manager and the spacing decoration both use this value, so their column counts
     * always agree.
     */
    private static final int SPAN = 3;

    /**
     * setData stores the caller's list itself and does not copy it. getData and every Delegate
     * callback hand back this same object, so a change made there shows up in the grid after the
     * next notify.
     */
    private ArrayList<String> mData = new ArrayList<>();
    /**
     * This limit only hides the add tile once the photo count reaches it; setData and addMoreData
     * do not cut the list down.
     */
    private int mMaxItemCount = 9;
    private boolean mEditable = true;
    private boolean mPlusEnable = true;
    private boolean mSortable;
    private Delegate mDelegate;
    private final PhotoAdapter mAdapter = new PhotoAdapter();

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN));
        // Puts dp(4) pixels between neighbouring cells and leaves no margin around the outside of
        // the grid.
        addItemDecoration(new GridSpacingItemDecoration(SPAN, dp(4), false));
        setNestedScrollingEnabled(false);
        setAdapter(mAdapter);
        // The helper is always attached; DragCallback decides on each long press whether a drag
        // may start.
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        // Whether the add tile is shown depends on the maximum, so the whole grid is rebound.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        // Editable mode controls both the add tile and the delete marks, so every cell must be
        // rebound.
        mAdapter.notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        mAdapter.notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        // No notify is needed here, because isLongPressDragEnabled is asked again at each long
        // press.
        mSortable = sortable;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** The photo paths in their shown order. */
    public ArrayList<String> getData() {
        return mData;
    }

    /** Replaces the photos; null clears them. */
    public void setData(ArrayList<String> data) {
        // A null argument is replaced with an empty list, so mData is never null.
        mData = data != null ? data : new ArrayList<String>();
        mAdapter.notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<String> data) {
        // data must not be null, because addAll throws on null.
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // position must be a photo index from 0 to size − 1; the add tile's position would throw.
        mData.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    /** The number of photos. */
    public int getItemCount() {
        // Counts photos only; the adapter's count can be one higher because of the add tile.
        return mData.size();
    }

    private boolean isPlus(int position) {
        // When the add tile is present it always comes straight after the photos. With 4 photos,
        // positions 0–3 are photos and position 4 is the add tile.
        return position == mData.size();
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel. For example, 4 dp at density 2.625 is 10.5, plus 0.5 gives
        // 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PhotoAdapter extends Adapter<PhotoHolder> {
        @Override
        public int getItemCount() {
            // With a maximum of 9, 8 photos give 9 cells including the add tile, while 9 photos
            // give 9 cells and no add tile.
            boolean plus = mEditable && mPlusEnable && mData.size() < mMaxItemCount;
            return mData.size() + (plus ? 1 : 0);
        }

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            boolean plus = isPlus(position);
            // Holders are reused, so both visibilities are set on every bind, not only the one
            // that changes.
            holder.plus.setVisibility(plus ? VISIBLE : GONE);
            holder.delete.setVisibility(!plus && mEditable ? VISIBLE : GONE);
            if (plus) {
                // Clearing stops a recycled cell from keeping, or later receiving, the image of
                // the photo it showed before.
                Glide.with(getContext()).clear(holder.image);
            } else {
                Glide.with(getContext()).load(mData.get(position)).centerCrop().into(holder.image);
            }
        }
    }

    private class PhotoHolder extends ViewHolder implements OnClickListener {
        final ImageView image;
        final TextView plus;
        final TextView delete;

        PhotoHolder(Context context) {
            // SquareLayout makes each cell as tall as its column is wide.
            super(new SquareLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            root.setBackgroundColor(Color.parseColor("#F2F2F2"));
            image = new ImageView(context);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            plus = new TextView(context);
            plus.setText("+");
            plus.setTextSize(40);
            plus.setTextColor(Color.parseColor("#999999"));
            plus.setGravity(Gravity.CENTER);
            root.addView(plus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setGravity(Gravity.CENTER);
            delete.setBackgroundColor(0x99000000);
            // The delete mark is added last, so it is drawn on top of the image, as a 20 dp square
            // in the top end corner.
            root.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
            // The cell and its delete mark share one listener, and onClick uses the clicked view
            // to tell them apart.
            itemView.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the current order after any drags.
            int position = getAdapterPosition();
            BGASortableNinePhotoLayout layout = BGASortableNinePhotoLayout.this;
            // The add tile is checked first because it has no entry in mData.
            if (isPlus(position)) {
                mDelegate.onClickAddNinePhotoItem(layout, v, position, mData);
            } else if (v == delete) {
                mDelegate.onClickDeleteNinePhotoItem(layout, v, position, mData.get(position), mData);
            } else {
                mDelegate.onClickNinePhotoItem(layout, v, position, mData.get(position), mData);
            }
        }
    }

    /** A cell as tall as it is wide. */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec, so the measured height equals the width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /** Long-press drag among the photos (not the add tile). */
    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            return mSortable && mEditable;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView rv, @NonNull ViewHolder holder) {
            // Returning no flags means the add tile can never be picked up.
            if (isPlus(holder.getAdapterPosition())) {
                return 0;
            }
            int dirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dirs, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            // Refusing a drop on the add tile keeps it after the last photo.
            if (isPlus(toPosition)) {
                return false;
            }
            // Removing and then inserting shifts the items in between. For example, moving 0 to 2
            // turns [a,b,c,d] into [b,c,a,d].
            mData.add(toPosition, mData.remove(fromPosition));
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            // ItemTouchHelper calls onMove for each cell passed, so one long drag can report
            // several exchanges.
            mDelegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, fromPosition, toPosition, mData);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder holder, int direction) {
        }
    }

    /**
     * Set a Delegate before the grid receives taps or drags, because the click and move handlers
     * call it directly.
     */
    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
