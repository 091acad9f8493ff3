/*
 * Hosts five MyOrderFragment tabs, all with way 2, on the order_main_lay layout, with a back
 * button and a fixed title. The tabs filter by refStatus 0, 1, 2, 3 and 5, and only the last one
 * passes evaluateState 2.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

public class MyOrderFragmentActivity extends BasePageFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.order_main_lay);
    }

    @Override
    protected void init() {
        super.init();
        isShowBack = true;
        title = "\u9001\u8d27\u4e0a\u95e8\u8ba2\u5355";
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Tabs appear in list order. No tab here uses refStatus 4.
        fragments.add(MyOrderFragment.newInstance(2, 0, 0));
        fragments.add(MyOrderFragment.newInstance(2, 1, 0));
        fragments.add(MyOrderFragment.newInstance(2, 2, 0));
        fragments.add(MyOrderFragment.newInstance(2, 3, 0));
        fragments.add(MyOrderFragment.newInstance(2, 5, 2));
    }

}
