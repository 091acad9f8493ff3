/*
 * Callback contract whose single method, dealMessage, receives a CimAbstractMessage.
 */
package com.misavan.jiebuy.data.net.socket.message;

public interface CimMessageListener {

	abstract public void dealMessage(CimAbstractMessage message);
	
}
