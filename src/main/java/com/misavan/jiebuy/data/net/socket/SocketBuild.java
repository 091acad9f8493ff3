/*
 * Static helpers, each of which builds one protocol string with SocketProtocol and hands it to the
 * shared CimSocket through sendMsg. The resp id comes from different places: login uses the fixed
 * value inside its XML, the status update uses 0, the status query allocates a new id from the
 * socket, and the chat, custom-face and voice senders use the messageId the caller passes in.
 */
package com.misavan.jiebuy.data.net.socket;

public class SocketBuild {

	/**
	 * 终端服务器登陆
	 * 
	 * @param sessionId
	 * @param myStatus
	 */
	public static void sendEpServerLogIn(String sessionId, short myStatus) {
		CimSocket cimSocket = CimSocket.getInstance();
		String xml = SocketProtocol.getEpServerLogInXML(sessionId, myStatus);
		cimSocket.sendMsg(xml);
	}

	/**
	 * 登陆后设置用户状态
	 * 
	 * @param myStatus
	 */
	public static void sendMySetStatus(short myStatus) {
		CimSocket cimSocket = CimSocket.getInstance();
		// Status updates carry resp 0 instead of an allocated id.
		int   messageId   =   0; 
		
		String xml = SocketProtocol.getMySetStatusXml(messageId, myStatus);
		cimSocket.sendMsg(xml);
	}

	/**
	 * 发送心跳
	 */
	public static void sendStatusPackageXml() {
		// The heartbeat is a bare <c/> element rather than a cim envelope.
		String xml = "<c/>";
		CimSocket.getInstance().sendMsg(xml);
	}
	
	  
    /**
     * 发送公网查询用户状态节点
     * @param fromId
     */
    public static void sendUserStatus(long fromId){
    	CimSocket cimSocket=CimSocket.getInstance();
    	// A new id is allocated here, unlike the chat senders, which take the caller's messageId.
    	int messageId=cimSocket.allocSendIndexId();
    	String  xml=SocketProtocol.getQueryStatusMessageXml(messageId, fromId);
    	cimSocket.sendMsg(xml);
    }

	/**
	 * 发送个人聊天信息
	 * 
	 * @param messageId
	 * @param fromId
	 * @param fromName
	 * @param content
	 */
	public static void sendChatMessage(int messageId, int type, long fromId,
			String fromName, String content) {
		CimSocket cimSocket = CimSocket.getInstance();
		String xml = SocketProtocol.getChatMessageXml(messageId, fromId,
				fromName, content);
		cimSocket.sendMsg(xml);
	}

	/**
	 * 发送自定义表情
	 * 
	 * @param messageId
	 * @param type
	 * @param fromId
	 * @param fromName
	 * @param content
	 */
	public static void sendCustomFaceXml(int messageId, int type, long fromId,
			String fromName, String content) {
		CimSocket cimSocket = CimSocket.getInstance();
		String xml = SocketProtocol.getCustomFaceXml(messageId, fromId,
				fromName, content);
		cimSocket.sendMsg(xml);
	}

	/**
	 * 发送语音信息
	 * 
	 * @param messageId
	 * @param fromId
	 * @param fromName
	 * @param content
	 */
	public static void sendVoiceMessage(int messageId, long fromId,
			String fromName, String content) {
		CimSocket cimSocket = CimSocket.getInstance();
		String xml = SocketProtocol.getVoiceMessageXml(messageId, fromId,
				fromName, content);
		cimSocket.sendMsg(xml);

	}
    

	

}
