/*
 * Opens the local SQLite database and serves as the store for search history, chat list rows, chat
 * message logs and system messages. One instance from getInstance holds a single writable handle
 * in db, which every method uses. Most methods that touch shared tables are synchronized on that
 * instance. Failed writes through execSQL and inser are printed and swallowed, while query errors
 * reach the caller.
 */
package com.misavan.jiebuy.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Schema versions checked in onUpgrade: below 2 the first four tables are created, and below 3
	 * newsysmessagehistory is created.
	 */
	private static final int DB_NUB0 = 2;
	private static final int DB_NUB1 = 3;

	private static final String DB_NAME = "jiebuy.db";

	private static DatabaseHelper helper;// 单例，保证只有一个实例操作数据库

	private static final String shopSearchLogSql = "create table IF NOT EXISTS  shopSearchLog(nId bigint(20) primary key,"
			+ "nUserId bigint(20), name varchar(50) )";

	private static final String userchatCreateSql = "create table IF NOT EXISTS  userchat("
			+ "ucId bigint(20) primary key,"
			+ "ucChatId bigint(20),"
			+ "ucChatName  varchar(50),"
			+ "ucRecvUserId bigint(20),"
			+ "isRead  int(8) default 0,"
			+ "ucChatType int(8),"
			+ "ucLastTime  bigint(20) NOT NULL,"
			+ "ucLastMessageText  text,"
			+ "ucHeadeImgUri text)";

	private static final String usermessagelogCreateSql = "create table IF NOT EXISTS  usermessagelog("
			+ "umlId bigint(20) primary key,"
			+ "umlSendUserId   bigint(20),"
			+ "umlRecvUserId   bigint(20),"
			+ "umlGroupId   bigint(20),"
			+ "umlMessageType  int(8),"
			+ "umlType   bigint(20), "
			+ "umlSoundTime bigint(20),"
			+ "umlSendTime   bigint(20) NOT NULL,"
			+ "umlFileName   text,"
			+ "isRead int(8) default 0,"
			+ "umSendMessageText text,"
			+ "umlSendState  int(8)"
			+ ")";

	private static final String sysmessagehistoryCreateSql = "create table IF NOT EXISTS  sysmessagehistory("
			+ "smId bigint(20) primary key,"
			+ "smUserId   bigint(20),"
			+ "smType int(8),"
			+ "smMessageText text,"
			+ "smState  int(8)" 
			+ ")";
	
	private static final String newsysmessagehistoryCreateSql = "create table IF NOT EXISTS  newsysmessagehistory("
			+ "smId bigint(20) primary key,"
			+ "smUserId   bigint(20),"
			+ "smType int(8),"
			+ "smMessageText text,"
			+ "smState  int(8)" 
			+ ")";

	private static final String[] CREATE_TBL = { shopSearchLogSql,
			userchatCreateSql, usermessagelogCreateSql,sysmessagehistoryCreateSql,newsysmessagehistoryCreateSql };

	private SQLiteDatabase db;

	/**
	 * The database opens at version DB_NUB1. getWritableDatabase runs onCreate or onUpgrade as
	 * needed, and the explicit onCreate then makes sure every table exists. Because each statement
	 * uses IF NOT EXISTS, tables that already exist are left as they are.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_NUB1);
		db = getWritableDatabase();
		onCreate(db);
	}

	/**
	 * Created on first call and reused afterwards, so the context passed on later calls is
	 * ignored.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if (helper == null) {
			helper = new DatabaseHelper(ctx);
		}
		return helper;

	}
	
	/**
	 * The row id comes from CimUtils.getMsgId. SQLiteDatabase.insert returns the new row id, or -1
	 * on failure.
	 */
	public long insertShopSearchLog(String name ,long userId) {
		ContentValues cv = new ContentValues();
		cv.put("nId", CimUtils.getMsgId());
		cv.put("nUserId", userId);
		cv.put("name", name);
		return db.insert("shopSearchLog", null, cv);
	}
	
	/**
	 * With isDelAll set, every entry for userId is removed and id is ignored. Otherwise only the
	 * entry with that id is removed, whatever user it belongs to.
	 */
	public void delShopSearchLog(long id ,long userId,boolean isDelAll) {
		if(isDelAll){
			db.delete("shopSearchLog", "nUserId=?",new String[]{String.valueOf(userId)});
		}else {
			db.delete("shopSearchLog", "nId=?",new String[]{String.valueOf(id)});
		}
		
	}

	public Cursor selectShopSearchLog(long userId) {
		String sql = "select nId,name from shopSearchLog where nUserId = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		return cursor;
	}

	public Cursor selectShopSearchLogByName(String name) {
		String sql = "select nId,name from shopSearchLog where name = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
		return cursor;
	}


	public synchronized Cursor query(String TAB_NAME, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		Cursor cursor = db.query(TAB_NAME, columns, selection, selectionArgs,
				null, null, orderBy, null);
		return cursor;
	}

	public synchronized void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds "sql limit start,each" from pageInfo. For example, start 20 and eachPage 10 gives
	 * "limit 20,10", which skips 20 rows and returns the next 10. The sql must not already end in
	 * a LIMIT clause.
	 */
	public synchronized<T> PageInfo getListPage(String sql, String[] args,PageInfo pageInfo) {
		StringBuffer sqlbuf = new StringBuffer(sql);
		sqlbuf.append(" limit ");
		sqlbuf.append(pageInfo.getStrat());
		sqlbuf.append(",");
		sqlbuf.append(pageInfo.getEachPage());
		Cursor cur;
		try {
			cur = db.rawQuery(sqlbuf.toString(), args);
		} catch (SQLiteException e) {
			throw e;
		}
		pageInfo.setNoPangeInfo(cur);
		return pageInfo;
	}
	
	public synchronized Cursor getList(String sql, String[] args) {
		StringBuffer sqlbuf = new StringBuffer(sql);
		Cursor cur;
		try {
			cur = db.rawQuery(sqlbuf.toString(), args);
		} catch (SQLiteException e) {
			throw e;
		}
		return cur;
	}

	/**
	 * Returns at most count messages from umlSendUserId to umlRecvUserId, highest umlId first and
	 * skipping the first from rows.
	 */
	public synchronized Cursor queryByID(long umlRecvUserId, long umlSendUserId,
			int from, int count) {
		String sql = "select umlGroupId,umlMessageType,umlSendTime,umSendMessageText,umlType,umlSoundTime,umlFileName,umlSendState from usermessagelog where umlSendUserId="
				+ umlSendUserId
				+ " and umlRecvUserId="
				+ umlRecvUserId
				+ " order by umlId desc limit " + from + "," + count;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public synchronized void addSysMessage(long messageId, String xmlStr,int unRead,long loginUserId,long smType) {
		String sql = "INSERT INTO newsysmessagehistory (smId,smUserId,smMessageText,smState,smType) VALUES (?,?,?,?,?)";
		try {
			inser(sql, new Object[] { messageId, loginUserId,xmlStr,unRead,smType });
		} catch (SQLiteException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the isRead value of the chat row for this sender and receiver. It returns 1 when no
	 * such row exists.
	 */
	public int getChatIsReadCount(long umlRecvUserId, long umlSendUserId) {
		int count = 1;
		String sql = "select isRead from userchat where ucChatId="
				+ umlSendUserId + " and ucRecvUserId=" + umlRecvUserId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Replaces the chat-list row for this sender and receiver rather than updating it. The old
	 * isRead is read before the delete so the new row keeps it.
	 */
	public synchronized void updateCimlately(long umlRecvUserId,
			long umlSendUserId, ChatMsgEntity msgEntity,long time) {
		int isRead = getChatIsReadCount(umlRecvUserId, umlSendUserId);
		String delSql = "delete from userchat where ucChatId=" + umlSendUserId
				+ " and ucRecvUserId=" + umlRecvUserId;

		db.execSQL(delSql);

		String insertSql = "INSERT INTO userchat (ucId,ucRecvUserId,ucChatId ,ucChatName,ucChatType,ucLastTime,ucLastMessageText,isRead) "
				+ " VALUES(?,?,?,?,?,?,?,?)";
		List<Object> list = new ArrayList<Object>();
		list.add(CimUtils.getMsgId());
		list.add(umlRecvUserId);
		list.add(umlSendUserId);
		list.add(msgEntity.getName());
		list.add(msgEntity.getType());
		// A time of zero or less falls back to the current clock time in milliseconds.
		if(time>0){
			list.add(time);
		}else{
			list.add(System.currentTimeMillis());
		}
		// Null text is stored as an empty string, and each <img ...> tag is replaced by a fixed
		// placeholder text. For example, "hi<img src=a>" becomes "hi" followed by the placeholder.
		list.add(msgEntity.getText()==null?"":msgEntity.getText().replaceAll("<img.*?>", "[图片]"));
		list.add(isRead);
		inser(insertSql, list.toArray());
	}

	/**
	 * Every row gets a fresh id from CimUtils.getMsgId and a group id of 0.
	 */
	public synchronized void addChatNotes(long messageId, ChatMsgEntity msgEntity,
			long umlRecvUserId, long umlSendUserId) {
		String sql = "INSERT INTO usermessagelog (umlId,umlRecvUserId,umlSendUserId,umlGroupId,umlMessageType,umlSendTime,umSendMessageText,umlType,umlSoundTime,umlFileName,umlSendState)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		List<Object> list = new ArrayList<Object>();
		list.add(CimUtils.getMsgId());
		list.add(umlRecvUserId);
		list.add(umlSendUserId);
		list.add(0);
		// umlMessageType stores the boolean getMsgType as 1 for true and 0 for false.
		if(!msgEntity.getMsgType()){
			list.add(0);
		}else{
			list.add(1);
		}
		list.add(msgEntity.getDate());
		list.add(msgEntity.getText());
		list.add(msgEntity.getType());
		list.add(msgEntity.getSoundTime());
		list.add(msgEntity.getFileName());
		list.add(msgEntity.getMessageState());
		inser(sql, list.toArray());
	}

	/**
	 * Binds bindArgs to the placeholders of sql in order. An SQLException is printed and not
	 * passed to the caller, so a failed write is silent.
	 */
	public synchronized void inser(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void delete(String TAB_NAME, String whereClause,
			String[] whereArgs) {

		db.delete(TAB_NAME, whereClause, whereArgs);
	}

	public synchronized long update(String TAB_NAME, ContentValues values,
			String whereClause, String[] whereArgs) {
		long size = db.update(TAB_NAME, values, whereClause, whereArgs);
		return size;
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		int size = CREATE_TBL.length;
		for (int i = 0; i < size; i++) {
			db.execSQL(CREATE_TBL[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from version 1 passes both checks, so all five tables are created. Upgrading
		// from version 2 passes only the second check, which adds newsysmessagehistory.
		if (oldVersion < DB_NUB0) {
			db.execSQL(CREATE_TBL[0]);
			db.execSQL(CREATE_TBL[1]);
			db.execSQL(CREATE_TBL[2]);
			db.execSQL(CREATE_TBL[3]);
		}
		
		if (oldVersion < DB_NUB1) {
			db.execSQL(CREATE_TBL[4]);
		}
	}

}
