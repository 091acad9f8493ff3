/*
 * Lists the system messages of one channel, chosen by the "ucId" intent extra, inside a single
 * ListFragment. init sets the channel id, the derived adapter type and the title, and initFragment
 * installs MyListFragment. That fragment loads pages through CimChatMessageBill and the paging
 * handler. Its click handler opens order details or a web page, and a long press asks to delete
 * the message. Resuming clears the channel's cache entry, and destroying the screen notifies any
 * registered socket listeners.
 */
package com.misavan.jiebuy.ui.activitys.sysmessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.misavan.jiebuy.bl.bill.CimChatMessageBill;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.chat.SysMessageListAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

public class SysMessageListActivity extends AbsFragmentActivity {

    /**
     * Derived in init as ucId + 199999, so ucId 3 gives 200002; it is passed to the list adapter.
     */
    private long type;
    /**
     * Selects the title, the messages loaded and the cache entry cleared on resume.
     */
    private long ucId;


    private CimChatMessageBill cimChatMessageBill = new CimChatMessageBill();

    private SocketNoticeListers msgLister;


    private CacheManager cacheManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.base_frame_lay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground and removes the cache entry keyed by ucId.
        cacheManager.remove(getApplicationContext(), ucId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each listener is called only when registered: the chat record listener receives ucId,
        // and the main listener receives the count from cacheManager.fullCount().
        if (msgLister.updateChatRecordActivityLister != null)
            msgLister.updateChatRecordActivityLister.updateMsg(ucId);

        if (msgLister.mainActivityLister != null)
            msgLister.mainActivityLister.sendMsgNum(cacheManager.fullCount());

    }

    public static class MyListFragment extends ListFragment<SysMessage> {//系统消息列表

        /**
         * The fragment reaches the activity's fields through this cast, so it only works when
         * hosted by SysMessageListActivity.
         */
        private SysMessageListActivity host() {
            return (SysMessageListActivity) getFragmentActivity();
        }

        @Override
        public int onMyCreateView() {
            return R.layout.base_list_lay;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected void getOnItemClickListener(Object obj) {
            final SysMessage sysMessage = (SysMessage) obj;
            if (sysMessage != null) {
                //是订单 进入{订单详情}
                if (sysMessage.getType() == 20 && sysMessage.getOrderId() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", sysMessage.getOrderId());
                    StartActivityUtils.startActivity(getFragmentActivity(), OrderInfoActivity.class, intent);
                } else if (sysMessage.getHref() != null && !sysMessage.getHref().equals("") && !sysMessage.getHref().equals("/web/index.ashx")) {
                    //有连接 进入WebView

                    Intent intent = new Intent();
                    // The {sessionId} placeholder becomes "sessionId=" plus the current session,
                    // so "/p?{sessionId}" with session abc gives "/p?sessionId=abc".
                    intent.putExtra("url", sysMessage.getHref().replace("{sessionId}", "sessionId=" + host().cacheManager.getUserInfo(getApplicationContext()).getSessionId()));
                    intent.setClass(getFragmentActivity(), WebViewActivity.class);
                    startActivity(intent);
                }
            }
        }

        @Override
        protected void getOnItemLongClickListener(Object obj) {
            SysMessage chatMessage = (SysMessage) obj;

            showDel(chatMessage.getId());
        }

        /**
         * Both buttons dismiss the dialog; only the submit button with an id above zero deletes
         * the message.
         */
        public void showDel(final long id) {
            final CustomAlertDialog ad = new CustomAlertDialog(getFragmentActivity());
            ad.setMessage(getApplicationContext().getString(R.string.is_delete_sysmsg));
            ad.setNegativeButton(R.id.submit_butt, getApplicationContext().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                            if (id > 0) {
                                removeItem(id);
                            }
                        }
                    } , 0);
            ad.setNegativeButton(R.id.cancel_butt, getApplicationContext().getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                        }
                    },0);
        }

        private void removeItem(long id) {

            //根据chatRecord.id删除内存中的记录
            host().cimChatMessageBill.delSysMessageListById(getApplicationContext(), id);
            // After the delete, the list is reloaded through the paging handler, then the
            // channel's last message text is updated for the current user.
            pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);

            host().cimChatMessageBill.updateUserchatLastMessageText(getApplicationContext(),host().cacheManager.getUserInfo(getApplicationContext()).getId(),host().ucId);

        }

        @Override
        protected void buildConvertData() {
            super.buildConvertData();
            // Requests the first page once the base setup has run.
            pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
        }

        @Override
        protected HolderAdapter<SysMessage> registerAdapter() {
            return new SysMessageListAdapter(getFragmentActivity(), host().type);
        }

        @Override
        protected void getListData() {
            // Loads the page given by getPage and getEnd for the current user and ucId; the
            // results return through pagingHandler.
            host().cimChatMessageBill.getSysMessageList(getApplicationContext(), this.pagingHandler,
                    host().cacheManager.getUserInfo(getApplicationContext()).getId(), host().ucId, this.getPage(), this.getEnd());
        }
    }


    @Override
    protected void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Puts the system message list into the content container.
        MyListFragment listFragment = new MyListFragment();
        fragmentTransaction.replace(R.id.content, listFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void init() {
        super.init();
        cacheManager = new CacheManager(getApplicationContext());
        msgLister = SocketNoticeListers.getInstance();
        // getExtras() is used without a null check, so callers must start this screen with a
        // "ucId" extra.
        ucId = getIntent().getExtras().getLong("ucId");
        type = ucId + 199999L;
        title = getTitleByUid(ucId);
    }


    /**
     * Ids 1 to 6 map to fixed Chinese titles, and any other id gets the generic message title.
     */
    private String getTitleByUid(long chatId) {
        if (chatId == 1L)
            return "新闻";
        else if (chatId == 2L)
            return "会员卡";
        else if (chatId == 3L)
            return "优惠劵";
        else if (chatId == 4L)
            return "积分";
        else if (chatId == 5L)
            return "话费";
        else if (chatId == 6L)
            return "活动";
        else
            return "消息";
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initData() {

    }

}
