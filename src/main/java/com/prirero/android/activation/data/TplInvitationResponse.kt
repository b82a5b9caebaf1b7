/*
 * Extends InvitationResponse with an "account_name" string, which is empty when the key is absent.
 */
package com.prirero.android.activation.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.InvitationResponse

data class TplInvitationResponse(
    @JsonProperty("account_name") val accountName: String = ""
) : InvitationResponse()
