/*
 * Logs out of the active event by removing it and, if it was an invitation, revoking every stored
 * account invitation token. Each successful revoke reopens the event list on the fragment's
 * activity and closes the navigation drawer, while errors are only logged. The invitation flag
 * must be read before the event is removed. The helper methods wrap the singletons and the removal
 * task.
 */
package com.prirero.android.functions

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.prirero.android.PrireRoApplication
import com.prirero.android.fragments.accounts.AccountsContract
import com.prirero.android.fragments.accounts.AccountsPresenter
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.models.MeDoc
import com.prirero.android.models.MeDoc.AccountType
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.tasks.RemoveEventTask
import timber.log.Timber

class LogoutFunction : PrireRoFunction() {

    override fun execute(fragment: Fragment?) {
        // Captured first because removeActiveEvent may clear the active event; with no active
        // event this is false and nothing is revoked.
        val shouldReopenTheEventList = getActiveEvent()?.isInvitation() ?: false

        /* Remove the active event before revoking the invitation tokens */
        removeActiveEvent()

        // Non-invitation events are only removed; no token is touched.
        if (shouldReopenTheEventList) {
            revokeInvitationToken(
                    accountsPresenter = AccountsPresenter(),
                    revokeInvitationListener = object : AccountsContract.RevokeInvitationListener {
                        // Called once per successful revoke, so several accounts with tokens show
                        // the list once per success.
                        override fun onRevokeSuccess() {
                            showEventList(fragment?.context, fragment?.activity?.supportFragmentManager)
                        }

                        override fun onRevokeError(errorCode: Int) {
                            Timber.w("Revoke invitation token error: $errorCode")
                        }
                    }
            )
        }
    }

    @VisibleForTesting
    public fun getAccounts(): MutableMap<String, AccountType> {
        // Reads the cached document synchronously, whereas AccountsPresenter loads the document
        // through a Single.
        return MeDoc.getCachedMeDocument().accounts
    }

    @VisibleForTesting
    public fun getActiveEvent(): PrireRoEvent? {
        return PrireRoApplication.getInstance().activeEvent
    }

    @VisibleForTesting
    public fun getRemoveEventTask() = RemoveEventTask.RemoveEventAndResetUiTask()

    @VisibleForTesting
    public fun removeActiveEvent() {
        val removeEventTask = getRemoveEventTask()
        // With no active event nothing runs, though the task has still been created.
        if (getActiveEvent() != null) {
            removeEventTask.safelyExecute(getActiveEvent())
        }
    }

    @VisibleForTesting
    public fun revokeInvitationToken(
            accountsPresenter: AccountsContract.Presenter,
            revokeInvitationListener: AccountsContract.RevokeInvitationListener) {
        // Iterates the live accounts map; null or empty tokens are skipped, so only accounts
        // holding a token produce a request.
        for ((_, account) in getAccounts()) {
            account.token
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        accountsPresenter.revokeInvitationToken(
                                account = account,
                                revokeInvitationListener = revokeInvitationListener
                        )
                    }
        }
    }

    @VisibleForTesting
    public fun showEventList(context: Context?, fragmentManager: FragmentManager?) {
        // Both the context and the fragment manager must be non-null, for example not after the
        // fragment has detached; otherwise nothing is shown or broadcast.
        context?.let { context ->
            fragmentManager?.let { fragmentManager ->
                FragmentHelper.addEventListFragment(fragmentManager, parameters)
                // A local broadcast only reaches receivers registered in this app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("PrireRo#CloseNavDrawer"))
            }
        }
    }
}
