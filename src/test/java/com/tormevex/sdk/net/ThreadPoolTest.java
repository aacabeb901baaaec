package com.tormevex.sdk.net;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {
    private static boolean within5s(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTaskThatThrewIsNoLongerRunningAndCanBeQueuedAgain() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = () -> {
            runs.incrementAndGet();
            throw new IllegalStateException("failed");
        };
        ThreadPool pool = ThreadPool.getInstance();
        pool.enqueueIfAbsent(task);
        assertTrue(within5s(() -> runs.get() == 1 && !pool.isExecuting(task)));
        pool.enqueueIfAbsent(task);
        assertTrue(within5s(() -> runs.get() == 2));
    }
}
