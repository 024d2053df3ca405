/*
 * Stand-in for the EasyRecyclerView library (not served by any registry): a RecyclerView adapter
 * over a list of items, with an optional load-more footer. While more can be loaded the footer
 * shows the "more" layout and calls OnMoreListener.onMoreShow when it is bound; after stopMore it
 * shows the "no more" layout. The footer appears only below at least one item.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_MORE = -1001;
    private static final int TYPE_NO_MORE = -1002;

    private static final int STATUS_NONE = 0;
    private static final int STATUS_MORE = 1;
    private static final int STATUS_NO_MORE = 2;

    protected List<T> mObjects = new ArrayList<>();
    private final Context context;

    private int moreRes;
    private OnMoreListener moreListener;
    private int noMoreRes;
    private int status = STATUS_NONE;
    /** onMoreShow was called and no data or stopMore has answered it yet. */
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds an item row; by default passes the item to the holder's setData.
     */
    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Number of items, without the footer.
     */
    public int getCount() {
        return mObjects.size();
    }

    /**
     * Appends the items. With load-more set, the footer goes back to "more", or to "no more" when
     * nothing was added.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mObjects.addAll(collection);
        }
        if (moreListener != null) {
            if (collection == null || collection.isEmpty()) {
                stopMore();
                return;
            }
            status = STATUS_MORE;
            loadingMore = false;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setMore(@LayoutRes int res, OnMoreListener listener) {
        moreRes = res;
        moreListener = listener;
        status = STATUS_MORE;
        notifyDataSetChanged();
    }

    public void setNoMore(@LayoutRes int res) {
        noMoreRes = res;
    }

    /**
     * Ends loading more: the footer shows the "no more" layout, or goes away without one.
     */
    public void stopMore() {
        status = noMoreRes != 0 ? STATUS_NO_MORE : STATUS_NONE;
        loadingMore = false;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return status != STATUS_NONE && !mObjects.isEmpty();
    }

    @Override
    public final int getItemCount() {
        return mObjects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position >= mObjects.size()) {
            return status == STATUS_MORE ? TYPE_MORE : TYPE_NO_MORE;
        }
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(moreRes, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick();
                    }
                }
            });
            return new BaseViewHolder(view);
        }
        if (viewType == TYPE_NO_MORE) {
            return new BaseViewHolder(LayoutInflater.from(context).inflate(noMoreRes, parent, false));
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            OnBindViewHolder(holder, position);
            return;
        }
        if (status == STATUS_MORE && !loadingMore && moreListener != null) {
            loadingMore = true;
            // Posted so that a listener answering at once does not change the data during layout.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (moreListener != null) {
                        moreListener.onMoreShow();
                    }
                }
            });
        }
    }

    public interface OnMoreListener {
        /** The "more" footer came into view: load the next items. */
        void onMoreShow();

        /** The "more" footer was clicked. */
        void onMoreClick();
    }
}
