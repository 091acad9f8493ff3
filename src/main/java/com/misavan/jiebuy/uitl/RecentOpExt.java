/*
 * Counts repeated operations per key within a fixed time window and reports when a key should be
 * filtered. A list of keys in insertion order caps how many keys the map holds. Every public
 * method synchronizes on the instance, so the list and the map change together.
 */
package com.misavan.jiebuy.uitl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecentOpExt {

	// interval毫秒内超过maxRepeatNum次操作, 则过滤
	private int interval = 5000;
	private int maxCount = 1000;
	private int maxRepeatNum = 10;

	private List<String> list = new LinkedList<String>();
	private Map<String, RecentOpItem> map = new HashMap<String, RecentOpItem>();

	public RecentOpExt(int interval, int maxCount, int maxRepeatNum) {
		this.interval = interval;
		this.maxCount = maxCount;
		this.maxRepeatNum = maxRepeatNum;
	}

	// 类似jvm的定时触发式垃圾回收思路,保证Map不会过快增长
	public synchronized boolean find(String key, long now) {
		boolean result = false;
		// An interval of zero or less turns filtering off. With interval 5000 and maxRepeatNum 10,
		// the first call stores count 1 and the next nine raise it to 10. An eleventh call within
		// 5 seconds returns true without counting.
		if (interval > 0) {
			RecentOpItem item = map.get(key);
			if (item != null) {
				if (now - item.firstTime < interval) {
					if (item.count >= maxRepeatNum) {
						result = true;
					} else {
						item.count++;
					}
				} else {
					item.firstTime = now;
					item.count = 1;
				}
			} else {
				put(key, now);
			}
		}
		return result;
	}

	/**
	 * Counts the same way as find, but an unknown key is not recorded and gives false.
	 */
	public synchronized boolean findNoPut(String key, long now) {
		boolean result = false;
		if (interval > 0) {
			RecentOpItem item = map.get(key);
			if (item != null) {
				if (now - item.firstTime < interval) {
					if (item.count >= maxRepeatNum) {
						result = true;
					} else {
						item.count++;
					}
				} else {
					item.firstTime = now;
					item.count = 1;
				}
			}
		}
		return result;
	}

	/**
	 * Always resets the key's count to 1. When the list is full, a key already listed moves to the
	 * end; otherwise the 200 oldest keys leave both the list and the map.
	 */
	public synchronized void put(String key, long now) {
		map.put(key, new RecentOpItem(now, 1));
		if (list.size() >= maxCount) {
			int ciIndex = list.indexOf(key);
			if (ciIndex != -1) {
				list.remove(ciIndex);
			} else {
				for (int i = 0; i < 200; ++i) {
					map.remove(list.remove(0));
				}
			}
		}
		list.add(key);
	}

	public synchronized void clear() {
		list.clear();
		map.clear();
	}

	/**
	 * firstTime starts the current window, and count holds the calls seen in it.
	 */
	private static class RecentOpItem {
		long firstTime = 0;

		int count = 0;

		RecentOpItem(long now, int count) {
			this.firstTime = now;
			this.count = count;
		}
	}
}
