/*
 * A ListView that is its own scroll listener. Each scroll event records the first visible index,
 * the visible count and the total count. When scrolling comes to rest with the last item in view,
 * it calls the registered load-data callback. The refresh listener is only stored here.
 */
package com.misavan.jiebuy.ui.activitys.common.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    private int visibleItem;
    private int totalItem;
    public onTouchHideLister touchHideLister;
    public OnRefreshListener refreshListener;
    private int firstItemIndex;
    public OnScrollLoadDataListener onScrollLoadDataListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Registering itself is what fills the three position fields. Another setOnScrollListener
        // call would replace this and stop the load callback.
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void onRefreshComplete() {

    }

    private void onScrollLoadData() {
        // With no listener set, reaching the end does nothing.
        if (onScrollLoadDataListener != null) {
            onScrollLoadDataListener.onScrollLoadData();
        }
    }

    public OnScrollLoadDataListener getOnScrollLoadDataListener() {
        return onScrollLoadDataListener;
    }

    public void setOnScrollLoadDataListener(OnScrollLoadDataListener onScrollLoadDataListener) {
        this.onScrollLoadDataListener = onScrollLoadDataListener;
    }

    public void onScroll(AbsListView arg0, int firstVisiableItem, int visibleItem,
                         int totalItem) {
        this.firstItemIndex = firstVisiableItem;
        this.visibleItem = visibleItem;
        this.totalItem = totalItem;

    }

    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // The end is reached when first plus visible equals total. For example, with 20 items,
        // first 15 and visible 5, 15+5=20, so going idle triggers a load. It fires only on the
        // idle state, not while flinging.
        if (totalItem == (firstItemIndex + visibleItem) && arg1 == SCROLL_STATE_IDLE) {
            onScrollLoadData();
        }

    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnScrollLoadDataListener {
        void onScrollLoadData();
    }

    public interface onTouchHideLister {
        public void onTouch(int position);
    }
}
