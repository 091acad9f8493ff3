/*
 * Static builders for cim XML strings with client="gs", whose type attribute names the operation
 * and whose resp attribute carries the message id. Chat, custom-face and voice messages all go
 * through basisChatMessage, which differs only by the message type constant. The group and
 * temp-group builders put the id in groupId instead of a userList. Message content is base64
 * encoded through CimUtils. The remark attribute is a base64 userInfo element in which every '.'
 * is replaced by '/'. fromName is the only value that is XML-escaped, and only inside the remark.
 */
package com.misavan.jiebuy.data.net.socket;

import com.misavan.jiebuy.uitl.CimUtils;

import java.util.List;

/**
 * 所有用到的socket协议
 */
public class SocketProtocol {

	/**
	 * 终端服务器登陆
	 * @param sessionId
	 * @param myStatus
	 * @return
	 */
	public static String getEpServerLogInXML(String sessionId, short myStatus) {
		StringBuffer sb = new StringBuffer();
		// The login element always uses resp="1" and sets NotRecvStatus.
		sb.append("<cim client=\"gs\" type=\"login\"  resp=\"1\""
				+ " priority=\"0\" NotRecvStatus=\"1\">");
		sb.append("<user sessionId='").append(sessionId);
		// The short status is cast to int, so a status of 10 is written as status='10'.
		sb.append("' status='" + (int) myStatus + "'/>");
		sb.append("</cim>");
		return sb.toString();

	}
	
	 /**
	  * 设置用户状态协议xmls 
	  * @param messageId
	  * @param myStatus
	  * @return
	  */
    public static String getMySetStatusXml(long messageId,short myStatus){
    	StringBuffer  sb=new StringBuffer();
    	// The id goes straight into resp, so a messageId of 0 from SocketBuild gives resp="0".
    	sb.append("<cim client=\"gs\" type=\"setStatus\""+" resp=\""+messageId+"\">");
    	sb.append("<user status=\"");
    	sb.append(myStatus);
    	sb.append("\"/></cim>");
    	return sb.toString();
    }

	/**
	 * Builds a 'check' element with status fixed at 10. Sender answers an inbound check with a
	 * checkResult.
	 */
	public static String getStatusPackageXml(String sessionId) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client='gs' type='check' resp='1'>");
		sb.append("<user sessionId='").append(sessionId);
		sb.append("' status='10'/>");
		sb.append("</cim>");
		return sb.toString();
	}
	
	/**
	 * queryStatus   查询用户状态
	 * @param messageId
	 * @param fromId
	 * @return
	 */
	public static String getQueryStatusMessageXml(int messageId,long fromId){
		 // This is the single-user form of getQueryListStatusMessageXml.
		 String  xml="<cim client=\"gs\" type=\"queryStatus\" resp=\""+messageId+"\"><userList><user id=\""+fromId+"\"/></userList></cim>";
		
		 return xml;
	}

	/**
	 * 查询用户列表[查询用户状态] 
	 * @return
	 */
	public static String getQueryListStatusMessageXml(List<Long> list,int messageId){
		StringBuffer  sb=new StringBuffer();
		sb.append("<cim client=\"gs\""+" type=\"queryStatus\" resp=\"");
		sb.append(messageId);
		sb.append("\"><userList>");
		// One user element is written per id, in list order. An empty list gives an empty
		// userList, and a null element is written as "null".
		for(Long id:list){
			sb.append("<user id=\"");
			sb.append(id);
			sb.append("\"/>");
		}
		sb.append("</userList></cim>");
		return sb.toString();
	}
	/**
	 * 设置用户附加字段外部使用
	 * 
	 * @param fromName
	 * @return
	 */
	public static String getRemarkXml(String fromName) {

		// fromName is XML-escaped into the attribute. MsgId comes from CimUtils.getMsgId on
		// every call, so two remarks built for the same name differ.
		String remark = "<userInfo sendUserType=\"3\" MsgId=\"" + CimUtils.getMsgId() + "\"  userName=\""
				+ escapeXml(fromName) + "\"/>";
		return remark;
	}

	private static String escapeXml(String s) {
		// A null name passes through, and concatenating it into the remark gives userName="null".
		if (s == null) {
			return null;
		}
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}


	public static String basisChatMessage(int messageId, long fromId,
			String fromName, String content,short type) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"gs\" type=\"sendMessage\" resp=\"");
		sb.append(messageId).append("\">");
		sb.append("<userList><user id=\'");
		sb.append(fromId).append("\'/>").append("</userList>");
		// groupId is fixed at 0 for one-to-one messages. The recipient appears only in userList.
		sb.append("<message type=\"" + (int) type + "\"" + " groupId=\"" + 0 + "\" "
				+ "userStauts=\"10\" " + " remark=\""
				+ CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/")
				+ "\">");
		// Content is base64 encoded, so it needs no XML escaping inside the element.
		sb.append(CimUtils.base64Encode(content));
		sb.append("</message>");
		sb.append("</cim>");
		return sb.toString();
	}

	public static String getChatMessageXml(int messageId, long fromId,
			String fromName, String content) {
		return basisChatMessage(messageId, fromId, fromName, content,CimConsts.MessageType.MT_CHAT);
	}
	
	/**
	 * 自定义表情
	 * @param messageId
	 * @param fromId
	 * @param fromName
	 * @param content
	 * @return
	 */
	public static String getCustomFaceXml(int messageId, long fromId,
			String fromName, String content) {
		return basisChatMessage(messageId, fromId, fromName, content,CimConsts.MessageType.MT_WEB_CUSTOM_FACE_SENT);
	}
	
	/**
	 * 目前群聊与个人区别userId =0 groupId 填上组Id就行
	 * 
	 * @param messageId
	 * @param fromId
	 * @param fromName
	 * @param content
	 * @return
	 */
	public static String getGroupMessageXml(int messageId, long fromId,
			String fromName, String content) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"gs\" type=\"sendMessage\"");
		sb.append("  resp=\"").append(messageId).append("\">");
		// Group messages use type 1004 with the group id in groupId and no userList, which is the
		// reverse of basisChatMessage.
		sb.append("<message type=\"1004\""
				+ " groupId=\"" + fromId + "\" " + "userStauts=\"10\" " + " remark=\""
				+ CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/")
				+ "\">");
		sb.append(CimUtils.base64Encode(content));
		sb.append("</message>");
		sb.append("</cim>");
		return sb.toString();
	}
	
	/**
	 * 发送语音信息
	 * 
	 * @param messageId
	 * @param fromId
	 * @param fromName
	 * @param content
	 * @return
	 */
	public static String getVoiceMessageXml(int messageId, long fromId,
			String fromName, String content) {
		return basisChatMessage(messageId, fromId, fromName, content,CimConsts.MessageType.MT_SOUND_MSG);
	}

    public static String getAddFriendApply(int messageId, long fromId,
                                           String fromName) {
        // Type 3 with a fixed body "MDA=". The remark attribute is spread over several
        // concatenated literals but ends up as remark="...".
        String sb= "<cim client=\"gs\" type=\"sendMessage\" resp=\""+messageId+"\">"
                +"<userList><user id=\'"+fromId+"\'/>" +
                "</userList>" +
                "<message type=\"3\" groupId=\"0\" " +
                "  remark" +
                "" +
                "=\""+ CimUtils.base64Encode(getRemarkXml(fromName)).replace(".", "/")+"\" userStauts=\"10\">MDA=</message>"
                +"</cim>";
        return sb;

    }
	
	/**
	 * 创建临时群
	 * @param fromId
	 * @param content
	 * @return
	 */
	public static String socketAddTempGroupXml(long fromId,String content) {

		StringBuffer sb = new StringBuffer();
		// Temp-group join and leave messages carry no resp attribute and differ only in type, 1002
		// here and 1003 below.
		sb.append("<cim client=\"gs\" type=\"sendMessage\">");
		sb.append("<message type=\"1002\""
				+ " groupId=\"" + fromId + "\" " + "userStauts=\"10\">");
		sb.append(CimUtils.base64Encode(content));
		sb.append("</message>");
		sb.append("</cim>");
		return sb.toString();

	}
	/**
	 * 退出临时群
	 * @param fromId
	 * @param content
	 * @return
	 */
	public static String socketOutTempGroupXml(long fromId,String content) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"gs\" type=\"sendMessage\">");
		sb.append("<message type=\"1003\""
				+ " groupId=\"" + fromId + "\" " + "userStauts=\"10\">");
		sb.append(CimUtils.base64Encode(content));
		sb.append("</message>");
		sb.append("</cim>");
		return sb.toString();
		
	}
}
