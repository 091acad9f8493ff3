/*
 * Turns incoming chat and system messages into entries of the CachMsg singleton, filling in sender
 * details from CacheManager. addSysMessage routes by the message type string: type "7" becomes a
 * chat entry through addChatEntity, and type "20" is parsed and kept as a system message.
 * addX9Team builds a type "7" welcome message for the logged-in user and feeds it through
 * addSysMessage.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.CachMsg;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.message.CimSysMessage;
import com.misavan.jiebuy.data.parse.ChatParse;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.DateUtil;

import java.util.Date;

public class ChatBill {
	private CacheManager cacheManager = new CacheManager();
	private ConnectBill connectBill = new ConnectBill();

	public void addChatEntity(final Context context, long messageId,
			String messText, long loginUserId, final long userId,
			String nickName, String sex, String time, Short mesType) {

		UserInfo userInfo = cacheManager.getFriendInfoById(userId);

		
		// A friend missing from the cache only starts a contact fetch with no handler; the entry
		// below is still added right away, using whatever nickname and face index the cache holds
		// now.
		if (userInfo == null) {
			// 获取userinfo信息
			connectBill.getContactsUserById(null, context, userId);
		}
		if (nickName == null || nickName.equals("")) {

			nickName = cacheManager.getFriendNickName(context, userId);
			if (nickName == null) {

				// Last fallback is the numeric id as text, so the entry never gets a null name.
				nickName = userId + "";
			}
		}
		long faceIndex = cacheManager.getFriendFaceIndex(context, userId);

		CachMsg.getInstance().addChatEntity(messageId, context, loginUserId,
				sex, faceIndex, userId, time, mesType, messText, nickName,
				true);
	}

	public void addSysMessage(final Context context, final long id,
			String messText, long userId, String sex, String time,
			String xmlStr, int isRead, CimSysMessage cimSysMessage) {

		// The start value is offset by the numeric type, e.g. type "20" gives -199999 + 20 =
		// -199979; a non-numeric type keeps -199999, and type "7" overwrites it below.
		long lastUserId = -199999;
		String msgtype = cimSysMessage.getType();
		try {
			lastUserId += Long.parseLong(msgtype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("7".equals(msgtype)) {
			lastUserId = userId;
			String nickName = "小九团队";
			// For type 7 the receiving user goes in the loginUserId slot and a fixed id is passed
			// as the sending user.
			addChatEntity(context, id, messText, lastUserId, 282895745624584L,
					nickName, sex, time, CimConsts.MessageType.MT_CHAT);
		} else if ("20".equals(msgtype)) {
			SysMessage systemAgree = null;
			String content;
			long sysTime;
			try {
				systemAgree = ChatParse.parseSysMessage(messText);
				content = systemAgree.getContent();
				sysTime = systemAgree.getTime();
			} catch (Exception e) {
				e.printStackTrace();
				return;

			}

			// Only parsed messages whose msgType is from 50 to 99 are stored; a parse failure has
			// already returned above, and type strings other than "7" and "20" store nothing at
			// all.
			if (systemAgree != null
					&& systemAgree.getMsgType() >= 50
					&& systemAgree.getMsgType() < 100)
				CachMsg.getInstance().addSysMessage(id, context, userId,
						lastUserId, content, messText, isRead, cimSysMessage,
						sysTime);

		}
	}

	/**
	 * 发送一个小九团队的消息
	 * 
	 * @param context
	 */
	public void addX9Team(Context context) {
			CimSysMessage cimSysMessage = new CimSysMessage();
			cimSysMessage.setType("7");
			addSysMessage(
					context,
					0,
					"欢迎你来到小九。如果你在使用过程中有任何的问题或建议，请记得反馈哦。",
					cacheManager.getUserInfo(context).getId(),
					cacheManager.getUserInfo(context).getSex(),
					DateUtil.format(new Date(),
							"yyyy-MM-dd HH:mm:ss"),
					"",
					0, cimSysMessage);
	}
}
