/*
 * Lists chat contacts for one queryType, which newInstance stores in the arguments and init reads
 * back. The list loads whenever the page becomes visible to the user, and getListData asks
 * ConnectBill for that page of contacts with this queryType, with the answer coming back on
 * pagingHandler. buildListeners installs a static refresh hook for this type, so other code can
 * reload the list without a progress indicator; onDestroy clears the hooks. Taps open the user's
 * own profile or another user's profile, passing the queryType along.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.chat.ContactsUserAdapter;
import com.misavan.xjwifi.R;

/**
 * 聊天联系人
 */
public class ContactsUserFragment extends ListFragment<UserInfo> {

    private CacheManager cacheManager;
    /**
     * Sent as the search name on every request; nothing here changes it from its initial value.
     */
    private String userName = INIT_NODATA_NULL;
    private int queryType = 0;
    private ConnectBill connectBill = new ConnectBill();

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay;
    }

    @Override
    protected void init() {
        cacheManager = new CacheManager(getApplicationContext());
        // Bundle.getInt returns 0 when the key is absent, so a fragment created without
        // newInstance acts as type 0.
        queryType = getArguments().getInt("queryType");
    }

    public static ContactsUserFragment newInstance(int message) {
        ContactsUserFragment f = new ContactsUserFragment();
        Bundle args = new Bundle();
        args.putInt("queryType", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page is shown, not only the first time.
        if (isVisibleToUser)
            pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three slots are cleared, not just the one for this instance's queryType, so
        // destroying any page removes its siblings' hooks as well.
        XListeners.contactsUserFragmentList0 = null;
        XListeners.contactsUserFragmentList1 = null;
        XListeners.contactsUserFragmentList3 = null;
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();

        // Each queryType has its own static slot, so a single list can be refreshed from elsewhere
        // with message PAGE_GET_LIST_NOPROSS.
        switch (queryType) {
            case 0:
                XListeners.contactsUserFragmentList0 = new XListeners.ContactsUserFragmentList() {

                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 1:
                XListeners.contactsUserFragmentList1 = new XListeners.ContactsUserFragmentList() {

                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 3:
                XListeners.contactsUserFragmentList3 = new XListeners.ContactsUserFragmentList() {

                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
        }

    }

    @Override
    protected void getOnItemClickListener(Object object) {
        UserInfo userInfo = (UserInfo) object;
        if (userInfo != null) {
            Intent intent = new Intent();
            if (cacheManager.getUserInfo(getApplicationContext()).getId() == userInfo.getId()) {
                intent.setClass(getFragmentActivity(), MyUserInfoActivity.class);
            } else {
                intent.putExtra("isStartChatActivity", false);
                intent.putExtra("id", userInfo.getId());
                // When the name is empty, the id is sent as "userName" instead, so the profile
                // screen still has a label.
                if (!userInfo.getName().equals("")) {
                    intent.putExtra("userName", userInfo.getName());
                } else {
                    intent.putExtra("userName", userInfo.getId());
                }
                // queryType goes with the intent so the profile screen knows which contact list it
                // came from.
                intent.putExtra("queryType", queryType);
                intent.putExtra("logo", userInfo.getLogo());
                intent.setClass(getFragmentActivity(), OhterUserInfoActivity.class);
            }

            startActivity(intent);
        }
    }

    @Override
    protected HolderAdapter<UserInfo> registerAdapter() {
        return new ContactsUserAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        // 获取数据
        connectBill.getContactsUser(pagingHandler, getApplicationContext(), getStart() - 1,
            getEnd(), userName, queryType);
    }

    @Override
    public void onClick(View v) {

    }

}
