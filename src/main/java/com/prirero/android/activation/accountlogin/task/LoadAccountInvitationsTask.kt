/*
 * Loads the invitations for one token off the main thread and parses the JSON body into an
 * InvitationResponse. doInBackground asks EmailInvitationsLoader for the response, and any reply
 * other than 200 goes to throwInvitationException, which throws InvitationTokenExpired for 401 or,
 * for other unsuccessful codes, shows a bundled error dialog and throws InvitationException.
 */
package com.prirero.android.activation.accountlogin.task

import com.fasterxml.jackson.databind.ObjectMapper
import com.prirero.android.activation.emaillogin.task.EmailInvitationsLoader
import com.prirero.android.api.exceptions.InvitationException
import com.prirero.android.api.exceptions.InvitationTokenExpired
import com.prirero.android.concurrent.AsyncTask
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.models.InvitationResponse
import com.prirero.android.utils.ObjectMapperFactory
import okhttp3.Response

open class LoadAccountInvitationsTask(private val invitationToken: String) :
    AsyncTask<Any, Void, InvitationResponse>() {

    private fun throwInvitationException(response: Response) {
        // The 401 check comes first, so an expired token throws without the error dialog being
        // shown.
        if (response.code() == 401) {
            throw InvitationTokenExpired("Account is expired", 401)
        }

        if (!response.isSuccessful) {
            ErrorUiNotifier.showDialogBundled(
                1701,
                "account.email.invitations_failed"
            )
            throw InvitationException("Unable to fetch invitations", response.code())
        }
    }

    override fun doInBackground(vararg params: Any): InvitationResponse? {
        val invitationResponse = EmailInvitationsLoader.getInstance().load(invitationToken)
        if (!invitationResponse.isSuccessful || invitationResponse.code() != 200) {
            throwInvitationException(invitationResponse)
            // A successful reply whose code is not 200, such as 204, throws nothing and ends here
            // with null.
            return null
        }

        val objectMapper: ObjectMapper = ObjectMapperFactory.getObjectMapper()
        return objectMapper.readValue(
            invitationResponse.body()!!.string(),
            InvitationResponse::class.java
        )
    }
}
