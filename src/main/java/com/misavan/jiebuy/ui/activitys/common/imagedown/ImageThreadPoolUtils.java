/*
 * Extra tasks wait in the shared pool's unbounded queue, and submit discards the Future, so
 * callers cannot await or cancel them.
 */
package com.misavan.jiebuy.ui.activitys.common.imagedown;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载线程池，与网络请求的线程池分开，最多同时下载 3 张
 */
public class ImageThreadPoolUtils {

	private static ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void submit(Runnable task) {
		pool.submit(task);
	}
}
