package com.misavan.jiebuy.data.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 分页列表首页数据缓存，按列表的缓存key保存，供下次打开时先行显示
 */
public class PagingCache {

	/**
	 * Static, so a list saved by one fragment instance is seen by the next one with the same key.
	 */
	private static Map<String, List<Serializable>> pagingMap = new HashMap<String, List<Serializable>>();

	public List<Serializable> getDatalist(String key) {
		return pagingMap.get(key);
	}

	public void savePagingCache(String key, List<Serializable> datalist) {
		pagingMap.put(key, datalist);
	}
}
