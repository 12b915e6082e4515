/*
 * Tests ThreadUtils under Robolectric, where the test thread is the main looper's thread and
 * posted work runs only when the test idles that looper.
 */
package com.quaronia.popmovie.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    private final ThreadUtils _threadUtils = new ThreadUtils();
    private final AtomicInteger _runs = new AtomicInteger();
    private final Runnable _count = new Runnable() {
        @Override
        public void run() {
            _runs.incrementAndGet();
        }
    };

    @Test
    public void runOnUiThreadRunsInlineOnTheMainThreadAndPostsFromOthers() throws Exception {
        // On the main thread the task runs before runOnUiThread returns.
        _threadUtils.runOnUiThread(_count);
        assertEquals(1, _runs.get());

        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                _threadUtils.runOnUiThread(_count);
            }
        });
        other.start();
        other.join();
        // From another thread the task is only posted; join makes sure the post has happened, and
        // idling the looper then runs it.
        assertEquals(1, _runs.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, _runs.get());
    }

    @Test
    public void postWithRemovePendingDropsTheEarlierPost() {
        _threadUtils.postOnUiThread(_count, 10, false);
        // The second post passes removePending true, which drops the earlier pending post, so
        // idling 20 ms, past both 10 ms delays, counts only one run.
        _threadUtils.postOnUiThread(_count, 10, true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(1, _runs.get());
    }
}
