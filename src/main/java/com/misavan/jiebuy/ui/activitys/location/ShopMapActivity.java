/*
 * An activity shell: the BaseActivity hooks and the click handler are all empty, so it builds no
 * views, loads no data and ignores clicks.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;

public class ShopMapActivity extends BaseActivity{

    /**
     * 构建 convert View
     */
    @Override
    protected void buildConvertView() {

    }

    /**
     * 构建数据
     */
    @Override
    protected void buildData() {

    }

    /**
     * 构建监听者
     */
    @Override
    protected void buildListeners() {

    }

    /**
     * 处理点击
     */
    @Override
    public void onClick(View v) {

    }
}
