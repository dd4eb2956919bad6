/*
 * Adds an end-of-list trigger to RecyclerView: a scroll listener installed in the constructor
 * calls the load-next listener when the last item is visible. The caller sets the loading flag
 * while a page is fetched, which suppresses repeat calls.
 */
package com.velrerio.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 向上滑到最后一项且不在加载中时，回调 OnLoadNextListener.onLoadNext。
 */
public class BaseRecyclerView extends RecyclerView {

    private OnLoadNextListener loadNextListener;

    private boolean loading;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolls toward the end count, and only with a LinearLayoutManager or a
                // subclass of it.
                if (dy <= 0 || loading || loadNextListener == null || getAdapter() == null
                        || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                // Example: with 20 items, last visible position 19 fires, and each further scroll
                // event fires again unless loading is set.
                if (last == getAdapter().getItemCount() - 1) {
                    loadNextListener.onLoadNext();
                }
            }
        });
    }

    public void setLoadNextListener(OnLoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    public void setLoadingState(boolean loading) {
        this.loading = loading;
    }
}
