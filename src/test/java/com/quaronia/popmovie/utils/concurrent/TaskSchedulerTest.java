/*
 * Tests TaskScheduler with a limit of 2 and an executor that only records what it is handed, so
 * nothing runs until a test calls run on a recorded Runnable. The waiting queue is passed in from
 * the test, so the tests can count the tasks held there.
 */
package com.quaronia.popmovie.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class TaskSchedulerTest {

    private final List<Runnable> _started = new ArrayList<Runnable>();
    private final LinkedBlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Recording instead of running keeps every handed-over task counted as running until the test
     * runs it.
     */
    private final TaskScheduler _scheduler = new TaskScheduler(new Executor() {
        @Override
        public void execute(Runnable command) {
            _started.add(command);
        }
    }, _queue, 2);
    /**
     * Four separate no-op tasks, so the scheduler's contains and cancel calls tell them apart by
     * instance.
     */
    private final Runnable _first = task(), _second = task(), _third = task(), _fourth = task();

    private static Runnable task() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    @Test
    public void runsAtMostTheLimitAndStartsQueuedTasksAsOthersFinish() {
        _scheduler.schedule(_first);
        _scheduler.schedule(_second);
        _scheduler.schedule(_third);
        assertEquals(2, _started.size());
        assertEquals(1, _queue.size());

        // Running this recorded Runnable starts _third, which the no-op _first alone could not do,
        // so the executor receives a wrapper that frees its slot on completion and starts the head
        // of the queue.
        _started.get(0).run();
        assertEquals(3, _started.size());
        assertTrue(_scheduler.getRunningTasks().contains(_third));
        assertTrue(_queue.isEmpty());
    }

    @Test
    public void pauseHoldsTheQueueAndResumeStartsItUpToTheLimit() {
        _scheduler.pause();
        _scheduler.schedule(_first);
        _scheduler.schedule(_second);
        assertEquals(0, _started.size());

        _scheduler.resume();
        assertEquals(2, _started.size());
        assertTrue(_scheduler.getRunningTasks().contains(_second));
    }

    @Test
    public void cancelFreesTheSlotOrUnqueuesAndCancelAllClearsTheQueue() {
        _scheduler.schedule(_first);
        _scheduler.schedule(_second);
        _scheduler.schedule(_third);
        _scheduler.schedule(_fourth);

        // Cancelling a running task frees its slot, so _third starts at once and the count reaches
        // 3, while _fourth stays queued.
        _scheduler.cancel(_first);
        assertEquals(3, _started.size());
        assertEquals(1, _queue.size());
        _scheduler.cancel(_fourth);
        assertTrue(_queue.isEmpty());

        _scheduler.schedule(_fourth);
        // cancelAll empties both the queue and the running set without handing anything more to
        // the executor, so the count stays at 3.
        _scheduler.cancelAll();
        assertTrue(_queue.isEmpty());
        assertTrue(_scheduler.getRunningTasks().isEmpty());
        assertEquals(3, _started.size());
    }
}
