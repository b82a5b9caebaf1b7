/*
 * Wraps a BaseAsExecutor so that a later voidCall clears that executor's thread-local executor.
 */
package com.prirero.android.appscripts.core;

import com.prirero.android.utils.concurrent.VoidCallable;

public final class ExecutorVoidCallable implements VoidCallable {
  private final BaseAsExecutor asExecutor;

  public ExecutorVoidCallable(BaseAsExecutor asExecutor) {
    this.asExecutor = asExecutor;
  }

  @Override
  public final void voidCall() throws Exception {
    this.asExecutor.clearThreadLocalExecutor();
  }
}
