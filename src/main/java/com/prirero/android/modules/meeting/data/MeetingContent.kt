/*
 * Holds a meeting's content as BlockContent and ignores unknown JSON keys. The text fields and
 * participants default to empty; duration, start_time, end_time and timestamp have no defaults.
 * status is the only mutable field. owner is private, so only this class can read it, even though
 * it is still bound to "owner".
 */
package com.prirero.android.modules.meeting.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.block.BlockContent

@JsonIgnoreProperties(ignoreUnknown = true)
data class MeetingContent(
        @JsonProperty("duration") val duration: Int,
        @JsonProperty("inviter") val inviter: String = "",
        @JsonProperty("location") val location: String = "",
        @JsonProperty("notes") val notes: String = "",
        @JsonProperty("title") val title: String = "",
        @JsonProperty("status") var status: String = "",
        @JsonProperty("start_time") val startTime: Long,
        @JsonProperty("end_time") val endTime: Long,
        @JsonProperty("participants") val participants: List<MeetingParticipant> = ArrayList(),
        @JsonProperty("timestamp") val timestamp: Int,
        @JsonProperty("owner") private val owner: String = ""
) : BlockContent()
