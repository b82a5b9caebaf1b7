/*
 * Removes invitation events kept in MeDoc that no longer match any row of the given event list,
 * and removes accounts from MeDoc. purgeInstalledInvitationEvents loads MeDoc, streams its events,
 * and keeps only invitations. For each invitation whose actcode matches no row, it calls
 * removePrireRoEvent, which runs a removal task and, on success, notifies the listener and deletes
 * that event's push token. A new purge disposes the previous purge's subscription first.
 */
package com.prirero.android.eventlist.handler

import androidx.annotation.VisibleForTesting
import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.pushtoken.PushTokenManager
import com.prirero.android.tasks.RemoveEventTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

object EventListHandlerImpl : EventListHandler {

    /**
     * Disposable used by purgeInstalledInvitationEvents.
     */
    private var installedEventsDisposable: Disposable? = null

    /**
     * Actcodes compare case-insensitively, so "AbC" matches "abc". A row without an invitation, or
     * with a null actcode, never matches, and an empty row list returns false.
     */
    @VisibleForTesting
    fun isEventInList(prireRoEvent: PrireRoEvent, eventsData: EventsData): Boolean {
        for (rowInfo in eventsData.eventsRowInfo) {
            rowInfo.invitation?.let {
                if(it.actcode?.equals(prireRoEvent.actcode, ignoreCase = true) ?: false) {
                    return true
                }
            }
        }
        return false
    }

    override fun purgeInstalledInvitationEvents(eventListHandlerListener: EventListHandler.EventListHandlerListener?,
                                       eventsData: EventsData) {
        // dispose previous disposable
        installedEventsDisposable?.dispose()
        // The old subscription is disposed before this one is stored, so only the latest call's
        // eventsData decides which events are purged.
        installedEventsDisposable = MeDoc.get()
                .observeOn(Schedulers.io())
                .doOnError { Timber.e(it) }
                .flatMapObservable { doc -> Observable.fromIterable(doc.events.values) }
                .filter { it.isInvitation}
                .observeOn(Schedulers.computation())
                .subscribe({ prireRoEvent ->
                    if (!isEventInList(prireRoEvent, eventsData)) {
                        // Each unmatched invitation starts its own removal task, without waiting
                        // for earlier ones.
                        removePrireRoEvent(eventListHandlerListener, prireRoEvent)
                    }
                }, { Timber.e(it) })
    }

    override fun removeAccount(accountId: String) {
        // The account leaves the in-memory document before save runs; load or save errors are only
        // logged.
        MeDoc.get()
                .doOnSuccess { meDoc -> meDoc.accounts.remove(accountId) }
                .flatMapCompletable { it.save() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { Timber.w(it) })
    }

    override fun removeAccountAsync(accountId: String) {
        // Unlike removeAccount, this saves without waiting for completion.
        MeDoc.get().subscribe({ meDoc ->
            meDoc.accounts.remove(accountId)
            // Here a save error does not reach the logging handler above.
            meDoc.saveAsync()
        }, { Timber.w(it) })
    }

    fun removePrireRoEvent(eventListHandlerListener: EventListHandler.EventListHandlerListener?,
                                  prireRoEvent: PrireRoEvent) {
        object : RemoveEventTask.RemoveEventAndResetUiTask() {
            override fun onSuccess(removingActiveEvent: Boolean?) {
                // super runs first, so the task's own handling happens before the listener hears
                // of the purge and the push token is deleted.
                super.onSuccess(removingActiveEvent)
                eventListHandlerListener?.onEventPurged(prireRoEvent)
                PushTokenManager.deletePushToken(prireRoEvent)
            }
        }.safelyExecute(prireRoEvent)
    }

}
