// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter.BGAViewHolderHelper): access to one item view.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BGAViewHolderHelper {
    private final BGARecyclerViewAdapter<?> mAdapter;
    private final RecyclerView.ViewHolder mHolder;

    BGAViewHolderHelper(BGARecyclerViewAdapter<?> adapter, RecyclerView.ViewHolder holder) {
        mAdapter = adapter;
        mHolder = holder;
    }

    public <T extends View> T getView(int viewId) {
        return mHolder.itemView.findViewById(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BGAViewHolderHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** A click on this child goes to the adapter's BGAOnItemChildClickListener with the item's position. */
    public void setItemChildClickListener(int viewId) {
        // A child id missing from the item view throws here; the library skips such an id.
        getView(viewId).setOnClickListener(v -> {
            BGAOnItemChildClickListener listener = mAdapter.mOnItemChildClickListener;
            if (listener != null) {
                listener.onItemChildClick(mAdapter.mRecyclerView, v, mHolder.getAdapterPosition());
            }
        });
    }
}
