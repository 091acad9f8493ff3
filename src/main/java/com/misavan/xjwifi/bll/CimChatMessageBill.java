/*
 * Reads one page of stored system messages for a user and delivers them to a Handler, and deletes
 * single stored messages by id. getSysMessageList queries the DAO on the calling thread, turns
 * each cursor row into a CimChatMessage and posts the list as what 10003. Both methods go through
 * the one DAO created in the constructor.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.dao.CimChatMessageDao;
import com.misavan.xjwifi.net.socket.message.CimChatMessage;
import com.misavan.jiebuy.uitl.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class CimChatMessageBill {

	private CimChatMessageDao cimChatMessageDao;

	public CimChatMessageBill() {
		cimChatMessageDao = new CimChatMessageDao();
	}

	public void getSysMessageList(Context context, Handler handler,
			long soUserId, int start, int end) {
		PageInfo pageInfo = new PageInfo(start, end);
		pageInfo = cimChatMessageDao.getSysMessageList(context, pageInfo,
				soUserId);

		Cursor cursor = pageInfo.getResult();
		List<CimChatMessage> chatMessageList = new ArrayList<CimChatMessage>();
		// Each row becomes one message: the id comes from smId, the remaining fields are decoded
		// from the XML in smMessageText, and smState sets the unread flag.
		while (cursor.moveToNext()) {
			CimChatMessage chatMessage = new CimChatMessage();
			chatMessage.setId(cursor.getLong(cursor
					.getColumnIndex("smId")));
			chatMessage
					.decodeFromXml((cursor.getString(cursor
							.getColumnIndex("smMessageText"))));
			chatMessage.setUnRead(cursor.getInt(cursor
					.getColumnIndex("smState")));
			chatMessageList.add(chatMessage);
		}
		// The cursor is closed only after every row has been copied out, so the list stays valid
		// afterwards.
		cursor.close();

		Message msg = new Message();
		Bundle bundle = new Bundle();
		// This cast holds because the list was created as an ArrayList above.
		bundle.putParcelableArrayList("datalist",
				(ArrayList<CimChatMessage>) chatMessageList);
		msg.setData(bundle);
		msg.what = 10003;
		handler.sendMessage(msg);
	}

	public void delSysMessageListById(Context context, long smId) {
		cimChatMessageDao.delSysMessageListById(context, smId);
	}
}
