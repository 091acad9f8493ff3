/*
 * Builds a three-page contacts screen: each page is a ContactsUserFragment, with queryType 0, 1
 * and 3 in that order. The base class pages through the fragments list.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.xjwifi.R;

/**
 * 聊天联系人
 */
public class ContactsUserFragmentActivity extends BasePageFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.contact_main_lay);
    }

    @Override
    protected void init() {
        isShowBack = true;
        title = getResources().getString(R.string.contacts);
    }


    @Override
    protected void initFragment() {
        // The base class runs first, and only after that are the three pages appended, so their
        // order is the page order.
        super.initFragment();
        fragments.add(ContactsUserFragment.newInstance(0));
        fragments.add(ContactsUserFragment.newInstance(1));
        fragments.add(ContactsUserFragment.newInstance(3));
    }
}
