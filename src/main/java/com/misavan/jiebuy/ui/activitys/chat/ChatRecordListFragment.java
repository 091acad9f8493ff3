/*
 * Shows a paged list of nearby users. buildConvertData reads the saved location and triggers the
 * first page load. getListData then sends the coordinates and the current filters to ConnectBill,
 * which answers on pagingHandler. Filters arrive through a static callback in XListeners that this
 * fragment installs in buildListeners and clears in onDestroy; each callback stores the new values
 * and reloads the list. Taps open either the user's own profile or another user's profile, at most
 * once per 800 ms.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.chat.ChatRecordAdapter;
import com.misavan.xjwifi.R;

import java.util.Calendar;

/**
 * 附近的用户列表
 */
public class ChatRecordListFragment extends ListFragment<UserInfo> {

    /** 最小点击延迟的毫秒数 */
    public static final int MIN_CLICK_DELAY_TIME = 800;

    private CacheManager cacheManager;

    /**
     * x holds latitude and y holds longitude (see buildConvertData); both stay -1 until the
     * location is read.
     */
    private double x = -1, y = -1;
    /**
     * age, cons and sexCode keep these initial values until the filter callback replaces them, and
     * they are sent to the server as they are.
     */
    private String age = INIT_NODATA_NULL;
    private int cons = -1;
    private int sexCode = -1;
    private ConnectBill connectBill = new ConnectBill();
    private CommonBill commonBill = new CommonBill();
    private long lastTime = 0;

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay;
    }

    @Override
    protected void init() {
        cacheManager = new CacheManager(getApplicationContext());
    }


    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        LocationInfo locInfo = commonBill.getLocationInfo(getApplicationContext());
        y = locInfo.getLongitude();
        x = locInfo.getLatitude();
        // The first load happens only once the coordinates are set.
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The hook is static, so it is cleared here to stop filter changes from reaching a
        // destroyed fragment.
        XListeners.getNearbyUserSearch = null;
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();
        XListeners.getNearbyUserSearch = new XListeners.GetNearbyUserSearch() {

            @Override
            public void callback(int sexCode, String age, int cons) {

                ChatRecordListFragment.this.age = age;
                ChatRecordListFragment.this.sexCode = sexCode;
                ChatRecordListFragment.this.cons = cons;

                // Each filter change reloads the list from the first page request with the new
                // values.
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
            }
        };
    }

    @Override
    protected void getOnItemClickListener(Object object) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: taps at 5 000 ms and 5 600 ms differ by 600, not above 800, so the second is
        // dropped.
        if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            UserInfo userInfo = (UserInfo) object;
            if (userInfo != null) {
                Intent intent = new Intent();
                // A tap on your own entry, matched by id against the cached user, opens your own
                // profile with no extras.
                if (cacheManager.getUserInfo(getApplicationContext()).getId() == userInfo.getId()) {
                    intent.setClass(getFragmentActivity(), MyUserInfoActivity.class);
                } else {
                    intent.putExtra("isStartChatActivity", false);
                    intent.putExtra("id", userInfo.getId());
                    intent.putExtra("userName", userInfo.getName());
                    intent.putExtra("logo", userInfo.getLogo());
                    intent.setClass(getFragmentActivity(), OhterUserInfoActivity.class);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected HolderAdapter<UserInfo> registerAdapter() {
        return new ChatRecordAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        // Sends getStart() minus one as the start offset, along with latitude x, longitude y and
        // the three filters.
        connectBill.getNearbyUser(pagingHandler, getApplicationContext(), getStart() - 1,
            getEnd(), x, y, age, cons, sexCode);
    }

}
