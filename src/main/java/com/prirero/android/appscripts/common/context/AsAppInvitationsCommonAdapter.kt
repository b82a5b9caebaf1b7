/*
 * Wraps an AsAppInvitations object for scripts. getAll forwards the request parameters unchanged
 * and converts the callback with toAsFunction.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsAppInvitations

interface AsAppInvitationsCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsAppInvitations, F> {

    override fun createAdaptee() = AsAppInvitations()

    fun getAll(requestParams: Map<*, *>?, callBackFunction: F?) {
        adaptee.getAll(requestParams, toAsFunction(callBackFunction))
    }

}
