/*
 * Combines an account type, a list of event row info and an invitation response into one value
 * with read-only fields.
 */
package com.prirero.android.eventlist.data

import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc

data class EventsData(
    val accountType: MeDoc.AccountType,
    val eventsRowInfo: List<EventRowInfo>,
    val invitationResponse: InvitationResponse
)
