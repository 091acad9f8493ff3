/*
 * Wraps a shared RecentOpExt for recent-key checks and keeps a static queue counter held between 0
 * and 10. init must run before find, put or clear, because recentOp is null until then.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.uitl.RecentOpExt;

public class NetCache {

    private static RecentOpExt recentOp;

    private static int queueCount = 0;

    public void init() {
        queueCount = 0;
        recentOp = new RecentOpExt(60 * 1000, 2000, 1);
    }

    public boolean find(String key, long now) {
        return recentOp.find(key, now);
    }

    public void put(String key, long now) {
        recentOp.put(key, now);
    }

    public void clear() {
        recentOp.clear();
    }

    public int getQueueCount() {
        return queueCount;
    }

    public void putQueueCount() {
        // At 10, further calls leave it at 10.
        if (queueCount < 10) {
            queueCount++;
        }
    }

    public void removeQueueCount() {
        if (queueCount > 0) {
            queueCount--;
        }
    }

    public void clearQueueCount() {
        queueCount = 0;
    }
}
