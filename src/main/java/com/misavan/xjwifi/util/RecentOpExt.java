/*
 * Limits repeated operations per key: each key maps to the start time of its current window and
 * its count of operations. find returns true once a key has reached maxRepeatNum operations within
 * interval milliseconds. The list keeps keys in insertion order so that put can evict the oldest
 * ones once maxCount keys are tracked.
 */
package com.misavan.xjwifi.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class RecentOpExt {

	/**最近操作项<br>[起始时间毫秒数,操作次数]*/
	private static class RecentOpItem
	{
		long firstTime = 0;
		int count = 0;
		
		RecentOpItem(long now, int count) {
			this.firstTime = now;
			this.count = count;
		}
	}
	
	private int interval = 5000;
	private int maxCount = 1000;
	private int maxRepeatNum = 10;
	
	/************数据结构：
	 * 
	 * 单项目操作限制(如用户账户登录)
	 * key->[对应key在限制时间的操作次数]
	 * ********************/
	private List<String> list = new LinkedList<String>();
	private Map<String, RecentOpItem> map = new HashMap<String, RecentOpItem>();

	public RecentOpExt(int intervalMs, int maxCount, int maxRepeatNum) {
		this.interval = intervalMs;
		this.maxCount = maxCount;
		this.maxRepeatNum = maxRepeatNum;
	}

	/**
	 * 查找并更新
	 * 
	 * @param key
	 * @param now
	 * @return
	 */
	public synchronized boolean find(String key, long now)
	{
		boolean result = false;
		
		// An interval of zero or below disables limiting: the method returns false and records
		// nothing.
		if (interval > 0)
		{
			RecentOpItem ci = map.get(key);
			
			if (ci != null)
			{
				if (now - ci.firstTime < interval)
				{
					// The window is fixed at firstTime and does not slide. With maxRepeatNum 10,
					// the first call records a count of 1, calls two to ten raise it to 10, and an
					// eleventh call within the interval returns true.
					if (ci.count >= maxRepeatNum)
						result = true;
					else
						ci.count++;
				}
				else
				{
					//超过间隔，重新计数
					ci.firstTime = now;
					ci.count = 1;
				}
			}
			else
			{
				put(key, now);
			}
		}
		return result;
	}
	
	/**
	 * 查找(不会缓冲数据)
	 * 
	 * @param key
	 * @param now
	 * @return
	 */
	public synchronized boolean findNoPut(String key, long now)
	{
		boolean result = false;
		
		if (interval > 0)
		{
			RecentOpItem ci = map.get(key);
			
			if (ci != null)
			{
				if (now - ci.firstTime < interval)
				{
					if (ci.count >= maxRepeatNum)
						result = true;
					else
						ci.count++;
				}
				else
				{
					//超过间隔，重新计数
					ci.firstTime = now;
					ci.count = 1;
				}
			}
		}
		return result;
	}
	
	/**
	 * 记录操作
	 * 
	 * @param key
	 * @param now
	 */
	public synchronized void put(String key, long now)
	{
		map.put(key, new RecentOpItem(now,1));
		if (list.size() >= maxCount)
		{
			// At capacity, a key already listed is moved to the end; otherwise up to 200 of the
			// oldest keys are dropped from both the list and the map.
			int ciIndex = list.indexOf(key); 
			if (ciIndex != -1)
			{
				list.remove(ciIndex);
			}
			else
			{
				for(int i=0; i<200 && !list.isEmpty(); i++)
				{
					map.remove(list.remove(0));
				}
			}
		}
		list.add(key);
	}
	
	/**
	 * 清理记录
	 */
	public synchronized void clear()
	{
		list.clear();
		map.clear();
	}
}
