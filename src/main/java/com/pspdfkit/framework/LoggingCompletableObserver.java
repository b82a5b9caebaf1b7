/*
 * Observes a Completable, logging any error through Logger2 and doing nothing on completion.
 */
package com.pspdfkit.framework;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * A CompletableObserver that just logs exceptions.
 */
public class LoggingCompletableObserver extends DisposableCompletableObserver {

  /**
   * The error is logged and swallowed, not rethrown.
   */
  @Override public void onError(Throwable e) {
    Logger2.error(-1, "PSPDFKit", e, "Exception in observer!");
  }

  @Override
  public void onComplete() {

  }
}
