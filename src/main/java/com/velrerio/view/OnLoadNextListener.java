/*
 * Callback that BaseRecyclerView makes when the last item becomes visible.
 */
package com.velrerio.view;

/**
 * 列表滑到底部时加载下一页
 */
public interface OnLoadNextListener {

    void onLoadNext();
}
