package com.quaronia.popmovie.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

	/**
	 * Threads are named name-Thread-0, name-Thread-1 and so on in creation order. All other
	 * settings come from the default factory.
	 */
	public static ThreadFactory getNamedThreadFactory(final String name) {
		return new ThreadFactory() {
			private int count = 0;

			@Override
			public Thread newThread(final Runnable runnable) {
				final Thread thread = Executors.defaultThreadFactory()
						.newThread(runnable);
				thread.setName(name + "-Thread-" + count++);
				return thread;
			}
		};
	}

	/**
	 * Bound to the main looper, so everything posted here runs on the UI thread whatever the
	 * caller's thread.
	 */
	private static final Handler _uiHandler = new Handler(Looper
			.getMainLooper());

	@Inject
	public ThreadUtils() {

	}

	/**
	 * @return true if calling on main thread
	 */
	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs on the UI thread, immediately if already called from it.
	 */
	public void runOnUiThread(final Runnable runnable) {
		// On the main thread the runnable runs inline, ahead of anything already posted.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run();
		} else {
			_uiHandler.post(runnable);
		}
	}

	/**
	 * Post a runnable on the UI thread on a delay.
	 * 
	 * @param removePending
	 *            if true, any pending runnables for this task will be removed
	 *            before posting
	 */
	public void postOnUiThread(final Runnable runnable, long delay,
			boolean removePending) {
		if (removePending) {
			// removeCallbacks matches the same Runnable instance that was posted.
			_uiHandler.removeCallbacks(runnable);
		}
		// A zero or negative delay posts without a delay.
		if (delay > 0) {
			_uiHandler.postDelayed(runnable, delay);
		} else {
			_uiHandler.post(runnable);
		}
	}

	/**
	 * Posts on the view's message queue.
	 */
	public void post(final View view, final Runnable runnable) {
		view.post(runnable);
	}

	public void removeUiThreadRunnable(final Runnable runnable) {
		_uiHandler.removeCallbacks(runnable);
	}
}
