// Stand-in for the PDF SDK's ValueSubject, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Publishes values to whoever observes. */
public class ValueSubject<T> {
    @NonNull public final PublishSubject<T> subject = PublishSubject.create();

    @NonNull
    public Observable<T> getObservable() {
        return subject;
    }

    public void publish(@NonNull T value) {
        subject.onNext(value);
    }
}
