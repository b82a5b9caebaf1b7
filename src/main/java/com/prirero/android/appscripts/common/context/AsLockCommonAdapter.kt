package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsLock
import org.mozilla.javascript.annotations.JSFunction

/**
 * Script-facing adapter for the lock screen; all state queries are functions, not getters, so
 * scripts call them with parentheses.
 */
interface AsLockCommonAdapter<F> : JsObjectCommonAdapter<AsLock, F> {

    override fun createAdaptee(): AsLock = AsLock()

    /**
     * True if the lock is enabled for this event user
     */
    @JSFunction
    fun isLockEnabled(): Boolean {
        return adaptee.isLockEnabled
    }

    /**
     * True if the lock screen is shown
     */
    @JSFunction
    fun isLockScreenShown(): Boolean {
        return adaptee.isLockScreenShown
    }

    /**
     * True if the lock has been set
     */
    @JSFunction
    fun isLockSet(): Boolean {
        return adaptee.isLockSet
    }

    /**
     * Lock the screen if lock is set
     */
    @JSFunction
    fun lock(callBackFunction: F?) {
        // Per the comment above, this has an effect only when a lock is set; the callback reports
        // the outcome.
        adaptee.lock(toAsFunction(callBackFunction))
    }

    /**
     * The number of remaining attempts
     */
    @JSFunction
    fun remainingAttempts(): Int = adaptee.remainingAttempts()

    /**
     * Set a new lock
     */
    @JSFunction
    fun setNewLock(callBackFunction: F?) {
        // Completion, including a cancelled setup, is reported only through the callback.
        adaptee.setNewLock(toAsFunction(callBackFunction))
    }

}
