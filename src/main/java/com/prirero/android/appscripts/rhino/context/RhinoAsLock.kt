/*
 * Exposes lock-screen operations to Rhino scripts. Every member delegates to AsLockCommonAdapter.
 * Completion is reported through Rhino Function callbacks rather than return values.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsLockCommonAdapter
import com.prirero.android.appscripts.core.context.AsLock
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsLock : AsScriptableObject<AsLock>(), AsLockCommonAdapter<Function> {

    @JSFunction
    override fun lock(callback: Function?) {
        super.lock(callback)
    }

    /**
     * The state queries are annotated as functions, not getters, so scripts must call them, for
     * example isLockSet().
     */
    @JSFunction
    override fun isLockEnabled(): Boolean = super.isLockEnabled()

    @JSFunction
    override fun isLockSet(): Boolean = super.isLockSet()

    @JSFunction
    override fun isLockScreenShown(): Boolean = super.isLockScreenShown()

    @JSFunction
    override fun setNewLock(onSuccess: Function?) {
        super.setNewLock(onSuccess)
    }

    /**
     * The Int result is returned to the script unchanged.
     */
    @JSFunction
    override fun remainingAttempts(): Int {
        return super.remainingAttempts()
    }

    override fun createAdaptee(): AsLock = super.createAdaptee()

    override fun jsConstructor() {}
}
