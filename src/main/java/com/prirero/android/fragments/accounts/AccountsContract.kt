/*
 * Contract for removing accounts and revoking their invitation tokens, with a listener that
 * reports each revoke outcome.
 */
package com.prirero.android.fragments.accounts

import com.prirero.android.models.MeDoc.AccountType

interface AccountsContract {

    interface RevokeInvitationListener {

        fun onRevokeSuccess()

        /**
         * Receives the response code from the failed revoke request.
         */
        fun onRevokeError(errorCode: Int)
    }

    interface Presenter {

        fun removeAccountClicked(account: AccountType)

        fun revokeInvitationToken(account: AccountType, revokeInvitationListener: RevokeInvitationListener)
    }

    interface View
}
