/*
 * Holds two process-wide flags describing how the sync screen was opened. Setters return the
 * object for chaining, and the values persist until they are set again.
 */
package com.prirero.android.fragments.sync.data

object SyncParams {

    private var isInvitation: Boolean = false
    private var isOpenFromEventList = false

    /**
     * For example, SyncParams.isAnInvitation(true).openedFromEventList(false) sets both flags in
     * one chain.
     */
    fun isAnInvitation(isInvitation: Boolean): SyncParams {
        this.isInvitation = isInvitation
        return this
    }

    fun openedFromEventList(isOpenFromEventList: Boolean): SyncParams {
        this.isOpenFromEventList = isOpenFromEventList
        return this
    }

    fun isInvitation() = isInvitation

    fun isOpenedFromTheEventList() = isOpenFromEventList

}
