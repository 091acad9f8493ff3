/*
 * Declares two setters that each take a View to use as the empty view.
 */
package com.misavan.jiebuy.ui.activitys.common.tree;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View empty);

    public void setEmptyViewInternal(View empty);
}
