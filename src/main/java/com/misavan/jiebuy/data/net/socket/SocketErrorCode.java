/*
 * Integer result codes that Sender compares against the errorCode attribute of server replies
 * before passing them to the timeout processor.
 */
package com.misavan.jiebuy.data.net.socket;

public class SocketErrorCode {

	public final static int SUCC_MESSAGE_CODE = 0;

	public final static int FAILUR_MESSAGE_CODE = -1;
	/**
	 * 在线#离线
	 */
	public final static int OFFLINE_MESSAGE_CODE = 200;
	/**
	 * 服务正忙#服务不可用
	 */
	public final static int ERSERVER_MESSAGE_CODE = 99;

}
