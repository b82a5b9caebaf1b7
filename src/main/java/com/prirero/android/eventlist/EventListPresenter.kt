/*
 * Merges installed-event and invitation deliveries from EventListRepository into one row set and
 * sends view commands as EventListAction values through a single SingleLiveEvent. Each delivery
 * replaces its own source's rows, rebuilds the merged set and may hide rows that have a parent
 * event. It then emits UPDATE_LAYOUT, REFRESH_LIST and HIDE_REFRESHING_PROGRESS in that order.
 * Events removed through EventListHandlerImpl listeners are pruned from all three row sets,
 * followed by REMOVE_EVENT_ROW. viewHidden and viewVisible bracket a TimeHelper label, and
 * invitations are fetched again only when the time away reaches the largest account refresh delay.
 */
package com.prirero.android.eventlist

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prirero.android.PrireRoApplication
import com.prirero.android.eventlist.data.EventListAction
import com.prirero.android.eventlist.data.EventListActionType
import com.prirero.android.eventlist.data.EventListRepository
import com.prirero.android.eventlist.data.EventListRepositoryError
import com.prirero.android.eventlist.data.EventRowInfo
import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.eventlist.data.TPLError
import com.prirero.android.eventlist.handler.EventListHandler
import com.prirero.android.eventlist.handler.EventListHandlerImpl
import com.prirero.android.fragments.accounts.AccountsPresenter
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.helpers.TimeHelper
import com.prirero.android.models.Invitation
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent

import java.util.HashSet

import timber.log.Timber

/**
 * Row infos are kept per source and each delivery replaces its own source's rows; both sources
 * appear in one list and a row delivered twice is kept once by the set.
 */
class EventListPresenter: ViewModel(), EventListContract.Presenter {

    /**
     * Set only by updateTimeInBackground and read in whole seconds by isMaxRefreshTimeExpired.
     */
    private var timeSpentInBackgroundInMillis: Long = 0
    private val eventListRepository = EventListRepository()
    private val action = SingleLiveEvent<EventListAction>()
    /**
     * Merged rows from both sources; rebuilt by replaceRowInfos and trimmed by hideInnerEvents and
     * onEventRemoved.
     */
    private val eventRowInfos = hashSetOf<EventRowInfo>()
    private val installedRowInfos = hashSetOf<EventRowInfo>()
    private val invitationRowInfos = hashSetOf<EventRowInfo>()

    /**
     * The merged set is rebuilt from both source sets rather than patched. Rows dropped by
     * hideInnerEvents in an earlier delivery therefore return and are filtered again against the
     * new bundle.
     */
    private fun replaceRowInfos(source: HashSet<EventRowInfo>, rows: Collection<EventRowInfo>) {
        source.clear()
        source.addAll(rows)
        eventRowInfos.clear()
        eventRowInfos.addAll(installedRowInfos)
        eventRowInfos.addAll(invitationRowInfos)
    }

    /**
     * Drops any background mark left in TimeHelper under this label before the presenter existed.
     */
    init {
        clearTimeInBackground()
    }

    /**
     * The subscription handle from MeDoc.get() is not kept, and a failure is only logged, never
     * shown to the view.
     */
    @SuppressLint("CheckResult")
    private fun saveLandingEvent(eid: String) {
        MeDoc.get().subscribe({ meDoc ->
            meDoc.setLandingEvent(eid)
            meDoc.saveAsync()
        }, { Timber.e(it) })
    }

    @VisibleForTesting
    fun clearTimeInBackground() {
        TimeHelper.removeTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    /**
     * Events go through popFragmentOrOpenEvent. Invitations emit INSTALL_INVITATION with their
     * activation code. Headers and any other type only log or do nothing.
     */
    override fun eventItemClicked(eventRowInfo: EventRowInfo) {
        when (eventRowInfo.type) {
            EventRowInfo.Type.EVENT -> popFragmentOrOpenEvent(eventRowInfo.event)
            EventRowInfo.Type.INVITATION -> installInvitation(eventRowInfo.invitation)
            EventRowInfo.Type.HEADER -> logInformation("Header clicked")
            else -> { } // no ops
        }
    }

    override fun eventsDataErrorReceived(eventsDataError: EventListRepositoryError) {
        // Any code other than 401 only shows the invitations error dialog. A 401 also removes the
        // account whose id arrives in params, so params must then be a String or the cast throws.
        if (eventsDataError.errorCode != 401) {
            action.setValue(EventListAction(EventListActionType.SHOW_ERROR_DIALOG,
                TPLError(1703, "account.tpl.invitations_failed")
            ))
        } else {
            action.setValue(EventListAction(EventListActionType.SHOW_ERROR_DIALOG,
                TPLError(1704, "account.tpl.unauthorized")
            ))
            EventListHandlerImpl.removeAccountAsync((eventsDataError.params as String))
        }
    }

    @VisibleForTesting
    fun getActiveEvent(): PrireRoEvent? {
        return PrireRoApplication.getInstance().activeEvent
    }

    override fun getEventListAction(): SingleLiveEvent<EventListAction> {
        return action
    }

    override fun getEventsDataError(): LiveData<EventListRepositoryError> {
        return eventListRepository.fetchEventsDataError()
    }

    override fun getInstalledEvents(): LiveData<EventsData> {
        return eventListRepository.fetchInstalledEventsData()
    }

    override fun getInvitationsEvents(): LiveData<EventsData> {
        return eventListRepository.fetchInvitationEventsData()
    }

    /**
     * Acts only when the bundle holds a serializable "params" map whose hide_inner_events entry
     * converts to true through CouchTyper; only rows with a non-null parentEvent are candidates.
     * Removal goes through the outer iterator, and the inner loop is abandoned by break before
     * each removal, so the set can shrink mid-scan without a ConcurrentModificationException.
     */
    @VisibleForTesting
    fun hideInnerEvents(bundle: Bundle?, eventsRowInfo: HashSet<EventRowInfo>) {
        if (bundle?.getSerializable("params") != null) {
            @Suppress("UNCHECKED_CAST")
            val params = bundle.getSerializable("params") as Map<String, Any>

            val hideInnerEvents = CouchTyper.toBoolean(params["hide_inner_events"])
            if (hideInnerEvents) {
                val iterator = eventsRowInfo.iterator()
                while (iterator.hasNext()) {
                    val eventRowInfo = iterator.next()
                    if (eventRowInfo.parentEvent != null) {
                        for (otherEventRowInfo in eventsRowInfo) {
                            if (eventRowInfo.parentEvent == otherEventRowInfo.parentEvent) {
                                iterator.remove()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun installInvitation(invitation: Invitation) {
        action.setValue(EventListAction(
            EventListActionType.INSTALL_INVITATION,
            invitation.actcode))
    }

    /**
     * Installs only for a freshly added account. Example: bundle new_account "a1", accountId "a1",
     * a non-empty landingEvent and invitations [i0, i1]. i0's eid is saved as the landing event,
     * INSTALL_INVITATION is emitted with i0's actcode, and i1 is ignored.
     */
    @VisibleForTesting
    fun installLandingEventEventually(
        accountId: String?,
        invitationResponse: InvitationResponse,
        bundle: Bundle?
    ) {
        if (invitationResponse.landingEvent?.isNotEmpty() == true) {
            if (bundle != null && bundle.getString("new_account") != null) {
                if (bundle.getString("new_account") == accountId) {

                    if (invitationResponse.invitations?.isNotEmpty() == true) {
                        val invitation = invitationResponse.invitations[0]

                        val eid = invitation.eid
                        saveLandingEvent(eid)
                        installInvitation(invitation)
                        // Removing the key makes the install happen once per bundle, even if
                        // invitations are delivered again with the same bundle.
                        bundle.remove("new_account")
                    }
                }
            }
        }
    }

    /**
     * Each setValue reaches an active observer in turn. While no observer is active, only the last
     * value, HIDE_REFRESHING_PROGRESS, is kept for delivery.
     */
    override fun installedEventsDataReceived(eventsData: EventsData, bundle: Bundle?) {
        replaceRowInfos(installedRowInfos, eventsData.eventsRowInfo)
        hideInnerEvents(bundle, eventRowInfos)
        action.setValue(EventListAction(EventListActionType.UPDATE_LAYOUT, eventRowInfos.isEmpty()))
        // The list is a fresh copy in HashSet iteration order. Later set changes do not touch what
        // the view received, and row order follows neither source.
        action.setValue(EventListAction(EventListActionType.REFRESH_LIST,
            EventsData(eventsData.accountType, eventRowInfos.toMutableList(), eventsData.invitationResponse)
        ))
        action.setValue(EventListAction(EventListActionType.HIDE_REFRESHING_PROGRESS, null))
    }

    /**
     * Same steps as installedEventsDataReceived, plus the landing-event install and a purge
     * through EventListHandlerImpl whose purged events go to onEventRemoved. accountType.id is
     * compared with the bundle's new_account.
     */
    override fun invitationEventsDataReceived(eventsData: EventsData, bundle: Bundle?) {
        replaceRowInfos(invitationRowInfos, eventsData.eventsRowInfo)
        hideInnerEvents(bundle, eventRowInfos)
        installLandingEventEventually(eventsData.accountType.id, eventsData.invitationResponse, bundle)
        purgeInstalledInvitationEvents(eventsData)
        action.setValue(EventListAction(EventListActionType.UPDATE_LAYOUT, eventRowInfos.isEmpty()))
        action.setValue(EventListAction(EventListActionType.REFRESH_LIST,
            EventsData(eventsData.accountType, eventRowInfos.toMutableList(), eventsData.invitationResponse)
        ))
        action.setValue(EventListAction(EventListActionType.HIDE_REFRESHING_PROGRESS, null))
    }

    @VisibleForTesting
    fun isActiveEvent(prireRoEvent: PrireRoEvent): Boolean = getActiveEvent() == prireRoEvent

    /**
     * Uses the largest maxRefreshDelayInSec across all cached accounts. Example: delays 300 and
     * 600 give 600; 650000 ms in background is 650 s, and 650 ≥ 600 returns true.
     */
    @VisibleForTesting
    fun isMaxRefreshTimeExpired(): Boolean {
        var maxRefreshTimeInSecs: Long = 0

        val meDocument = MeDoc.getCachedMeDocument()
        for (account in meDocument.accounts.values) {
            if (account.maxRefreshDelayInSec > maxRefreshTimeInSecs) {
                maxRefreshTimeInSecs = account.maxRefreshDelayInSec
            }
        }

        return when {
            // No account with a positive delay means invitations are never refetched on return.
            maxRefreshTimeInSecs == 0L -> false
            // Integer division truncates, so 599999 ms counts as 599 s and stays below a 600 s
            // limit.
            timeSpentInBackgroundInMillis / 1000 >= maxRefreshTimeInSecs -> true
            else -> false
        }
    }

    @VisibleForTesting
    fun logInformation(message: String) {
        Timber.i(message)
    }

    /**
     * The event is pruned from the source sets too. Otherwise the next replaceRowInfos would bring
     * it back from its source's set.
     */
    @VisibleForTesting
    fun onEventRemoved(eventRemoved: PrireRoEvent) {
        // With no active event, the toolbar navigation icon is cleared and the current event is
        // shown before the row is removed.
        if (getActiveEvent() == null) {
            action.setValue(EventListAction(EventListActionType.CLEAR_TOOLBAR_NAVIGATION, null))
            action.setValue(EventListAction(EventListActionType.SHOW_CURRENT_EVENT, null))
        }
        listOf(eventRowInfos, installedRowInfos, invitationRowInfos).forEach { rows ->
            rows.removeAll { it.type == EventRowInfo.Type.EVENT && it.event == eventRemoved }
        }
        action.setValue(EventListAction(EventListActionType.REMOVE_EVENT_ROW, eventRemoved))
    }

    @VisibleForTesting
    fun popFragmentOrOpenEvent(prireRoEvent: PrireRoEvent) {
        if (isActiveEvent(prireRoEvent)) {
            action.setValue(EventListAction(EventListActionType.POP_FRAGMENT, null))
        } else {
            action.setValue(EventListAction(EventListActionType.SWITCH_EVENT, prireRoEvent))
        }
    }

    @VisibleForTesting
    fun purgeInstalledInvitationEvents(eventsData: EventsData) {
        EventListHandlerImpl.purgeInstalledInvitationEvents(object : EventListHandler.EventListHandlerListener {
            override fun onEventPurged(eventPurged: PrireRoEvent) {
                onEventRemoved(eventPurged)
            }
        }, eventsData)
    }

    override fun removeAccountClicked(account: MeDoc.AccountType) {
        // Removes the account and revokes its invitation token on the directory service.
        AccountsPresenter().removeAccountClicked(account)
    }

    /**
     * A null event does nothing; otherwise the handler reports each purged event back through
     * onEventRemoved.
     */
    override fun removeEventClicked(eventToRemove: PrireRoEvent?) {
        eventToRemove?.let {
            EventListHandlerImpl.removePrireRoEvent(object : EventListHandler.EventListHandlerListener {
                override fun onEventPurged(eventPurged: PrireRoEvent) {
                    onEventRemoved(eventPurged)
                }
            }, eventToRemove)
        }
    }

    /**
     * Removes the background label and stores its returned value before the threshold check reads
     * it.
     */
    @VisibleForTesting
    fun shouldUpdateListOfInvitations(): Boolean {
        updateTimeInBackground()
        return isMaxRefreshTimeExpired()
    }

    @VisibleForTesting
    fun startToTrackTimeInBackground() {
        TimeHelper.saveTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    @VisibleForTesting
    fun updateTimeInBackground() {
        timeSpentInBackgroundInMillis = TimeHelper.removeTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    override fun viewHidden() {
        startToTrackTimeInBackground()
    }

    /**
     * Invitations are fetched only when the time away reached the largest account refresh delay.
     */
    override fun viewVisible() {
        if (shouldUpdateListOfInvitations()) {
            getInvitationsEvents()
        }
    }

    companion object {
        /**
         * viewHidden saves this label and viewVisible removes it, so both ends of one background
         * period use the same key.
         */
        const val TIME_IN_BACKGROUND_LABEL = "EventListInBackgroundTime"
    }
}
