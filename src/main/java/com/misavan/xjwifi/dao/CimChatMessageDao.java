/*
 * Each method gets the DatabaseHelper singleton for the given context and runs one statement. The
 * statements are a paged read of a user's system messages, a delete of one message by id, or a
 * wipe of the usermessagelog table.
 */
package com.misavan.xjwifi.dao;

import android.content.Context;

import com.misavan.xjwifi.db.DatabaseHelper;
import com.misavan.jiebuy.uitl.PageInfo;

public class CimChatMessageDao {

	/**
	 * 获取系统消息 分要
	 */
	public PageInfo getSysMessageList(Context context, PageInfo pageInfo,
			long smUserId) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		// Newest first by smId. The user id is bound as a parameter, and getListPage applies
		// pageInfo's paging.
		String querySql = "select smId,smMessageText,smState from sysmessagehistory where smUserId=? order by smId desc";
		return dbHelper.getListPage(querySql,
				new String[] { String.valueOf(smUserId) }, pageInfo);
	}

	/**
	 * 删除系统消息
	 */
	public void delSysMessageListById(Context context,long smId) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		// The long smId is joined straight into the SQL text instead of being bound.
		String delSql = "delete from sysmessagehistory where smId="+smId;
		dbHelper.execSQL(delSql);
	}
	
	/**
	 * 在线消息 删除已签收的消息标记
	 */
	public void delUsermessagelog(Context context) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		// With no where clause, this removes every row.
		String delSql = "delete from usermessagelog";
		dbHelper.execSQL(delSql);
	}
	
	
}
