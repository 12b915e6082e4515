/*
 * Runs submitted work on a cached thread pool whose threads get numbered names from ThreadUtils,
 * exposed as one injectable Executor.
 */
package com.quaronia.popmovie.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {

	/**
	 * A cached pool reuses idle threads and creates new ones on demand, so it puts no limit on how
	 * many tasks run at once.
	 */
	private Executor _instance = Executors
			.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

	@Inject
	public BackgroundExecutor() {

	}

	@Override
	public void execute(final Runnable runnable) {
		_instance.execute(runnable);
	}
}
