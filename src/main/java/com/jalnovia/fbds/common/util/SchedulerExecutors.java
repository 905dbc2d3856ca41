/*
 * Runs every scheduled task on one shared daemon thread named fbds-scheduler. Tasks therefore wait
 * behind each other, and they never keep the JVM alive.
 */
package com.jalnovia.fbds.common.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 共享的定时任务线程池
 */
public class SchedulerExecutors {
	static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "fbds-scheduler");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static ScheduledFuture<?> schedule(Runnable task, long initialDelay, long period, TimeUnit unit) {
		// At a fixed rate, a run that overruns its period delays the next run, and an exception
		// thrown by the task cancels all of its later runs.
		return executor.scheduleAtFixedRate(task, initialDelay, period, unit);
	}
}
