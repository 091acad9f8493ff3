/*
 * Callback slots for chat screen events, one public field per interface, kept on the one shared
 * instance that getInstance returns. Every field starts as null and stays null until some code
 * assigns it, so a caller must check a field before invoking it. Several interfaces have identical
 * method shapes but are distinct types, so each listener occupies its own slot and assigning one
 * never replaces another.
 */
package com.misavan.xjwifi.net.socket;

import com.misavan.xjwifi.vo.chat.ChatMsgEntity;

public class SocketNoticeListers {

    /**
     * 查询聊天记录数据库的表改变了
     */
    public interface UpdateChatRecordSortLister {
        void updateMsg(long friendId);
    }

    public UpdateChatRecordSortLister updateChatRecordSortLister;

    /**
     * 向聊天主界面发送消息个数接口
     */
    public interface MainActivityLister {
        void sendMsgNum(final int num);
    }

    public MainActivityLister mainActivityLister;

    /**
     * 向系统消息主界面发送消息个数接口
     */
    public interface ChatSysMesageActivityLister {
        void sendMsgNum(final int num);
    }

    public ChatSysMesageActivityLister chatSysMesageActivityLister;

    /**
     * 向聊天记录主界面发送消息个数接口
     */
    public interface ChatRecordActivityLister {
        /**
         * Unlike the count-only listeners, this one also passes the message along with the count.
         */
        void sendMsgNum(final int num, final ChatMsgEntity msg);
    }

    public ChatRecordActivityLister chatRecordActivityLister;

    /**
     * 向聊天记录主界面更新数据接口
     */
    public interface UpdateChatRecordActivityLister {
        void updateMsg(long friendId);
    }

    public UpdateChatRecordActivityLister updateChatRecordActivityLister;

    /**
     * 查询聊天界面的数据是否改变了
     */
    public interface ChatMsgAdapterUpate {
        void notifyDataSetChanged();
    }

    public ChatMsgAdapterUpate chatMsgAdapterUpate;

    /**
     * 通知聊天界面主activity，接收到消息
     */
    public interface ChatActivityLister {
        void sendMsg(ChatMsgEntity msg);
    }

    public ChatActivityLister chatActivityLister;

    /**
     * 向聊天主界面发送消息数量，一个人对应多少条信息
     */
    public interface ChatSendStateLister {
        void sendState(int id, int msgNum);
    }

    public ChatSendStateLister sendStateLister;

    /**
     * 聊天界面，隐藏表情view
     */
    public interface ChatExpressLister {
        void hiddenExpressView();
    }

    public ChatExpressLister chatExpressLister;

    public interface ChatMoreLister {
        void hiddenMoreView();
    }

    public ChatMoreLister chatMoreLister;

    public interface ChatSayLister {
        void hiddenSay();
    }

    public ChatSayLister chatSayLister;

    public interface ChatKeyLister {
        void hiddenKey();

        void showKey();
    }

    public ChatKeyLister chatKeyLister;

    public interface ChatRepeatLister {
        void repeat(ChatMsgEntity msg);
    }

    public ChatRepeatLister repeatLister;

    /**
     * 播放语音
     */
    public interface ChatPlaySoundLister {
        void play();
    }

    public ChatPlaySoundLister playSoundLister;

    /**
     * 停止语音
     */
    public interface ChatStopSoundLister {
        void stop();
    }

    public ChatStopSoundLister stopSoundLister;

    /**
     * 强制下线
     */
    public interface ForcedlogoffLister {
        void forcedlogoff();
    }

    public ForcedlogoffLister forcedlogoffLister;


    /**
     * Created lazily, so it is null until the first getInstance call.
     */
    private static SocketNoticeListers chatListerInter;

    public static SocketNoticeListers getInstance() {
        // Later calls return the same instance, so a listener assigned through one call is visible
        // through every other.
        if (chatListerInter == null) {
            chatListerInter = new SocketNoticeListers();
        }
        return chatListerInter;
    }
}
