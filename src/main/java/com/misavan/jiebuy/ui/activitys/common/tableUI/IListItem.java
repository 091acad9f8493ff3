/*
 * Lets a row expose and change its click state, as BasicItem does.
 */
package com.misavan.jiebuy.ui.activitys.common.tableUI;

public interface IListItem {
    //判断是否可以点击 
    boolean isClickable();
    void setClickable(boolean clickable);
}
