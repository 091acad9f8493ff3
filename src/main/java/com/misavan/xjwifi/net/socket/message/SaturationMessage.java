/*
 * Message type whose decodeNode ignores every node, so it carries no decoded fields.
 */
package com.misavan.xjwifi.net.socket.message;

import net.n3.nanoxml.IXMLElement;

public class SaturationMessage extends CimAbstractMessage
{

    @Override
    protected void decodeNode(IXMLElement node)
    {
    }

}
