/*
 * When invoked, installs the given scheduled thread pool as the BaseAsExecutor's thread-local
 * executor, the reverse of what ExecutorVoidCallable does.
 */
package com.prirero.android.appscripts.core;

import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ScheduledExecutorVoidCallable implements VoidCallable {
  private final BaseAsExecutor asExecutor;
  private final ScheduledThreadPoolExecutor scheduledExecutor;

  public ScheduledExecutorVoidCallable(BaseAsExecutor asExecutor, ScheduledThreadPoolExecutor scheduledExecutor) {
    this.asExecutor = asExecutor;
    this.scheduledExecutor = scheduledExecutor;
  }

  @Override
  public final void voidCall() throws Exception {
    this.asExecutor.setThreadLocalExecutor(this.scheduledExecutor);
  }
}
