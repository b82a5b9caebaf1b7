/*
 * Creates a ScheduledThreadPoolExecutor with one core thread made by the caller's factory, so
 * tasks run one at a time.
 */
package com.prirero.android.helpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ExecutorsHelper {
    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(final ThreadFactory threadFactory) {
        return new ScheduledThreadPoolExecutor(1, threadFactory);
    }
}
