/*
 * Builds the event list's two data streams: events stored in the user's account document, and
 * invitations gathered from every account. Installed events are read from MeDoc, turned into row
 * infos on a computation thread and published on the main thread. For invitations, each account
 * starts an email or third-party task, and every outcome of that task (success, failure or error)
 * ends in emitEventsDataEventually. That method decrements the shared accountsCounter and collects
 * row infos in allInvitationsEventsRowInfo, then publishes once per round when the counter reaches
 * zero. Failures go to eventsDataError, which the UI observes separately.
 */
package com.prirero.android.eventlist.data

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prirero.android.activation.emaillogin.task.LoadEmailInvitationsTask
import com.prirero.android.activation.thirdpartylogin.task.LoadInvitationsFromThirdPartyLoginTask
import com.prirero.android.api.exceptions.InvitationException
import com.prirero.android.eventlist.adapter.EventAdapter
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.models.MeDoc.AccountType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class EventListRepository : IEventListRepository {

    /**
     * Handles to running subscriptions; the installed-events and accounts handles are disposed
     * before a new load of that kind starts, so an older result cannot overwrite a newer one.
     */
    private var installedEventsSubscription: Disposable? = null
    private var accountsSubscription: Disposable? = null
    private var installedInvitationsSubscription: Disposable? = null

    /**
     * Created on first access and returned unchanged by every fetch call, so observers attached
     * after an earlier fetch still receive later loads.
     */
    private val installedEventsData: MutableLiveData<EventsData> by lazy { MutableLiveData<EventsData>() }
    private val invitationEventsData: MutableLiveData<EventsData> by lazy { MutableLiveData<EventsData>() }
    internal val eventsDataError: MutableLiveData<EventListRepositoryError> by lazy { MutableLiveData<EventListRepositoryError>() }

    /**
     * Row infos collected across accounts for the current round; being a set, equal row infos from
     * several accounts collapse into one entry.
     */
    var allInvitationsEventsRowInfo = HashSet<EventRowInfo>()

    // Number of accounts still waiting for an invitations response.
    // Invitation data is emitted only once the responses for all the accounts were received.
    var accountsCounter: Int

    init {
        // The first round expects one response per account in the cached document; later rounds
        // reset this from MeDoc.get.
        accountsCounter = MeDoc.getCachedMeDocument().accounts.size
    }

    @VisibleForTesting
    fun emitEventsDataEventually(
        accountType: AccountType,
        invitationResponse: InvitationResponse?
    ) {
        // A null response is counted as an empty one, so the round can still complete.
        if (invitationResponse === null) {
            emitEventsDataEventually(accountType, InvitationResponse())
            return
        }

        // Each invitation becomes a row info on the computation scheduler and the results are
        // gathered into one list; the switch back to the main thread means the counter and the set
        // are only changed there.
        installedInvitationsSubscription = Observable
            .fromIterable(invitationResponse.invitations)
            .observeOn(Schedulers.computation())
            .map { invitation -> EventAdapter.preCalculateRowInfoForInvitation(invitation) }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { rowInfos ->

                accountsCounter--
                allInvitationsEventsRowInfo.addAll(rowInfos)

                // With three accounts the counter goes 3, 2, 1, 0, and only the third response
                // publishes, carrying the row infos of all three accounts.
                if (accountsCounter == 0) {
                    // The counter is re-read from a fresh document before the next round, so added
                    // or removed accounts change how many responses the next round waits for.
                    MeDoc.get()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ meDoc ->
                            accountsCounter = meDoc.accounts.size

                            // The published accountType and response are those of the account that
                            // answered last, while the row list covers every account in the round.
                            invitationEventsData.value =
                                EventsData(accountType, allInvitationsEventsRowInfo.toList(), invitationResponse)

                            // toList() copied the set into the published value, so clearing here
                            // empties only the next round's buffer.
                            allInvitationsEventsRowInfo.clear()
                        }, { Timber.e(it) })
                }
            }
    }

    // public methods

    override fun fetchEventsDataError(): LiveData<EventListRepositoryError> {
        return eventsDataError
    }

    override fun fetchInstalledEventsData(): LiveData<EventsData> {
        // Every call starts a new load, even if earlier data was already published.
        loadInstalledEvents()
        return installedEventsData
    }

    override fun fetchInvitationEventsData(): LiveData<EventsData> {
        loadInvitations()
        return invitationEventsData
    }

    @VisibleForTesting
    fun isAccountLogin(accountType: AccountType): Boolean {
        // Compared with ===, so the type must be that exact Type instance.
        return accountType.getType() === AccountType.Type.AccountLogin
    }

    @VisibleForTesting
    fun isEmailAccount(accountType: AccountType): Boolean {
        return accountType.getType() === AccountType.Type.Email
    }

    @VisibleForTesting
    fun isThirdPartyAccount(accountType: AccountType): Boolean {
        return accountType.getType() === AccountType.Type.ThirdPartyClient
    }

    /**
     * Loads invitations for AccountLogin and Email accounts
     */
    @VisibleForTesting
    fun loadEmailInvitations(accountType: AccountType) {
        // The task runs as soon as it is built; every callback ends in emitEventsDataEventually so
        // this account is counted once.
        object : LoadEmailInvitationsTask(accountType.id, accountType.token) {

            override fun onSuccess(invitationResponse: InvitationResponse?) {
                emitEventsDataEventually(accountType, invitationResponse)
            }

            override fun onError(e: Throwable) {
                // Only errors wrapping an InvitationException reach observers; any other failure
                // is just logged. Either way the account counts as answered with no invitations.
                if (e.cause is InvitationException) {
                    val exception = e.cause as InvitationException
                    //todo: check if we need to also pass the actual exception, if not, we should not create bundles
                    eventsDataError.value = EventListRepositoryError(exception.errorCode, e, accountType.id)
                } else {
                    Timber.e(e)
                }
                emitEventsDataEventually(accountType, InvitationResponse())
            }

        }.execute()
    }

    @VisibleForTesting
    fun loadInstalledEvents() {
        // cancel prev loadInstalledEvents query
        installedEventsSubscription?.dispose()

        // Errors are logged in doOnError; the empty error consumer in subscribe keeps them from
        // going to RxJava's global error handler.
        installedEventsSubscription = MeDoc.get()
            .observeOn(Schedulers.io())
            .doOnError {
                Timber.e(it)
            }.flatMapObservable { meDoc ->
                Observable.fromIterable(meDoc.events.values)
            }.observeOn(Schedulers.computation())
            .map { event ->
                EventAdapter.preCalculateRowInfoForEvent(event)
            }.toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ eventsList ->
                installedEventsData.value = EventsData(AccountType(), eventsList, InvitationResponse())
            }, {
                // already logged in doOnError
            })
    }

    @VisibleForTesting
    fun loadInvitations() {
        // cancel prev loadInvitation query
        accountsSubscription?.dispose()

        // Accounts are handed out one by one on the computation scheduler; each matching account
        // starts its own task and does not wait for the others.
        accountsSubscription = MeDoc.get()
            .observeOn(Schedulers.io())
            .doOnError {
                Timber.e(it)
            }.flatMapObservable { meDoc ->
                Observable.fromIterable(meDoc.accounts.values)
            }.observeOn(Schedulers.computation())
            .subscribe({ accountType ->
                if (isEmailAccount(accountType) || isAccountLogin(accountType)) {
                    loadEmailInvitations(accountType)
                }
                // One getType value is checked per account, so an account starts at most one of
                // the two tasks.
                if (isThirdPartyAccount(accountType)) {
                    loadThirdPartyLoginInvitations(accountType)
                }
            }, {
                // already logged in doOnError
            })
    }

    /**
     * Loads invitations for ThirdPartyClient accounts
     */
    @VisibleForTesting
    fun loadThirdPartyLoginInvitations(accountType: AccountType) {
        // The task gets the account's endpoint and credentials and runs at once; its failed,
        // success and onError callbacks all end in emitEventsDataEventually.
        object : LoadInvitationsFromThirdPartyLoginTask(accountType.endpoint, accountType.credentials) {
            @SuppressLint("CheckResult")
            override fun failed(errorCode: Int) {
                // The failure is reported and the account counts as answered with no invitations.
                eventsDataError.value = EventListRepositoryError(errorCode, null, accountType.id)
                // The error is published before the empty response, so observers may see it before
                // the round completes.
                emitEventsDataEventually(accountType, InvitationResponse())
            }

            override fun success(result: InvitationResponse?) {
                emitEventsDataEventually(accountType, result)
            }

            /**
             * Errors here are logged and the account counts as answered with no invitations.
             */
            override fun onError(t: Throwable) {
                Timber.e(t)
                emitEventsDataEventually(accountType, InvitationResponse())
            }

        }.execute()
    }
}
