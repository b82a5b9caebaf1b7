/*
 * Adds delegate management, action scripts and lazy start-up to JavaScriptExecutor and ItemControl
 * for document-level script managers.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.ActionSender

internal interface JavaScriptManager :
    JavaScriptExecutor,
    ItemControl {

    fun clearDelegates()

    fun addDelegate(delegate: ActionDelegate)

    fun executeActionScript(script: String, sender: ActionSender?): Boolean

    fun removeDelegate(delegate: ActionDelegate)

    fun ensureInitialized(): Boolean
}
