/*
 * Queries and edits the newsysmessagehistory and userchat tables through the shared DatabaseHelper
 * instance.
 */
package com.misavan.jiebuy.data.db;

import android.content.Context;
import android.database.Cursor;

import com.misavan.jiebuy.bl.call.BaseCall;
import com.misavan.jiebuy.uitl.PageInfo;

public class CimChatMessageDao  extends BaseCall {

	/**
	 * Rows come newest first by smId. DatabaseHelper.getListPage appends the LIMIT clause from
	 * pageInfo and hands it the cursor.
	 */
	public PageInfo getSysMessageList(Context context, PageInfo pageInfo, long smUserId, long smType){
		StringBuilder sb = new StringBuilder();
		sb.append("select smId,smMessageText,smState from newsysmessagehistory where smUserId=? and smType=? order by smId desc");
		return DatabaseHelper.getInstance(context).getListPage(sb.toString(),new String[]{String.valueOf(smUserId),String.valueOf(smType)},pageInfo);
	}
	
	public void delSysMessageListById(Context context, long smId){
		// The id is written straight into the SQL text; any SQLException is printed by
		// DatabaseHelper.execSQL and not rethrown.
		DatabaseHelper.getInstance(context).execSQL("delete from newsysmessagehistory where smId="+smId);
	}
	
	public void updateUserchatLastMessageTextById(Context context, long ucChatId, String ucLastMessageText, long ucLastTime){
		// Runs through DatabaseHelper.inser, which binds the three values in order and prints
		// rather than throws on failure.
		DatabaseHelper.getInstance(context).inser("update userchat set ucLastMessageText=?,ucLastTime=? where ucChatId=?", new Object[]{ucLastMessageText, ucLastTime, ucChatId});
	}
	
	public void deleteUserchatLastMessageTextById(Context context, long ucChatId){
		DatabaseHelper.getInstance(context).execSQL("delete from userchat where ucChatId="+ucChatId);
	}
	
	/**
	 * "limit 0,1" after the descending sort returns at most the newest matching row. The caller
	 * owns the returned cursor and must close it.
	 */
	public Cursor getSysMessageLast(Context context,long userId,long type){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select smMessageText from ");
		stringBuilder.append("newsysmessagehistory");
		stringBuilder.append(" where smUserId=? and smType=? order by smId desc limit 0,1");
		Cursor insNotes = DatabaseHelper.getInstance(context).getList(stringBuilder.toString(), new String[]{String.valueOf(userId),String.valueOf(type)});
		return insNotes;
	}

}
