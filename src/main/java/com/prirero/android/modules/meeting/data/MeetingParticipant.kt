/*
 * Jackson-bound record of one meeting participant, read from snake_case JSON keys into string
 * fields.
 */
package com.prirero.android.modules.meeting.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing, and the name property is bound to the
 * first_name key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MeetingParticipant(
        @JsonProperty("id") val id: String = "",
        @JsonProperty("first_name") val name: String = "",
        @JsonProperty("last_name") val lastName: String = "",
        @JsonProperty("full_name") val fullName: String = "",
        @JsonProperty("company") val company: String = "",
        @JsonProperty("image_url") val imageUrl: String = "",
        @JsonProperty("position") val position: String = ""
)
