/*
 * Result codes read from the errorCode attribute of server replies and mapped by Sender to send
 * outcomes.
 */
package com.misavan.xjwifi.net.socket;

public class SocketErrorCode {

    public final static int FAILUR_MESSAGE_CODE = -1; // 失败标示
    public final static int SUCC_MESSAGE_CODE = 0; // 成功标示
    public final static int OFFLINE_MESSAGE_CODE = 200; // 非在线成功标示
    public final static int ERSERVER_MESSAGE_CODE = 99; // 服务异常标示

}
