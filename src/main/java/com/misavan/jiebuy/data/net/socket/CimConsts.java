/*
 * Shared constant tables for the chat socket layer: message-type, handler, status, error and
 * request codes, file and preference keys, and broadcast action names, grouped into nested holder
 * classes. MessageType.isWebMessage is the only method; it sorts incoming message-type codes. A
 * few fields are not final, so they act as mutable global settings that start at 0 or false and
 * can be changed by any caller.
 */
package com.misavan.jiebuy.data.net.socket;

public class CimConsts {
	/**
	 * Not final, so any class can flip this shared flag at runtime; it starts as true.
	 */
	public static boolean isActive = true;
	public final static String SAVE_FRIENDINFO_PATH = "friendsInfo.dat";
	public static final String hideLogin = "hideLogin";
	public static final String remember = "remember";

	public static class LoginType{
		public static final int NORMAL_LOGIN = 0;
		public static final int EXTRUSI_LINE = 1;
	}
	public static class WXType{
		public static final int WX_SHARE_CODE = 8888;
		/**
		 * Not final and starts at 0, unlike WX_SHARE_CODE, so it serves as shared mutable state
		 * rather than a fixed code.
		 */
		public static int WX_SHARE = 0;
	}
	/**
	 * Handler message codes (168 to 203) for socket, login and chat events. They use different
	 * numbers from the UserStatus codes of the same name, so HandlerType.US_ONLINE (168) is not
	 * UserStatus.US_ONLINE (10).
	 */
	public static class HandlerType {
		public static final short US_ONLINE = 168;
		public static final short US_BUSY = 169;
		public static final short US_lately = 170;
		public static final short US_CHAT = 171;
		public static final short us_sys = 172;
		public static final short US_WINK = 173;
		public static final short EPSERVER_OFFLONE = 174;
		public static final short GUEST = 175;
		public static final short SOCKET_SUCCEED = 176;
		public static final short SOCKET_FAILURE = 178;
		public static final short LOGIN_SUCCEED = 200;
		public static final short LOGIN_FAILURE = 201;
		public static final short Conversation_badge = 202;
		public static final short update_img_path = 203;
	}
	
	public static class ConnectUserType {
		public static final int FRIEND = 0;
		public static final int SHOP = 0;
		public static final int GROUP = 1;
		public static final int GUEST = 2;
		public static final int SYS = 3;
		public static final int GROUP_GEST = 4;
		public static final long SYSID = -3L;
	}
	
	
	public static class AuthErronCode{
		public static final short AU_CMCC_NONE = 2000;
		public static final short AU_BODA_NONE = 2000;
		public static final short AU_DEF_NONE = 1000;
	}
	public static class AuthConsts{
		public static final int AUTH_SUCCEED = 1000;
		public static final int AUTH_FAILURE = 1001;
	}
	public static class ShareType {
		/**
		 * These share-channel codes are not final, so they can be reassigned at runtime.
		 */
		public static int WEIXIN_TYPE = 13;
		public static int TENCENT_WB_TYPE = 14;
		public static int PYQ_TYPE = 15;
	}

	/**
	 * Presence codes step by 10 from online (10) to offline (50), with 99 as the unknown value.
	 */
	public static class UserStatus {
		public static final short US_UNKNOWN = 99;
		public static final short US_ONLINE = 10;
		public static final short US_BUSY = 20;
		public static final short US_LEAVE = 30;
		public static final short US_HIDE = 40;
		public static final short US_OFFLINE = 50;
	}

	/** 通知/会话的种类: 搭讪(单聊)、系统消息、视频告警 */
	public enum ChatListType {
		ACCOST, SYS_MESSAGE, VIDEO_WARN, STRANGE, NETWORK_PHONE, NEARLY
	}

	/**
	 * The codes run from 20000 to 20010, and each fits in a short, whose maximum is 32767, even
	 * where a field is declared int.
	 */
	public static class SystemCode {

		public static final short RESULT_DEL_KIND = 20000;
		public static final int ADD_FRIEND_ERROR_20001 = 20001;
		public static final int ADD_FRIEND_ERROR_20002 = 20002;
		public static final int ADD_FRIEND_ERROR_20003 = 20003;
		public static final int ADD_FRIEND_ERROR_20004 = 20004;
		public static final int ADD_FRIEND_ERROR_20005 = 20005;
		public static final int ADD_FRIEND_ERROR_20006 = 20006;
		public static final int ADD_FRIEND_ERROR_20007 = 20007;
		public static final int ADD_FRIEND_ERROR_20008 = 20008;
		public static final int ADD_FRIEND_ERROR_20009 = 20009;
		public static final short ADD_FRIEND_ERROR_20010 = 20010;
	}

	/**
	 * Message-type codes are shorts, and the largest (1008) is well inside the short range.
	 * Because each one is a static final constant, it can serve as a case label in isWebMessage.
	 */
	public static class MessageType {
		public static final short MT_NONE = 0;

		public static final short MT_CHAT = 1;
		public static final short MT_GROUP = 2;
		public static final short MT_OFFLINE_FILE = 25;
		
		public static final short MT_ADD_FRIEND_REQ = 3;
		public static final short MT_ADD_FRIEND_ACCEPT = 4;
		public static final short MT_ADD_FRIEND_REJECT = 5;

		public static final short MT_URL = 6;
		public static final short MT_KEYWORD = 7;
		public static final short MT_AD = 33;
		public static final short MT_NOTIC = 32;
		public static final short MT_SYS_MESSAGE = 74;
		public static final short MT_SOUND_MSG = 76;

		public static final short MT_FILE_SEND_REQ = 8;
		public static final short MT_FILE_ACCEPT = 9;
		public static final short MT_FILE_REJECT = 10;
		public static final short MT_FILE_REQ = 16;
		public static final short MT_VEDIO_REQ = 13;
		public static final short MT_VEDIO_ACCEPT = 14;
		public static final short MT_VEDIO_REJECT = 15;
		public static final short MT_VEDIO_END = 17;
		public static final short MT_GROUP_ADD_USER = 18;
		public static final short MT_GROUP_DEL_USER = 19;
		public static final short MT_GROUP_EDIT_USER = 20;
		public static final short MT_GROUP_DEL = 21;
		public static final short MT_GUEST_CHAT = 22;
		public static final short MT_SMS = 23;
		public static final short MT_INPUT_STATUS = 24;
		public static final short MT_FLASH_VEDIO_REQ = 26;
		public static final short MT_FLASH_VEDIO_ACCEPT = 27;
		public static final short MT_FLASH_VEDIO_REJECT = 28;
		public static final short MT_FLASH_VEDIO_END = 29;

		public static final short MT_WEB_CUSTOM_FACE_SENT = 30;
		public static final short GROUP_WEB_CUSTOM_FACE_SENT = 1008;

		public static final short MI_TEMP_ADD_GROUP = 1002;
		public static final short MI_TEMP_OUT_GROUP = 1003;
		
		
		public static final short MT_BIG_GROUP = 1004;


		/**
		 * Returns true for exactly the ten listed types and false for everything else. For
		 * example, MT_OFFLINE_FILE (25) gives true, while MT_CHAT (1) and MT_BIG_GROUP (1004) give
		 * false.
		 */
		public static final boolean isWebMessage(short mt_type) {
			switch (mt_type) {
			case MT_URL:
			case MT_KEYWORD:
			case MT_GUEST_CHAT:
			case MT_INPUT_STATUS:
			case MT_OFFLINE_FILE:
			case MT_FLASH_VEDIO_REQ:
			case MT_FLASH_VEDIO_ACCEPT:
			case MT_FLASH_VEDIO_REJECT:
			case MT_FLASH_VEDIO_END:
			case MT_WEB_CUSTOM_FACE_SENT:
				return true;
			default:
				return false;
			}
		}
	}
	
	public static class ModifyInfoType {
		/**
		 * The modify-type codes are strings rather than ints, so callers compare them with equals.
		 */
		public static final String MOFIFY_NICKNAME = "1";
		public static final String MODIFY_SEX = "2";
		public static final String MODIFY_SIGN = "3";
	}

	public static class NetWorkType {
		public static final int TYPE_WIFI = 0;
		public static final int TYPE_MOBILE = 1;
	}
	
	public static class RequsetType{
		public static final int POST = 0;
		public static final int GET = 1;
	}
	public static class ResponseType{
		public static final int JSON = 0;
		public static final int STR = 1;
	}
	
	/**
	 * All of these start at 0 and are not final, so they hold the current selection state rather
	 * than fixed codes.
	 */
	public static class PopupSelectType {
		public static int POPUP_ACTIVITY_TYPE;
		public static int POPUP_ACTIVITY_TIME_TYPE;
		public static int POPUP_ACTIVITY_GENGER;
		public static int POPUP_ACTIVITY_IVVITE_TYPE;
		public static int POPUP_CHAT_GENGER;
		public static int POPUP_CHAT_TIME_TYPE;
	}
	public static class Receiver{
		public static final String FINISH_RECEIVER_ACTION = "com.misavan.xjwifi.finish";
		public static final String EXIT_RECEIVER_ACTION = "com.misavan.xjwifi.exit";
		public static final String SYSMESSAGE_RECEIVER_ACTION = "com.misavan.xjwifi.sysmessage";
	}
	
	/**
	 * The request codes are 0 to 6, with area at 5 and is_refresh at 4. Each value is distinct so
	 * that results can be told apart.
	 */
	public static class ActivityResultCode {
		public final static int newPhoto = 0x000;
		public final static int photo = 0x001;
		public final static int clipPhoto = 0x002;
		public final static int map = 0x003;
		public final static int area = 0x005;
		public final static int    is_refresh    = 0x004;
		public final static int EDIT_PHOTO = 0x006;
	}
	public static class NearlyShopSelectType {
		/**
		 * This is a mutable long that starts at 0 and is shared by whoever reads or sets it.
		 */
		public static long NEARLY_SHOP_TYPE;
	}
}
