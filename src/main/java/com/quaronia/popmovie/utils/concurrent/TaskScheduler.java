package com.quaronia.popmovie.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Allows Runnables to be scheduled to run in a separate thread in controlled
 * batches.
 * 
 */
public class TaskScheduler {

	private final Executor _executor;
	private final int _maxSimultaneousTasks;
	private final BlockingQueue<Runnable> _queue;
	/**
	 * Holds tasks handed to the executor and not yet finished. schedule keeps its size at or below
	 * _maxSimultaneousTasks.
	 */
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
	private boolean _isPaused = false;
	/**
	 * Keyed by the caller's runnable so cancel can find the future. Entries exist only for started
	 * tasks; completion removes them.
	 */
	private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable, ListenableFuture<Void>>();

	/**
	 * @param executor
	 *            Used to execute the tasks.
	 * @param queue
	 *            Used to queue the tasks if pending tasks exceed the max number
	 *            of simultaneous tasks.
	 * @param maxSimultaneousTasks
	 *            Maximum number of tasks allowed run at once. Must be >= 1.
	 */
	TaskScheduler(Executor executor, BlockingQueue<Runnable> queue,
			int maxSimultaneousTasks) {
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException(
					"Must be able to run at least 1 task!");
		}
		_executor = executor;
		_queue = queue;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	/**
	 * Schedules a new task for execution when capacity allows.
	 */
	public synchronized void schedule(Runnable runnable) {
		// A paused or full scheduler queues the runnable instead. It starts later from
		// runNextTask.
		if (hasCapacityToRun() && !_isPaused) {
			ListenableFutureTask<Void> task = wrap(runnable);
			// These are registered before execute so that completion can find and remove them,
			// even if the executor runs the task inline.
			_taskToWrapper.put(runnable, task);
			_runningTasks.add(runnable);
			_executor.execute(task);
		} else {
			// add throws IllegalStateException when a bounded queue is full.
			_queue.add(runnable);
		}
	}

	/**
	 * Un-pauses the queue.
	 */
	public synchronized void resume() {
		if (_isPaused) {
			_isPaused = false;
			// This starts queued tasks up to the limit. Further ones start as running tasks complete.
			while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
				runNextTask();
			}
		}
	}

	/**
	 * Pauses the queue. Executing tasks will still complete.
	 */
	public synchronized void pause() {
		_isPaused = true;
	}

	/**
	 * @return true if paused
	 */
	public synchronized boolean isPaused() {
		return _isPaused;
	}

	/**
	 * Cancels an individual task.
	 */
	public synchronized void cancel(Runnable runnable) {
		ListenableFuture<Void> future = _taskToWrapper.get(runnable);
		if (future != null) {
			// Interrupts the task if it is running. The completion listener then frees its slot.
			future.cancel(true);
		} else {
			// A runnable still in the queue has no future: it is taken out of the queue.
			_queue.remove(runnable);
		}
	}

	/**
	 * Cancels running tasks and queued tasks waiting to be run.
	 */
	public synchronized void cancelAll() {
		// The queue is cleared first so that completions triggered by the cancels below find
		// nothing to start.
		_queue.clear();
		Iterator<Runnable> iter = _runningTasks.iterator();
		while (iter.hasNext()) {
			Runnable runnable = iter.next();
			ListenableFuture<Void> future = _taskToWrapper.get(runnable);
			// Remove through the iterator before cancelling. cancel runs the completion listener
			// inline, and its removal from the set would otherwise break this iteration.
			iter.remove();
			future.cancel(true);
		}
	}

	/**
	 * @return the currently running tasks (does not include queued values)
	 */
	synchronized Set<Runnable> getRunningTasks() {
		// Returns a copy, so callers can iterate without holding the lock.
		return new LinkedHashSet<Runnable>(_runningTasks);
	}

	/**
	 * @return true if the task scheduler can execute more tasks
	 */
	synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	private synchronized void onTaskComplete(Runnable runnable) {
		_taskToWrapper.remove(runnable);
		_runningTasks.remove(runnable);
		runNextTask();
	}

	private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
		final ListenableFutureTask<Void> future = ListenableFutureTask.create(
				task, null);
		// The listener runs inline on whichever thread completes the future: the worker, or the
		// thread calling cancel.
		future.addListener(new Runnable() {
			@Override
			public void run() {
				onTaskComplete(task);
			}
		}, MoreExecutors.directExecutor());
		return future;
	}

	private synchronized void runNextTask() {
		// If not paused, run next task
		if (!_isPaused) {
			// Grab next task from the queue and run
			final Runnable task = _queue.poll();
			if (task != null) {
				// schedule rechecks capacity and pause. If there is no room, the task goes back
				// into the queue.
				schedule(task);
			}
		}
	}
}
