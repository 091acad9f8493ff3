package com.misavan.jiebuy.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 聊天未读消息数缓存，按当前用户存入偏好文件"chat_read_"+userId，键为会话对方id
 */
public class ChatReadCache {

	/**
	 * Static and shared by all instances; init replaces it with the counts saved for the user.
	 */
	private static Map<Long, Integer> countMap = new HashMap<Long, Integer>();

	public void init(Context context, long userId) {
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		Map<String, ?> saved = getShared(context, userId).getAll();
		for (String key : saved.keySet()) {
			Object value = saved.get(key);
			if (value instanceof Integer) {
				map.put(Long.valueOf(key), (Integer) value);
			}
		}
		countMap = map;
	}

	public int fullCount() {
		int count = 0;
		for (Integer value : countMap.values()) {
			count += value;
		}
		return count;
	}

	public int getCount(long id) {
		Integer count = countMap.get(id);
		return count == null ? 0 : count;
	}

	public void addCount(Context context, long userId, long id) {
		save(context, userId, id, getCount(id) + 1);
	}

	/**
	 * A count already at 0 stays at 0.
	 */
	public void decCount(Context context, long userId, long id) {
		int count = getCount(id);
		if (count > 0) {
			save(context, userId, id, count - 1);
		}
	}

	public void remove(Context context, long userId, long id) {
		countMap.remove(id);
		getShared(context, userId).edit().remove(String.valueOf(id)).commit();
	}

	private void save(Context context, long userId, long id, int count) {
		countMap.put(id, count);
		getShared(context, userId).edit().putInt(String.valueOf(id), count).commit();
	}

	private SharedPreferences getShared(Context context, long userId) {
		return context.getSharedPreferences("chat_read_" + userId, Context.MODE_PRIVATE);
	}
}
