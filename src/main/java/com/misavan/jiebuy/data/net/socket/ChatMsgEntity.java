package com.misavan.jiebuy.data.net.socket;

/**
 * 聊天记录中的一条消息
 */
public class ChatMsgEntity {

	private long id;// 发送者(对方)用户id
	private String name;// 昵称
	private String date;// 时间 yyyy-MM-dd HH:mm:ss
	private String text;// 内容: 文字/html, 语音为文件id
	private int type;// 类型: 1 文字, 30 自定义表情, 74 系统消息, 76 语音
	private boolean msgType;// true 收到的消息(左侧), false 自己发的
	private int messageState;// 发送状态: 0 发送中, 1 已发送, -1 失败
	private int sendSign;// 发送序号(resp)
	private int soundTime;// 语音时长(秒)
	private String fileName;// 本地文件路径
	private String fileImg;// 服务器文件id
	private long groupId;// 群id, 单聊为0
	private long sendTime;// 发送时间(毫秒)

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public int getMessageState() {
		return messageState;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	public int getSendSign() {
		return sendSign;
	}

	public void setSendSign(int sendSign) {
		this.sendSign = sendSign;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileImg() {
		return fileImg;
	}

	public void setFileImg(String fileImg) {
		this.fileImg = fileImg;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
