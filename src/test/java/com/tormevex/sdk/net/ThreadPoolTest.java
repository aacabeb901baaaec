/*
 * Checks that a task which throws inside the shared ThreadPool stops counting as executing, so
 * enqueueIfAbsent accepts the same Runnable again and it runs a second time.
 */
package com.tormevex.sdk.net;

import static com.tormevex.sdk.SdkTestHost.idleUntil;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {
    @Test
    public void aTaskThatThrewIsNoLongerRunningAndCanBeQueuedAgain() {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = () -> {
            runs.incrementAndGet();
            throw new IllegalStateException("failed");
        };
        ThreadPool pool = ThreadPool.getInstance();
        pool.enqueueIfAbsent(task);
        // Waiting for isExecuting to turn false before re-queueing lets the second run show that
        // the task was released after throwing.
        assertTrue(idleUntil(() -> runs.get() == 1 && !pool.isExecuting(task)));
        pool.enqueueIfAbsent(task);
        assertTrue(idleUntil(() -> runs.get() == 2));
    }
}
