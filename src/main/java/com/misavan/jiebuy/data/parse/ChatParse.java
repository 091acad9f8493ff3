/*
 * Parses the raw JSON text of a system message into a SysMessage, reading keys from the top-level
 * object rather than from a result wrapper.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import org.json.JSONObject;

public class ChatParse implements IErrorCode{

	public static SysMessage parseSysMessage(String jsonData) throws Exception{
		SysMessage sysMessage = new SysMessage();
		// Malformed text makes the JSONObject constructor throw JSONException before any field is
		// set. Every key read below then passes 0 or INIT_NODATA_NULL as its default.
		JSONObject jsonObject = new JSONObject(jsonData);
		sysMessage.setContent(JSONUtils.getString(jsonObject, "content", INIT_NODATA_NULL));
		sysMessage.setHref(JSONUtils.getString(jsonObject, "href", INIT_NODATA_NULL));
		sysMessage.setId(JSONUtils.getLong(jsonObject, "id", 0));
		sysMessage.setOrderId(JSONUtils.getLong(jsonObject, "id", 0));
		sysMessage.setMsgType(JSONUtils.getInt(jsonObject, "msgType", 0));
		sysMessage.setSendLoginId(JSONUtils.getString(jsonObject, "sendLoginId", INIT_NODATA_NULL));
		sysMessage.setSendUserName(JSONUtils.getString(jsonObject, "sendUserName", INIT_NODATA_NULL));
		sysMessage.setTime(JSONUtils.getLong(jsonObject, "time", 0));
		sysMessage.setTitle(JSONUtils.getString(jsonObject, "title", INIT_NODATA_NULL));
		sysMessage.setType(JSONUtils.getInt(jsonObject, "type", 0));
		sysMessage.setUserIdList(JSONUtils.getString(jsonObject, "userIdList", INIT_NODATA_NULL));
		
		return sysMessage;
	}
}
