/*
 * Captures a supplier, a scheduled executor service and an AsFunction. A later voidCall hands all
 * three to the BaseAsExecutor's executeFunctionOnEventLoopWithArgs, so that call can be passed
 * around and run later.
 */
package com.prirero.android.appscripts.core;

import com.annimon.stream.function.Supplier;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.concurrent.ScheduledExecutorService;

public final class SupplierExecutorVoidCallable implements VoidCallable {
  private final BaseAsExecutor asExecutor;
  private final Supplier supplier;
  private final ScheduledExecutorService scheduledExecutor;
  private final AsFunction function;

  public SupplierExecutorVoidCallable(BaseAsExecutor asExecutor, Supplier supplier, ScheduledExecutorService scheduledExecutor, AsFunction function) {
    this.asExecutor = asExecutor;
    this.supplier = supplier;
    this.scheduledExecutor = scheduledExecutor;
    this.function = function;
  }

  @Override
  public final void voidCall() throws Exception {
    // Any exception from the executor propagates to whoever calls voidCall.
    this.asExecutor.executeFunctionOnEventLoopWithArgs(this.supplier, this.scheduledExecutor, this.function);
  }
}
