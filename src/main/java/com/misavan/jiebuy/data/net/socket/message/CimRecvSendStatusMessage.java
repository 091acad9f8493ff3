/*
 * Reads a response id and a send-outcome code from the respId and isSendSuccess attributes of a
 * message element. Nodes with any other name leave both fields unchanged, and the public setters
 * let callers overwrite either value.
 */
package com.misavan.jiebuy.data.net.socket.message;

import com.misavan.jiebuy.uitl.NumberUtil;

import org.w3c.dom.Element;

public class CimRecvSendStatusMessage extends CimAbstractMessage {

	private int nRespId = 0;
	/**
	 * Starts at -1, the same value used as the parse default below, so -1 also covers an
	 * unparsable attribute.
	 */
	private int isSendSuccess = -1;
	
	public CimRecvSendStatusMessage(){
	}

	public int getnRespId() {
		return nRespId;
	}

	public void setnRespId(int nRespId) {
		this.nRespId = nRespId;
	}

	@Override
	protected void decodeNode(Element node) {
		String name = node.getNodeName();
		if("message".equals(name)){
			nRespId = NumberUtil.parseInt(node.getAttribute("respId"), 0);
			isSendSuccess = NumberUtil.parseInt(node.getAttribute("isSendSuccess"), -1);
		}
	}

	public int getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(int isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}
	
	
}
