/*
 * Static helpers that build a protocol string with SocketProtocol and hand it to the shared
 * CimSocket instance through sendMsg.
 */
package com.misavan.xjwifi.net.socket;

public class SocketBuild {

    /**
     * 通知服务器登入成功,修改状态池中该用户状态
     */
    public static void sendEpServerLogIn(String sessionId, short status) {
        CimSocket cimSocket = CimSocket.getInstance();
        // The login packet carries the session id and status, and SocketProtocol fixes its resp at
        // 1.
        String xml = SocketProtocol.getEpServerLogInXML(sessionId, status);
        cimSocket.sendMsg(xml);
    }

    /**
     * 设置个人状态
     */
    public static void sendMySetStatus(short status) {
        CimSocket cimSocket = CimSocket.getInstance();
        // Status changes go out with message id 0 rather than an id taken from allocSendIndexId.
        int messageId = 0;
        String xml = SocketProtocol.getMySetStatusXml(messageId, status);
        cimSocket.sendMsg(xml);
    }

    /**
     * 保持通信
     */
    public static void sendStatusPackageXml() {
        // The keep-alive is the fixed short packet <c/>, with no session id or message id.
        CimSocket.getInstance().sendMsg("<c/>");
    }

    /**
     * 查询好友的状态
     */
    public static void sendUserStatus(long fromId) {
        CimSocket cimSocket = CimSocket.getInstance();
        // A fresh id is taken from the socket for each query.
        int messageId = cimSocket.allocSendIndexId();
        String xml = SocketProtocol.getQueryStatusMessageXml(messageId, fromId);
        cimSocket.sendMsg(xml);
    }

    /**
     * 发送聊天悄悄话消息
     */
    public static void sendChatMessage(int respId, int type, long fromId, String fromName, String content) {
        CimSocket cimSocket = CimSocket.getInstance();
        // The caller supplies respId, so the id must be allocated before this call.
        String xml = SocketProtocol.getChatMessageXml(respId, fromId, fromName, content);
        cimSocket.sendMsg(xml);
    }

    /**
     * 发送自定义表情的消息
     */
    public static void sendCustomFaceXml(int respId, int type, long fromId, String fromName, String content) {
        CimSocket cimSocket = CimSocket.getInstance();
        String xml = SocketProtocol.getCustomFaceXml(respId, fromId, fromName, content);
        cimSocket.sendMsg(xml);
    }

    /**
     * 发送聊天语音类型的消息
     */
    public static void sendVoiceMessage(int respId, long fromId, String fromName, String content) {
        CimSocket cimSocket = CimSocket.getInstance();
        String xml = SocketProtocol.getVoiceMessageXml(respId, fromId, fromName, content);
        cimSocket.sendMsg(xml);
    }

}
