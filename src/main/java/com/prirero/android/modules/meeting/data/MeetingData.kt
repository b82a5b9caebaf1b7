/*
 * Holds a meeting record identified by "_id" and ignores unknown JSON keys. Unlike MeetingContent,
 * duration is a nested DurationMeeting object, and participants stay as untyped key-value maps.
 */
package com.prirero.android.modules.meeting.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class MeetingData(
        @JsonProperty("_id") val meetingId: String = "",
        @JsonProperty("duration") val duration: DurationMeeting,
        @JsonProperty("location") val location: String = "",
        @JsonProperty("notes") val notes: String = "",
        @JsonProperty("title") val title: String = "",
        @JsonProperty("start_time") val startTime: Long,
        @JsonProperty("participants") val participants: List<Map<String, Any>> = ArrayList(),
        @JsonProperty("timestamp") val timestamp: Int
)
