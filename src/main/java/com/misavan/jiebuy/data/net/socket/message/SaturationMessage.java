/*
 * Message type with no fields, whose decodeNode ignores every node it is given.
 */
package com.misavan.jiebuy.data.net.socket.message;

import org.w3c.dom.Element;

public class SaturationMessage extends CimAbstractMessage {

	public SaturationMessage(){
	}
	@Override
	protected void decodeNode(Element node) {

		
	}
}
