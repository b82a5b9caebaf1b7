package com.prirero.android.appscripts.core.changetracker

import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener
import java.util.concurrent.ScheduledExecutorService

/**
 * Pending listener whose id is prefixed with the given name.
 *
 * Useful to see which change listener is active
 */
class AsChangesPendingListener(
        asFunctionToCallBack: AsFunctionListener,
        name: String,
        initialExecutorService: ScheduledExecutorService
) : AsPendingListener(asFunctionToCallBack, initialExecutorService) {

    /**
     * Built once at construction from the parent id, so every call to getId returns the same
     * prefixed value.
     */
    override val id: String = "$name-${super.id}"
}
