package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsEventInvitations

/**
 * Script-facing adapter for event invitations; callbacks of type F are converted before reaching
 * the core.
 */
interface AsEventInvitationsCommonAdapter<F> : JsObjectCommonAdapter<AsEventInvitations, F> {

    override fun createAdaptee(): AsEventInvitations = AsEventInvitations()

    /**
     * Get all event invitations
     * @param requestParams server request parameters
     * @param callBackFunction the function to call upon completion
     */
    fun getAll(requestParams: Map<*, *>?, callBackFunction: F?) {
        // Completion is reported through the converted callback rather than a return value.
        adaptee.getAll(requestParams, toAsFunction(callBackFunction))
    }

}
