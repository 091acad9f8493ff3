/*
 * Turns one pushed XML string into a message object: it parses the root, picks the subclass from
 * the root's type attribute (login, message, sendStatus, queryStatus or saturation) and decodes
 * it. A parse failure or any other type gives null, so callers must check the result.
 */
package com.misavan.jiebuy.data.net.socket.message;

import com.misavan.jiebuy.data.net.socket.XMLUtil;

import org.w3c.dom.Element;

/**
 * 按根节点 type 生成消息; 应答(recvResp/checkResult)、心跳及无法解析的消息返回 null
 */
public class CimMessageFactory {

	public static CimAbstractMessage createMessage(String xml) {
		CimAbstractMessage message;
		Element root;
		try {
			root = XMLUtil.loadFromStr(xml);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String type = root.getAttribute("type");
		if ("login".equals(type)) {
			message = new CimLoginMessage();
		} else if ("message".equals(type)) {
			message = new CimChatMessage(xml);
		} else if ("sendStatus".equals(type)) {
			message = new CimRecvSendStatusMessage();
		} else if ("queryStatus".equals(type)) {
			message = new CimQueryStatusMessage();
		} else if ("saturation".equals(type)) {
			message = new SaturationMessage();
		} else {
			return null;
		}
		message.decode(root);
		return message;
	}
}
