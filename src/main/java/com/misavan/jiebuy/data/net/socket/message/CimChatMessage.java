/*
 * Chat push message, built with the raw XML string (as CimMessageFactory does) and then filled by
 * decode, which passes each child element of the root here. A user element sets the sender id and
 * name, a message element sets the id, kind, time, unread count and body, and a sysMessage element
 * fills the attached system part. A field whose element never comes keeps its default.
 */
package com.misavan.jiebuy.data.net.socket.message;

import android.util.Base64;

import com.misavan.jiebuy.uitl.NumberUtil;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

/**
 * 聊天推送(type="message"):
 * &lt;user id="发送者" name="昵称"/&gt;&lt;message id="消息id" type="kind" time="yyyy-MM-dd HH:mm:ss" unRead="0"&gt;base64内容&lt;/message&gt;
 * 系统消息另带 &lt;sysMessage type="" title="" href=""/&gt;
 */
public class CimChatMessage extends CimAbstractMessage {

	/**
	 * The whole XML text this message was built from, kept as received.
	 */
	private String xmlStr;
	private long fromUserId;
	private String name;
	private long messageId;
	private Short kind = 0;
	private String time;
	private int unRead;
	private String html;
	private String text;
	/**
	 * Created up front so getSysMessage is non-null even when no sysMessage element came; its type
	 * then stays at CimSysMessage's own default.
	 */
	private CimSysMessage sysMessage = new CimSysMessage();

	public CimChatMessage(String xmlStr) {
		this.xmlStr = xmlStr;
	}

	@Override
	protected void decodeNode(Element node) {
		String nodeName = node.getNodeName();
		if ("user".equals(nodeName)) {
			fromUserId = NumberUtil.parseLong(node.getAttribute("id"));
			name = node.getAttribute("name");
		} else if ("message".equals(nodeName)) {
			messageId = NumberUtil.parseLong(node.getAttribute("id"));
			kind = (short) NumberUtil.parseInt(node.getAttribute("type"));
			time = node.getAttribute("time");
			unRead = NumberUtil.parseInt(node.getAttribute("unRead"));
			try {
				// Every "." in the element text is turned back into "/" before Base64 decoding,
				// and the decoded bytes are read as UTF-8; html and text are both set from this
				// one body.
				html = new String(Base64.decode(node.getTextContent().replace(".", "/"), Base64.DEFAULT), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				html = "";
			}
			// The plain text drops the tags, e.g. "hi<img src=..>" gives "hi".
			text = html.replaceAll("<[^>]*>", "");
		} else if ("sysMessage".equals(nodeName)) {
			sysMessage.setType(node.getAttribute("type"));
			sysMessage.setTitle(node.getAttribute("title"));
			sysMessage.setHref(node.getAttribute("href"));
		}
	}

	public String getXmlStr() {
		return xmlStr;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public String getName() {
		return name;
	}

	public long getMessageId() {
		return messageId;
	}

	public Short getKind() {
		return kind;
	}

	public String getTime() {
		return time;
	}

	public int getUnRead() {
		return unRead;
	}

	public String getHtml() {
		return html;
	}

	public String getText() {
		return text;
	}

	public CimSysMessage getSysMessage() {
		return sysMessage;
	}
}
