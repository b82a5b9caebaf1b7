/*
 * Exposes installed events, invitation events and errors as separate LiveData streams that are
 * observed independently.
 */
package com.prirero.android.eventlist.data

import androidx.lifecycle.LiveData

interface IEventListRepository {
    fun fetchInstalledEventsData(): LiveData<EventsData>
    fun fetchInvitationEventsData(): LiveData<EventsData>
    fun fetchEventsDataError(): LiveData<EventListRepositoryError>
}
