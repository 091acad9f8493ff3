/*
 * Callback interface through which a handler receives a message object of the CimAbstractMessage
 * family.
 */
package com.misavan.xjwifi.net.socket.message;

public interface CimMessageListener
{
    void dealMessage(CimAbstractMessage msg);

}
