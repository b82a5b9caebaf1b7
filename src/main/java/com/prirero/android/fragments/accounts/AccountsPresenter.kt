/*
 * Removes an account from the MeDoc and revokes that account's invitation token on the directory
 * service. removeAccountClicked loads the document, deletes the account entry, starts the revoke
 * and then saves the document. The revoke request runs on a background thread and reports back on
 * the UI thread through a listener. The presenter acts as its own listener here, and on that path
 * only failures are logged.
 */
package com.prirero.android.fragments.accounts

import androidx.annotation.VisibleForTesting
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.MeDoc
import com.prirero.android.models.MeDoc.AccountType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber
import java.util.HashMap

class AccountsPresenter : AccountsContract.Presenter, AccountsContract.RevokeInvitationListener {

    companion object {
        const val TOKEN_QUERY_PARAM = "token"
        /**
         * Built once when the companion initializes, from the directory service base URL.
         */
        val REVOKE_TOKEN_INVITATION_URL =
                DirectoryService.getDirectoryServiceUrl() + "/tokens/invitations/revoke"
    }

    /*
        AccountsContract.RevokeInvitationListener implementation
     */

    override fun onRevokeSuccess() {
    }

    /**
     * Only logs; the account removal made before the request stays in place.
     */
    override fun onRevokeError(errorCode: Int) {
        logWarning("revokeInvitationToken failed with response error code: $errorCode")
    }

    /*
        AccountsContract.Presenter implementation
     */

    override fun removeAccountClicked(account: AccountType) {
        val meDoc = getMeDoc()
        meDoc
                .doOnSuccess {
                    // Mutates the loaded document in memory; the change is persisted only once
                    // save() below completes.
                    removeAccountFromTheMeDoc(meDoc = it, account = account)

                    // Fired before the save starts and independently of it, so a failed save does
                    // not stop the revoke.
                    revokeInvitationToken(
                            account = account,
                            revokeInvitationListener = this
                    )
                }
                .flatMapCompletable { it.save() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { logWarning("removeAccount failed: ${it.message}") })
    }

    override fun revokeInvitationToken(
            account: AccountType,
            revokeInvitationListener: AccountsContract.RevokeInvitationListener
    ) {
        // The network post runs off the main thread; uiThread then delivers the result so
        // listeners can touch views.
        doAsync {
            val response = RemoteUrlLoader(REVOKE_TOKEN_INVITATION_URL)
                    .postWithQueryParams(HashMap<String, String>(), getQueryParams(account))

            uiThread {
                if (response.isSuccessful()) {
                    revokeInvitationListener.onRevokeSuccess()
                } else {
                    revokeInvitationListener.onRevokeError(errorCode = response.code())
                }
            }
        }
    }

    @VisibleForTesting
    public fun getMeDoc(): Single<MeDoc> = MeDoc.get()

    @VisibleForTesting
    public fun removeAccountFromTheMeDoc(meDoc: MeDoc, account: AccountType) {
        // Removes by id; an id that is not present leaves the map unchanged.
        meDoc.accounts.remove(account.id)
    }

    @VisibleForTesting
    public fun getQueryParams(account: AccountType) = HashMap<String, String>().apply {
        // For example, token "abc" yields {token=abc}.
        put(TOKEN_QUERY_PARAM, account.token)
    }

    @VisibleForTesting
    public fun logWarning(message: String) {
        Timber.w(message)
    }
}
