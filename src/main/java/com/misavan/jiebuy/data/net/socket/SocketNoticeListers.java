/*
 * Holds one shared, lazily created instance whose public fields are callbacks. UI screens assign
 * these fields and socket-side code calls them. Most callback types have a field for one-to-one
 * chat and a second field for group chat. All fields start null, so callers must check a field
 * before invoking it. clearInstance drops the shared object. The next getInstance then builds a
 * new one with every field null again, and earlier registrations are lost.
 */
package com.misavan.jiebuy.data.net.socket;

/**
 * socket 接收到以后通知需要更新自己的ui
 */
public class SocketNoticeListers {

    private static SocketNoticeListers chatListerInter;

    public static SocketNoticeListers getInstance() {
        // The instance is created on the first call, and the same object is returned until
        // clearInstance runs.
        if (null == chatListerInter) {
            chatListerInter = new SocketNoticeListers();
        }
        return chatListerInter;
    }

    public static void clearInstance() {
        // Listeners set on the old instance are not carried over to the one created next.
        if (null != chatListerInter) {
            chatListerInter = null;
        }
    }

    /**
     * 主界面监听器
     */
    public MainActivityLister mainActivityLister;
    /**
     * Group-screen counterpart of mainActivityLister, using the same interface.
     */
    public MainActivityLister mainGroupActivityLister;
    /**
     * 聊天界面粘贴 监听器
     */
    public ChatActivityLister chatActivityLister;
    public ChatActivityLister groupChatActivityLister;

    /**
     * 聊天界面表情操作
     */
    public ChatExpressLister chatExpressLister;

    /**
     * 聊天界面关闭多媒体录音监听器
     */
    public ChatSayLister chatSayLister;
    public ChatSayLister groupChatSayLister;

    /**
     * 聊天界面加更多
     */
    public ChatMoreLister chatMoreLister;
    public ChatMoreLister groupChatMoreLister;

    /**
     * 聊天界面关闭键盘
     */
    public ChatKeyLister chatKeyLister;
    public ChatKeyLister groupChatKeyLister;

    /**
     * 聊天历史记录界面监听实现
     */
    public ChatRecordActivityLister chatRecordActivityLister;
    public ChatSysMesageActivityLister chatSysMesageActivityLister;
    /**
     * 聊天信息修改排列顺序监听器
     */
    public UpdateChatRecordSortLister updateChatRecordSortLister;

    /**
     * 聊天信息修改监听器
     */
    public UpdateChatRecordActivityLister updateChatRecordActivityLister;
    public UpdateChatRecordActivityLister updateGroupChatRecordActivityLister;
    /**
     * 用户聊天信息listener
     */
    public UpdateUserchatLastMessageTextByIdLister updateUserchatLastMessageTextByIdLister;

    /**
     * 聊天界面播放关闭声音监听器
     */
    public ChatPlaySoundLister playSoundLister;
    public ChatStopSoundLister stopSoundLister;
    /**
     * A second, independent stop callback of the same type as stopSoundLister.
     */
    public ChatStopSoundLister stopSoundListerInner;
    /**
     * 聊天界面信息显示发送状态监听器
     */
    public ChatSendStateLister sendStateLister;
    public ChatSendStateLister groupSendStateLister;
    /**
     * 聊天界面重发监听器
     */
    public ChatRepeatLister repeatLister;
    public ChatRepeatLister groupRepeatLister;

    /**
     * Adapter-refresh hooks for the one-to-one and group message lists.
     */
    public ChatMsgAdapterUpate chatMsgAdapterUpate;
    public ChatMsgAdapterUpate groupChatMsgAdapterUpate;

    /**
     * Receives a single total message count.
     */
    public interface MainActivityLister {
        /**
         * 
         * @param msgCount
         *            总消息数
         */
        public void sendMsgNum(int msgCount);
    }

    /**
     * Receives a ChatMsgEntity to display.
     */
    public interface ChatActivityLister {
        /**
         * 
         * @param msgpath
         *            信息内容
         */
        public void sendMsg(ChatMsgEntity msgpath);
    }

    public interface ChatExpressLister {
        public void hiddenExpressView();
    }

    public interface ChatSayLister {
        public void hiddenSay();
    }

    public interface ChatMoreLister {
        public void hiddenMoreView();
    }

    /**
     * Has two separate methods to show and to hide the keyboard.
     */
    public interface ChatKeyLister {

        public void showKey();

        public void hiddenKey();

    }

    /**
     * Takes no arguments, so the implementer must re-read its own data when called.
     */
    public interface ChatMsgAdapterUpate {
        public void notifyDataSetChanged();
    }

    /**
     * Receives the count together with the ChatMsgEntity it concerns.
     */
    public interface ChatRecordActivityLister {

        public void sendMsgNum(int msgCount, ChatMsgEntity msgEntity);
    }

    public interface ChatSysMesageActivityLister {
        public void sendMsgNum(int msgCount);
    }

    public interface UpdateChatRecordSortLister {
        public void updateMsg(long id);
    }

    public interface UpdateChatRecordActivityLister {
        public void updateMsg(long id);
    }

    /**
     * Updates the last message text and time for an id, or removes the entry for that id.
     */
    public interface UpdateUserchatLastMessageTextByIdLister {

        public void sendMsgNum(long id, String message, long createtime);

        public void removeMsgNum(long id);
    }

    public interface ChatPlaySoundLister {

        public void play();

    }

    public interface ChatStopSoundLister {

        public void stop();

    }

    /**
     * Receives a resp value and a status for a sent message.
     */
    public interface ChatSendStateLister {
        public void sendState(int resp, int status);
    }

    /**
     * Receives the ChatMsgEntity to be sent again.
     */
    public interface ChatRepeatLister {
        public void repeat(ChatMsgEntity Entity);
    }

}
