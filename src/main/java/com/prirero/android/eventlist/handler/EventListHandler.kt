/*
 * Declares purging of installed invitation events taken from an EventsData, plus account removal
 * by string id.
 */
package com.prirero.android.eventlist.handler

import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.models.PrireRoEvent

interface EventListHandler {
    /**
     * The listener is nullable, so callers may pass null when they need no onEventPurged
     * callbacks.
     */
    fun purgeInstalledInvitationEvents(eventListHandlerListener: EventListHandlerListener?, eventsData: EventsData)
    fun removeAccount(accountId: String)
    fun removeAccountAsync(accountId: String)

    interface EventListHandlerListener {
        fun onEventPurged(eventPurged: PrireRoEvent)
    }
}
