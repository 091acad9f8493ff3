/*
 * Lazily created singleton that stores MessageItem rows through FinalDb. Reads are limited to the
 * current user and server by Constants.nameAndIp. update and save stamp the current user name and
 * server first.
 */
package com.dranenia.db;

import android.content.Context;

import com.dranenia.config.Constants;
import com.dranenia.hy.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageDAO extends BaseDAO {

	private static MessageDAO instance = null;

	private MessageDAO(Context context) {
		super();
		db = FinalDb.create(context);
	}

	public static MessageDAO getInstance(Context context) {
		if (null == instance) {
			instance = new MessageDAO(context);
		}
		return instance;
	}
	
	public List<MessageItem> selectAll(){
		List<MessageItem> list = new ArrayList<MessageItem>();
		list  = db.findAllByWhere(MessageItem.class, Constants.nameAndIp);
		return list;
	}
	
	public List<MessageItem> selectAllByUserId(String UserId){
		List<MessageItem> list = new ArrayList<MessageItem>();
		list  = db.findAllByWhere(MessageItem.class, "userId= '"+escape(UserId)+"' and "+Constants.nameAndIp);
		return list;
	}
	
	public List<MessageItem> selectUnreadByUserId(String UserId){
		List<MessageItem> list = new ArrayList<MessageItem>();
		// unread=1 matches rows whose unread flag is true.
		list  = db.findAllByWhere(MessageItem.class, "userId= '"+escape(UserId)+"' and  unread=1 and "+Constants.nameAndIp);
		return list;
	}
	
	public List<MessageItem> selectUnread(){
		List<MessageItem> list = new ArrayList<MessageItem>();
		list  = db.findAllByWhere(MessageItem.class, " unread=1 and "+Constants.nameAndIp);
		return list;
	}
	
	public void setMsgReadedByUserId(String UserId){
		// Loads only the unread messages, then clears each one's flag and writes it back one row
		// at a time. An empty result returns early.
		List<MessageItem> list = selectUnreadByUserId(UserId);
		if (list == null || list.size()<=0) {
			return;
		}
		for (MessageItem msg : list) {
			msg.unread = false;
			update(msg);
		}
	}
	
	public void update(MessageItem msg){
		msg.userName = Constants.USER_NAME;
		msg.serverIp = Constants.SERVER_IP;
		db.update(msg);
	}
	
	public void save(MessageItem msg){
		msg.userName = Constants.USER_NAME;
		msg.serverIp = Constants.SERVER_IP;
		db.save(msg);
	}
	
	public void deleteByUserId(String UserId){
		// Has no nameAndIp filter, so it deletes this user id's messages under every login.
		db.deleteByWhere(MessageItem.class, "userId='"+escape(UserId)+"'");
	}
	
	public void deleteAll(){
		// Unlike the other DAOs' deleteAll, this one removes every message row, whatever the user
		// or server.
		db.deleteAll(MessageItem.class);
	}

}
