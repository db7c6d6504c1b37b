/*
 * Runs background work on one shared cached thread pool, which starts threads as needed and reuses
 * idle ones, so submitted tasks run concurrently in no set order.
 */
package com.welvitor.grabredenvelope.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类说明：后台任务
 */
public class TaskUtil {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static void submit(Runnable task) {
		executor.execute(task);
	}
}
