/*
 * Reads and removes system messages kept in the local chat database through CimChatMessageDao,
 * parsing each stored smMessageText with ChatParse. getSysMessageList posts one page of parsed
 * messages to a Handler. updateUserchatLastMessageText reloads the newest message of a chat and
 * pushes its content and time, or a removal, to the listener held by the SocketNoticeListers
 * singleton. The remaining methods pass straight through to the DAO.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.db.CimChatMessageDao;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.data.parse.ChatParse;
import com.misavan.jiebuy.uitl.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class CimChatMessageBill implements IErrorCode {
	private CimChatMessageDao cimChatMessageDao = new CimChatMessageDao();
	/**
	 * Shared singleton whose update listener can be null when nothing is registered, so both uses
	 * below check it first.
	 */
	private SocketNoticeListers msgLister = SocketNoticeListers.getInstance();

	/**
	 * Always posts PAGE_GET_LIST_YES, with an empty list when there are no rows. Rows whose text
	 * fails to parse are skipped, so a page can hold fewer than row items.
	 */
	public void getSysMessageList(Context context, Handler handler,
			long chatId, long typeId, int page, int row) {

		PageInfo pageInfo = cimChatMessageDao.getSysMessageList(context,
				new PageInfo(page, row), chatId, typeId);
		Cursor cursor = pageInfo.getResult();
		List<SysMessage> sysMessageList = new ArrayList<SysMessage>();
		while (cursor.moveToNext()) {
			try {
				SysMessage sysMessage = ChatParse
						.parseSysMessage(cursor.getString(cursor
								.getColumnIndex("smMessageText")));
				// smId is set from the row so callers can later pass it to delSysMessageListById.
				sysMessage.setId(cursor.getLong(cursor
						.getColumnIndex("smId")));
				sysMessageList.add(sysMessage);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		Message message = new Message();
		Bundle data = new Bundle();
		data.putSerializable("datalist",
				(ArrayList<SysMessage>) sysMessageList);
		message.setData(data);
		message.what = PAGE_GET_LIST_YES;
		handler.sendMessage(message);

	}

	public void delSysMessageListById(Context context, long smId) {
		cimChatMessageDao.delSysMessageListById(context, smId);
	}

	public void updateUserchatLastMessageTextById(Context context, long chatId,
			String mesText, long lastfreshtime) {

		cimChatMessageDao.updateUserchatLastMessageTextById(context, chatId,
				mesText, lastfreshtime);

	}

	public void deleteUserchatLastMessageTextById(Context context, long chatId) {

		cimChatMessageDao.deleteUserchatLastMessageTextById(context, chatId);

	}

	public void updateUserchatLastMessageText(Context context, long chatId,
			long typeId) {
		Cursor lastCursor = cimChatMessageDao.getSysMessageLast(context,
				chatId, typeId);
		try {
			// Only the newest row matters: if one exists, its content and time go to sendMsgNum
			// under typeId, otherwise removeMsgNum clears the entry for typeId; chatId only
			// selects the row.
			if (lastCursor.moveToNext()) {
				SysMessage sysMessage = ChatParse
						.parseSysMessage(lastCursor.getString(lastCursor
								.getColumnIndex("smMessageText")));
				String lastMesText = sysMessage.getContent();
				long lastfreshtime = sysMessage.getTime();
				if (msgLister.updateUserchatLastMessageTextByIdLister != null)
					msgLister.updateUserchatLastMessageTextByIdLister
							.sendMsgNum(typeId, lastMesText, lastfreshtime);
			} else {
				if (msgLister.updateUserchatLastMessageTextByIdLister != null) {
					msgLister.updateUserchatLastMessageTextByIdLister
							.removeMsgNum(typeId);
				}
			}
		} catch (Exception e) {

			// A parse failure is logged and no listener is told anything; the cursor is still
			// closed below because the catch does not rethrow.
			e.printStackTrace();

		}
		lastCursor.close();
	}
}
