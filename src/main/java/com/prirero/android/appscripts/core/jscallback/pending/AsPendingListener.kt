package com.prirero.android.appscripts.core.jscallback.pending

import com.couchbase.lite.Misc
import com.google.common.base.MoreObjects
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import java.util.concurrent.ScheduledExecutorService

/**
 * Container for pending AsFunctionListener, and executor service, from where callback should be executed
 * Needed, when we should execute AsFunctionListener with the same executor, under which it was created
 */
open class AsPendingListener(
    asFunctionToCallBack: AsFunctionListener,
    initialExecutorService: ScheduledExecutorService
) : AsPendingFunction(asFunctionToCallBack, initialExecutorService) {

    /**
     * A new random id per instance, so two listeners wrapping the same callback are never equal.
     */
    open val id: String = Misc.CreateUUID()

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .toString()
    }

    /**
     * Equality rests only on id, not on the wrapped callback or executor.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AsPendingListener)
            return false

        return id == other.id
    }

    /**
     * Kept consistent with equals by hashing the id alone.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
