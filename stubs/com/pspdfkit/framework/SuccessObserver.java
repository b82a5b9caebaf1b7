// Stand-in for the PDF SDK's SuccessObserver, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

/** A single observer that only handles success; errors are logged. */
public abstract class SuccessObserver<T> extends DisposableSingleObserver<T> {
    @Override
    public void onError(@NonNull Throwable e) {
        Logger2.error(-1, "PSPDFKit", e, "Exception in observer!");
    }
}
