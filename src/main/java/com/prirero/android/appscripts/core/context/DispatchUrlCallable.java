/*
 * Wraps a URL action or event so it can run on a script worker thread, passing it to AsUi's static
 * dispatcher.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.utils.concurrent.VoidCallable;

public final class DispatchUrlCallable implements VoidCallable {
  private final Object target;

  public DispatchUrlCallable(Object target) {
    this.target = target;
  }

  @Override
  public final void voidCall() throws Exception {
    AsUi.runActionOrEvent(target);
  }
}
