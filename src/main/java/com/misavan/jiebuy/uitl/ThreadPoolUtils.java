/*
 * One shared cached pool runs every submitted task. Idle threads are reused, and a new thread is
 * created when none is free.
 */
package com.misavan.jiebuy.uitl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池(网络请求、上传下载、socket等)
 */
public class ThreadPoolUtils {

	private static ExecutorService pool = Executors.newCachedThreadPool();

	public static void submit(Runnable task) {
		pool.submit(task);
	}
}
