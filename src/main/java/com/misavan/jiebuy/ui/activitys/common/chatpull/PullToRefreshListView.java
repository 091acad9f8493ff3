/*
 * List version of the pull-to-refresh container: it puts a CustomListView in as the refreshable
 * view and allows a pull only when the list sits at its top or bottom edge. An empty list counts
 * as ready at both edges, so with MODE_BOTH it can be refreshed in either direction.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.misavan.jiebuy.ui.activitys.common.tree.CustomListView;

/**
 * Pull-to-refresh around a CustomListView (the refreshableView).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the base constructor, so the layout's XML attrs reach the list as well.
        return new CustomListView(context, attrs);
    }

    /**
     * Replaces the list's own scroll listener, so the given one must forward to the list when the
     * load-more callback is still wanted.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    /**
     * 设置无数据时显示的图片和文字
     */
    public void setLableAndPicture(int resImage, String text) {
        // Changes only the content of the no-data layout; showing it is still up to the caller
        // through noDataLoadingLayout.
        noDataImageView.setImageResource(resImage);
        noDataTextView.setText(text);
    }

    @Override
    protected boolean isReadyForPullDown() {
        if (refreshableView.getCount() == 0) {
            return true;
        }
        if (refreshableView.getFirstVisiblePosition() == 0) {
            View first = refreshableView.getChildAt(0);
            // At the first item the list is at its top only when that row's top is not above the
            // list; a null child means nothing is laid out yet and counts as ready.
            return first == null || first.getTop() >= 0;
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        int count = refreshableView.getCount();
        if (count == 0) {
            return true;
        }
        if (refreshableView.getLastVisiblePosition() == count - 1) {
            View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
            // e.g. with 20 items and position 19 visible, pull-up is ready only when that row's
            // bottom fits within the list height, so a half-shown last row still blocks it.
            return last == null || last.getBottom() <= refreshableView.getHeight();
        }
        return false;
    }
}
