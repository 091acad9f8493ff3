/*
 * Turns a comment-list reply into CommentInfo objects and reads the reply's total count, both from
 * the object under result. The result and list lookups use org.json's strict getters, so a reply
 * without them throws JSONException. Each comment field goes through JSONUtils with 0 or
 * INIT_NODATA_NULL passed as the default.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParse implements IErrorCode {
	
	public static List<CommentInfo> parseCommentInfoList(JSONObject result_jsonObject) throws JSONException {

		// list must exist under result or getJSONArray throws. An empty array yields an empty
		// list, not null, and the output keeps the array's order.
		JSONArray commentListJson = result_jsonObject.getJSONObject("result").getJSONArray("list");
		List<CommentInfo> commentList = new ArrayList<CommentInfo>();
		for (int i = 0; i < commentListJson.length(); i++) {
			JSONObject commentJson = commentListJson.getJSONObject(i);
			CommentInfo commentInfo = new CommentInfo();
			// Keys are matched exactly as written, so aComtReplyUserId and replayUserName must
			// appear in the reply under these spellings to be picked up.
			commentInfo.setaComtId(JSONUtils.getLong(commentJson, "aComtId", 0));
			commentInfo.setaComtContent(JSONUtils.getString(commentJson, "aComtContent", IErrorCode.INIT_NODATA_NULL));
			commentInfo.setaComtUserId(JSONUtils.getLong(commentJson, "aComtUserId", 0));
			commentInfo.setaComtCreatetime(JSONUtils.getLong(commentJson, "aComtCreatetime", 0));
			commentInfo.setUserName(JSONUtils.getString(commentJson, "userName", IErrorCode.INIT_NODATA_NULL));
			commentInfo.setUserLogoId(JSONUtils.getLong(commentJson, "userLogoId", 0));
			commentInfo.setaComtReplyUserId(JSONUtils.getLong(commentJson, "aComtReplyUserId", 0));
			commentInfo.setReplayUserName(JSONUtils.getString(commentJson, "replayUserName", IErrorCode.INIT_NODATA_NULL));
			commentList.add(commentInfo);
		}
		return commentList;
	}
	
	public static int parseCount(JSONObject result_jsonObject) throws JSONException{
		// count is passed 0 as the default, so a reply with a zero count and one with no count
		// give the caller the same value.
		return JSONUtils.getInt(result_jsonObject.getJSONObject("result"), "count", 0);
	}
}
