/*
 * Sends a shop rating and fetches a page of shop comments, reporting each outcome to a Handler.
 * Each method installs a one-shot static listener in ConmentLister, then issues the request
 * through ConmentCall. The listener turns the result into a Handler message and sets itself back
 * to null. Because the listener slot is static, a new call made before the previous result arrives
 * replaces the earlier handler.
 */
package com.misavan.xjwifi.bll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.misavan.xjwifi.call.ConmentCall;
import com.misavan.xjwifi.lister.ConmentLister;
import com.misavan.xjwifi.vo.CommentVO;
import com.misavan.xjwifi.consts.ConmentConsts;

import java.util.ArrayList;
import java.util.List;

public class ConmentBill {

	private ConmentCall conmentCall;

	public ConmentBill() {
		conmentCall = new ConmentCall();
	}

	/**
	 * A one-shot callback. Code 0 sends CONMENT_SHOP_YES and any other code sends CONMENT_SHOP_NO,
	 * both carrying msg.
	 */
	public void commentShop(final Handler handler, String sessionId,
			long shopId, int score, String contents) {
		// Installed before the request below so that the result always finds it.
		ConmentLister.commentShop = new ConmentLister.CommentShop() {

			@Override
			public void result(int code, String msg) {
				Message message = new Message();
				message.obj = msg;
				if (code == 0) {
					message.what = ConmentConsts.CONMENT_SHOP_YES;
				} else {
					message.what = ConmentConsts.CONMENT_SHOP_NO;
				}
				handler.sendMessage(message);
				ConmentLister.commentShop = null;
			}
		};
		conmentCall.commentShop(sessionId, shopId, score, contents);
	}

	public void getComment(final Handler handler, long shopId, int start,
			int end) {
		// A non-null list goes under "datalist" with GET_CONMENT_YES, and null sends
		// GET_CONMENT_NO. The cast needs the list to be an ArrayList.
		ConmentLister.getComment = new ConmentLister.GetComment() {

			@Override
			public void result(List<CommentVO> commentList) {
				Message message = new Message();
				if (commentList != null) {
					Bundle bundle = new Bundle();
					bundle
							.putParcelableArrayList(
									"datalist",
									(ArrayList<? extends Parcelable>) commentList);
					message.setData(bundle);
					message.what = ConmentConsts.GET_CONMENT_YES;
				} else {
					message.what = ConmentConsts.GET_CONMENT_NO;
				}
				handler.sendMessage(message);
				ConmentLister.getComment = null;
			}
		};
		// start and end pass straight through as the page bounds. The listener above is already
		// set when this request goes out.
		conmentCall.getComment(shopId, start, end);
	}
}
