/*
 * Base of the pushed server messages: decode reads the root's errorCode attribute, then hands each
 * direct child element of the root to the subclass's decodeNode in document order, skipping text
 * and other non-element nodes.
 */
package com.misavan.jiebuy.data.net.socket.message;

import com.misavan.jiebuy.uitl.NumberUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器推送的消息: 根节点 cim 的 errorCode, 各直接子节点交给子类解析
 */
public abstract class CimAbstractMessage {

	private int errCode;

	public void decode(Element root) {
		errCode = NumberUtil.parseInt(root.getAttribute("errorCode"));
		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				decodeNode((Element) node);
			}
		}
	}

	protected abstract void decodeNode(Element node);

	public int getErrCode() {
		return errCode;
	}
}
