package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.ShopCall;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 店铺搜索热门关键词缓存，init时向服务器查询
 */
public class ShopHotWordsCache {

	private static final int HOT_WORD_LIMIT = 10;

	/**
	 * Static and shared by all instances. Empty until the server's list arrives.
	 */
	private static List<String> hotWordList = new ArrayList<String>();

	public void init() {
		new ShopCall().queryHotList(HOT_WORD_LIMIT, new XListeners.QueryHotList() {
			@Override
			public void callback(int code, String msg, List<String> words) {
				// A failed query keeps the words already loaded.
				if (code == 0 && words != null) {
					hotWordList = words;
				}
			}
		});
	}

	public List<String> getHotWordList() {
		return hotWordList;
	}
}
