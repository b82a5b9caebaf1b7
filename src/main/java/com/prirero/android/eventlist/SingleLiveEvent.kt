package com.prirero.android.eventlist

import androidx.annotation.MainThread
import androidx.annotation.Nullable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue() or call().
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T>: MutableLiveData<T>() {
    /**
     * Set by every setValue and cleared by the first observer notified, which keeps one delivery
     * per value.
     */
    private val pending = AtomicBoolean(false)

    /**
     * Emits null to signal an event that carries no data.
     */
    @MainThread
    fun call() { value = null }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped separately but they share one flag, so only the first one
        // notified per value receives it.
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, object: Observer<T> {
            override fun onChanged(value: T) {
                // Redeliveries from lifecycle changes find the flag already cleared and are
                // dropped.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value)
                }
            }
        })
    }

    @MainThread
    override fun setValue(@Nullable t: T?) {
        pending.set(true)
        super.setValue(t)
    }
}
