package com.misavan.jiebuy.bl.bill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.CardCall;
import com.misavan.jiebuy.bl.vo.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardBill extends BaseBill {

	private CardCall cardCall = new CardCall();

	public void getCouponList(final Handler handler, int page, int end) {

		final XListeners.GetCardList getShopcardList = new XListeners.GetCardList() {

			@Override
			public void callback(int code, String msg, List<CardInfo> goodsInfoList) {
				Message message = new Message();
				if (goodsInfoList != null) {
					Bundle data = new Bundle();
					// The cast needs the call to deliver an ArrayList. Any other List type throws
					// ClassCastException here, inside the callback.
					data.putSerializable("datalist", (ArrayList<CardInfo>) goodsInfoList);
					message.setData(data);
					// A non-null list posts PAGE_GET_LIST_YES with the list under "datalist". A
					// null list posts PAGE_GET_LIST_NO with msg as obj. The code argument is never
					// read.
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);

			}

		};
		cardCall.getCouponList(page, end, getShopcardList);
	}
}
