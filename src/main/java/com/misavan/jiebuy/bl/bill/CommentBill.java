/*
 * Sends comment requests for an activity through CommentCall and relays the results to a Handler.
 * Every request carries the cached user id, the current time in milliseconds and a signature from
 * getSign computed over that same time value. Listing posts PAGE_GET_LIST_YES or PAGE_GET_LIST_NO,
 * adding posts 0 or -1, and deleting posts RESULT_SUCCEED_ANOTHER or -1.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.CommentCall;
import com.misavan.jiebuy.bl.vo.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 评论 bill类
 * 
 */
public class CommentBill extends BaseBill {

	CommentCall commentCall = new CommentCall();

	/**
	 * @param handler
	 *            句柄，用于线程间通信，主要是 子线程与主线程的通信
	 * @param activityId
	 *            活动ID
	 * 
	 */
	public void getCommentList(final Handler handler, Context context,
			long activityId, int start, int limit) {

		final XListeners.GetCommentListener getCommentnfo = new XListeners.GetCommentListener() {

			@Override
			public void callback(int code, String msg,
					List<CommentInfo> commentInfoList, int totalCount) {
				Message message = new Message();
				if (commentInfoList != null) {
					Bundle data = new Bundle();
					data.putSerializable("datalist",
							(ArrayList<CommentInfo>) commentInfoList);
					// count carries totalCount beside the page items; on failure neither is set
					// and only msg is sent.
					data.putInt("count", totalCount);
					message.setData(data);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);

			}
		};
		// The time is read once and given both to the request and to getSign, so the signature is
		// built over the exact value sent.
		long timestamp = System.currentTimeMillis();
		commentCall.queryComment(cacheManager.getUserInfo(context).getId(),
				timestamp, getSign(context, timestamp), activityId, start,
				limit, getCommentnfo);

	}

	public void addCommentList(Handler handler, Context context,
			long activityId, long commentReplyId, String commentContent) {
		final XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {

				Message message = new Message();
				// Starts as a failure; both branches below set what again, so only code 0 yields
				// 0.
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
				} else {
					message.obj = msg;
					message.what = -1;
				}
				// A null handler means the comment is still added but no result is reported.
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		long timestamp = System.currentTimeMillis();
		commentCall
				.addComment(cacheManager.getUserInfo(context).getId(),
						timestamp, getSign(context, timestamp), activityId,
						commentReplyId, commentContent, baseListener);

	}

	/**
	 * 删除评论
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void deleteComment(Handler handler, Context context, long id) {
		final XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {

				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					// RESULT_SUCCEED_ANOTHER keeps a successful delete distinct from
					// addCommentList's 0 when one handler serves both.
					message.what = RESULT_SUCCEED_ANOTHER;// 删除评论的成功
				} else {
					message.obj = msg;
					message.what = -1;

				}

				if (handler != null) {
					handler.sendMessage(message);
				}

			}

		};
		// id names the comment to remove; it is signed with a fresh timestamp, the same way as the
		// add and list requests.
		long timestamp = System.currentTimeMillis();
		commentCall.deleteComment(cacheManager.getUserInfo(context).getId(),
				timestamp, getSign(context, timestamp), id, baseListener);
	}
}
