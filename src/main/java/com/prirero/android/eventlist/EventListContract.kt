/*
 * Defines the two sides of the event list screen. The View carries out display commands. The
 * Presenter takes row clicks, repository deliveries, removal requests and visibility changes. It
 * exposes installed events, invitation events and repository errors as LiveData, and sends
 * one-shot commands as EventListAction values through a SingleLiveEvent.
 */
package com.prirero.android.eventlist

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.prirero.android.eventlist.data.EventListAction
import com.prirero.android.eventlist.data.EventListRepositoryError
import com.prirero.android.eventlist.data.EventRowInfo
import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.eventlist.data.TPLError
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent

interface EventListContract {

    interface View {
        fun popFragmentEventually()
        fun hideRefreshingProgress()
        fun updateLayout(isListEmpty: Boolean)
        fun showErrorDialog(error: TPLError)
        fun removeEventRow(eventToRemove: PrireRoEvent)
        fun refreshEventList(eventsData: EventsData)
        /**
         * The presenter supplies the invitation's actcode here, sent with an INSTALL_INVITATION
         * action.
         */
        fun installInvitationOrShowLegalRequirements(activationCode: String)
        fun switchEvent(prireRoEvent: PrireRoEvent)
        fun showCurrentEvent()
        fun hideCurrentEvent()
        fun clearToolbarNavigationIcon()
        fun showRefreshingProgress()
    }

    interface Presenter {
        fun eventItemClicked(eventRowInfo: EventRowInfo)
        fun eventsDataErrorReceived(eventsDataError: EventListRepositoryError)
        /**
         * The bundle may be null; the presenter reads its "params" and "new_account" entries.
         */
        fun installedEventsDataReceived(eventsData: EventsData, bundle: Bundle?)
        fun invitationEventsDataReceived(eventsData: EventsData, bundle: Bundle?)
        fun getEventListAction(): SingleLiveEvent<EventListAction>
        fun getInstalledEvents(): LiveData<EventsData>
        fun getEventsDataError(): LiveData<EventListRepositoryError>
        fun getInvitationsEvents(): LiveData<EventsData>
        fun removeAccountClicked(account: MeDoc.AccountType)
        /**
         * A null event is accepted and ignored by the presenter.
         */
        fun removeEventClicked(eventToRemove: PrireRoEvent?)
        /**
         * Starts timing the background period that viewVisible later measures.
         */
        fun viewHidden()
        fun viewVisible()
    }
}
