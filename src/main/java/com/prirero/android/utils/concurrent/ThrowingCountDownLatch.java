package com.prirero.android.utils.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ThrowingCountDownLatch is simple replacement for {@link java.util.concurrent.CountDownLatch},
 * with one major difference: instead of returning boolean, it throws {@link TimeoutException} whenever
 * timeout occurs
 */
public class ThrowingCountDownLatch extends CountDownLatch {

    private final String logTag;

    /**
     * Uses a generic label so timeout messages still read sensibly without a caller-supplied tag.
     */
    public ThrowingCountDownLatch(int initialCount) {
        this(initialCount, "awaited task");
    }

    public ThrowingCountDownLatch(int initialCount, String logTag) {
        super(initialCount);
        this.logTag = logTag;
    }

    /**
     * Waits until the count reaches zero; a false return from the base await becomes a
     * TimeoutException, so callers can't silently ignore a timeout. A zero or negative timeout
     * still returns at once when the count is already zero.
     */
    public void awaitThrowing(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        boolean success = super.await(timeout, unit);
        if (!success) {
            throw new TimeoutException("Execution of " + logTag + " took more then " + timeout + " " + unit);
        }
    }
}
