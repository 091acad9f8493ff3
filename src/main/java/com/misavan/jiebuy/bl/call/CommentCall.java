/*
 * Reads, adds and removes activity comments through the comment endpoints. Each method sends
 * userId, time and sign along with its own fields, posts via WsCallerPost.call, and reports to a
 * listener from the callback. WSReturn gets the same default and pass-through handling as in the
 * other call classes. Only the list query parses data: on code 0 it reads both the comment list
 * and a total count from the same rootObject.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.CommentParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentCall extends BaseCall {

	/**
	 * 活动评论查询
	 */
	public void queryComment(long userId, long time, String sign,
			long activityId, int start, int limit,
			final XListeners.GetCommentListener getCommentListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("start", start);
		wsParam.put("limit", limit);

		WsCallerPost.call("http://api.shop.example:86/api/activitycomment/query_activitycomment_list.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<CommentInfo> commentInfo = null;
						// Defaults to 0, so after a network failure, a non-zero code or a failed
						// list parse the listener sees a count of 0 and a null list.
						int commentCount = 0;
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
							if (code == 0) {// 成功,进一步处理数据
								try {
									commentInfo = CommentParse
											.parseCommentInfoList(wsReturn.rootObject);
									// Both parses share one try block. If this count parse throws
									// after the list parse succeeded, commentInfo keeps the parsed
									// list and commentCount stays 0. The code still switches to
									// SERVER_ERROR_CODE.
									commentCount = CommentParse
											.parseCount(wsReturn.rootObject);
								} catch (Exception e) {
									e.printStackTrace();
									code = SERVER_ERROR_CODE;
									msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}

							}
						}
						// A null listener is tolerated here and the result is then dropped.
						if (getCommentListener != null) {
							getCommentListener.callback(code, msg, commentInfo,
									commentCount);
						}
					}
				});
	}

	/**
	 * 添加评论
	 */
	public void addComment(long userId, long time, String sign,
			long activityId, long comtReplyUserId, String comtContent,
			final XListeners.BaseListener baseListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		wsParam.put("activityId", activityId);
		wsParam.put("comtReplyUserId", comtReplyUserId);
		// comtContent is forwarded without any length or emptiness check.
		wsParam.put("comtContent", comtContent);

		WsCallerPost.call("http://api.shop.example:86/api/activitycomment/addcomment.json", wsParam, new IWSCallback() {
			public void callback(WSReturn wsReturn) {
				int code = NETWORK_ERROR_CODE;
				String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				if (wsReturn != null) {
					code = wsReturn.code;
					msg = wsReturn.errMsg;
				}
				// Called without a null check, so this method needs a listener, unlike
				// queryComment.
				baseListener.callback(code, msg);
			}
		});
	}

	/**
	 * 移除评论
	 */
	public void deleteComment(long userId, long time, String sign, long comtId,
			final XListeners.BaseListener baseListener) {
		Map<String, Object> wsParam = new HashMap<String, Object>();
		wsParam.put("userId", userId);
		wsParam.put("sign", sign);
		wsParam.put("time", time);
		// Only comtId identifies the comment to remove; no activityId is sent.
		wsParam.put("comtId", comtId);

		WsCallerPost.call("http://api.shop.example:86/api/activitycomment/removecomment.json", wsParam,
				new IWSCallback() {
					public void callback(WSReturn wsReturn) {
						int code = NETWORK_ERROR_CODE;
						String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						if (wsReturn != null) {
							code = wsReturn.code;
							msg = wsReturn.errMsg;
						}
						baseListener.callback(code, msg);
					}
				});
	}
}
