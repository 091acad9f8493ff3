/*
 * Hosts five MyOrderFragment tabs, all with way 1, on the order_main_other_lay layout, with a back
 * button and a fixed title. The tabs filter by refStatus 0, 1, 2, 4 and 5, and only the last one
 * passes evaluateState 2.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

public class MyOrderOtherFragmentActivity extends BasePageFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.order_main_other_lay);
    }

    @Override
    protected void init() {
        super.init();
        isShowBack = true;
        title = "\u4e0a\u95e8\u6d88\u8d39\u8ba2\u5355";
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Differs from MyOrderFragmentActivity only in layout, title and way, and in using
        // refStatus 4 where that activity uses 3.
        fragments.add(MyOrderFragment.newInstance(1, 0, 0));
        fragments.add(MyOrderFragment.newInstance(1, 1, 0));
        fragments.add(MyOrderFragment.newInstance(1, 2, 0));
        fragments.add(MyOrderFragment.newInstance(1, 4, 0));
        fragments.add(MyOrderFragment.newInstance(1, 5, 2));
    }

}
