/*
 * Runs every submitted task on one shared cached pool, which reuses idle threads and creates a new
 * thread when none is free.
 */
package com.example.cchv1.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//共享线程池：不限线程数，一个线程停在Looper.loop()里时其余任务照常运行
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
