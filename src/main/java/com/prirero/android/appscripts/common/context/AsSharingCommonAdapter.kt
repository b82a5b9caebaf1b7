/*
 * Forwards external and system-export sharing requests to AsSharing, turning each script callback
 * into an AsFunction; neither method is JSFunction-annotated.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsSharing

interface AsSharingCommonAdapter<F> : JsObjectCommonAdapter<AsSharing, F> {
    override fun createAdaptee() = AsSharing()

    fun external(params: Map<*, *>?, callBackFunction: F?) = adaptee.external(params, toAsFunction(callBackFunction))

    fun systemExport(params: Map<*, *>?, callBackFunction: F?) = adaptee.systemExport(params, toAsFunction(callBackFunction))
}
