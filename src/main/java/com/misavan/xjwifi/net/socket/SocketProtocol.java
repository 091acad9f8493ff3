/*
 * Builds the XML strings sent over the socket. Each is a cim root with client gs, a type attribute
 * and usually a resp attribute holding a caller-supplied message id. Chat-style messages share one
 * layout: an optional userList of user ids, then a message element. Its remark attribute is the
 * base64 of a userInfo element carrying fromName, and its body is the base64 of the content.
 * Sender adds the NUL terminator when it queues the string.
 */
package com.misavan.xjwifi.net.socket;

import com.misavan.xjwifi.util.CimUtils;

import java.util.List;

/**
 * Desc: Socket协议的报文
 */
public class SocketProtocol {

    public static String getEpServerLogInXML(String sessionId, short status) {

        StringBuffer sb = new StringBuffer();
        // sessionId is inserted unchanged inside single quotes, and resp is fixed at 1.
        sb.append("<cim client=\"gs\" type=\"login\"  resp=\"1\" priority=\"0\" NotRecvStatus=\"1\"><user sessionId='");
        sb.append(sessionId);
        sb.append("' status='" + status + "'/></cim>");
        return sb.toString();
    }

    public static String getMySetStatusXml(long messageId, short myStatus) {
        StringBuffer sb = new StringBuffer();
        sb.append("<cim client=\"gs\" type=\"setStatus\" resp=\"" + messageId + "\">");
        sb.append("<user status=\"");
        sb.append(myStatus);
        sb.append("\"/></cim>");
        return sb.toString();
    }

    public static String getStatusPackageXml(String sessionId) {
        StringBuffer sb = new StringBuffer();
        // Uses the same fixed resp of 1, with status fixed at 10.
        sb.append("<cim client='gs' type='check' resp='1'>");
        sb.append("<user sessionId='");
        sb.append(sessionId);
        sb.append("' status='10'/>");
        sb.append("</cim>");
        return sb.toString();
    }

    public static String getQueryStatusMessageXml(int messageId, long fromId) {
        // For example, messageId 4 and fromId 88 give resp="4" and a single user element with
        // id="88".
        String xml = "<cim client=\"gs\" type=\"queryStatus\" resp=\"" + messageId + "\">" +
                "<userList><user id=\"" + fromId + "\"/></userList></cim>";
        return xml;
    }

    public static String getQueryListStatusMessageXml(List<Long> list, int messageId) {
        StringBuffer sb = new StringBuffer();
        sb.append("<cim client=\"gs\" type=\"queryStatus\" resp=\"");
        sb.append(messageId);
        sb.append("\"><userList>");
        // An empty list gives an empty userList element. For example, ids 5 and 9 give two user
        // elements in list order.
        for (Long id : list) {
            sb.append("<user id=\"");
            sb.append(id);
            sb.append("\"/>");
        }

        sb.append("</userList></cim>");
        return sb.toString();
    }

    public static String getRemarkXml(String fromName) {
        // CimUtils.getMsgId is called on every build, so each remark gets its own MsgId; only
        // userName is escaped.
        String remark = "<userInfo sendUserType=\"3\" MsgId=\"" + CimUtils.getMsgId() + "\" "
                + " userName=\"" + escapeXmlAttr(fromName) + "\"/>";
        return remark;
    }

    private static String escapeXmlAttr(String value) {
        // String.valueOf turns null into the text "null", so a null name does not throw here.
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Replaces the five XML special characters with entities, e.g. a&"b becomes
            // a&amp;&quot;b; all other characters pass through unchanged.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 聊天(悄悄话)
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @param content
     * @return
     */
    public static String getChatMessageXml(int messageId, long fromId, String fromName, String content) {
        // Differs from the custom face and voice wrappers only in the message type, which is 1
        // here.
        return basisChatMessage(messageId, fromId, fromName, content, (short) 1);
    }

    /**
     * 自定义表情的消息
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @param content
     * @return
     */
    public static String getCustomFaceXml(int messageId, long fromId, String fromName, String content) {
        return basisChatMessage(messageId, fromId, fromName, content, (short) 30);
    }

    /**
     * 三种类型的消息，封装成一个报文
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @param content
     * @param type
     * @return
     */
    public static String basisChatMessage(int messageId, long fromId, String fromName, String content,
                                          short type) {
        StringBuffer sb = new StringBuffer();
        sb.append("<cim client=\"gs\" type=\"sendMessage\" resp=\"");
        sb.append(messageId);
        sb.append("\"><userList><user id='");
        // fromId becomes the only user id in userList.
        sb.append(fromId).append("'/></userList>");
        sb.append("<message type=\"" + type + "\" groupId=\"0\" userStauts=\"10\"  remark=\""
                + CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/") + "\">");
        sb.append(CimUtils.base64Encode(content));
        sb.append("</message></cim>");
        return sb.toString();
    }

    /**
     * 群消息
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @param content
     * @return
     */
    public static String getGroupMessageXml(int messageId, long fromId, String fromName, String content) {
        StringBuffer sb = new StringBuffer();
        sb.append("<cim client=\"gs\" type=\"sendMessage\" resp=\"");
        sb.append(messageId);
        sb.append("\">");
        // There is no userList here; fromId goes into groupId and the type is 1004.
        sb.append("<message type=\"1004\" groupId=\"" + fromId + "\" userStauts=\"10\"  remark=\""
                + CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/") + "\">");
        sb.append(CimUtils.base64Encode(content));
        sb.append("</message></cim>");
        return sb.toString();
    }

    /**
     * 语音类型的消息
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @param content
     * @return
     */
    public static String getVoiceMessageXml(int messageId, long fromId, String fromName, String content) {
        return basisChatMessage(messageId, fromId, fromName, content, (short) 76);
    }

    /**
     * 加好友发出请求给服务器
     *
     * @param messageId
     * @param fromId
     * @param fromName
     * @return
     */
    public static String getAddFriendApply(int messageId, long fromId, String fromName) {
        // Uses the same layout as basisChatMessage with type 3, but the body is a fixed literal
        // rather than encoded content.
        String sb = "<cim client=\"gs\" type=\"sendMessage\" resp=\"" + messageId + "\"><userList><user id='"
                + fromId + "'/></userList><message type=\"3\" groupId=\"0\"   remark=\""
                + CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/") + "\" userStauts=\"10\">MDA=</message></cim>";
        return sb;
    }

    /**
     * 加入临时群聊
     *
     * @param fromId
     * @param content
     * @return
     */
    public static String socketAddTempGroupXml(long fromId, String content) {
        StringBuffer sb = new StringBuffer();
        // There is no resp attribute, so this packet carries no message id; the type is 1002, with
        // fromId as groupId.
        sb.append("<cim client=\"gs\" type=\"sendMessage\">");
        sb.append("<message type=\"1002\" groupId=\"" + fromId + "\" userStauts=\"10\">");
        sb.append(CimUtils.base64Encode(content));
        sb.append("</message></cim>");
        return sb.toString();
    }

    /**
     * 退出临时群聊
     *
     * @param fromId
     * @param content
     * @return
     */
    public static String socketOutTempGroupXml(long fromId, String content) {
        StringBuffer sb = new StringBuffer();
        // Mirrors socketAddTempGroupXml, with type 1003.
        sb.append("<cim client=\"gs\" type=\"sendMessage\">");
        sb.append("<message type=\"1003\" groupId=\"" + fromId + "\" userStauts=\"10\">");
        sb.append(CimUtils.base64Encode(content));
        sb.append("</message></cim>");
        return sb.toString();
    }
}
