/*
 * Observes a Maybe, logging any error through Logger2 while ignoring success values and
 * completion.
 */
package com.pspdfkit.framework;

import io.reactivex.observers.DisposableMaybeObserver;

/**
 * A MaybeObserver that just logs exceptions.
 */
public class LoggingMaybeObserver<T> extends DisposableMaybeObserver<T> {

  @Override public void onError(Throwable e) {
    Logger2.error(-1, "PSPDFKit", e, "Exception in observer!");
  }

  @Override
  public void onComplete() {

  }

  /**
   * Emitted values are discarded.
   */
  @Override
  public void onSuccess(T t) {

  }
}
