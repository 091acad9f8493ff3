/*
 * Updates or removes usermessagelog rows matched by send time, through a lazily created shared
 * MessageHelper instance.
 */
package com.misavan.jiebuy.data.db;

import android.content.ContentValues;
import android.content.Context;

public class MessageHelper {
	
	public static  MessageHelper messageHelper;
	
	public static MessageHelper  getMsgHelper(){
		if(messageHelper==null){
			messageHelper=new MessageHelper();
		}
        return messageHelper;
		
	}
	
	
	public void updateMsgState(final int msgState,final Context context,final String msgTime,long recvId){
		ContentValues values = new ContentValues();
		values.put("umlSendState", msgState);
		// Matches rows whose umlSendUserId equals recvId and whose umlSendTime equals msgTime
		// compared as a string.
		DatabaseHelper.getInstance(context).update("usermessagelog", values, "umlSendUserId=? and umlSendTime=?",new String[]{String.valueOf(recvId),msgTime});
	}
	
	public void deleteMsg(final Context context,final String msgTime){
		// Removes every row with this send time, whatever its sender or receiver.
		DatabaseHelper.getInstance(context).delete("usermessagelog", "umlSendTime=?", new String[]{msgTime});
	}
}
