/*
 * Maps a meeting status string to a constant by a case-insensitive match on each constant's type
 * text, and anything unmatched, including empty text, becomes UNKNOWN.
 */
package com.prirero.android.modules.meeting

enum class MeetingStatusType(private val type: String) {
    YES("yes"), NO("no"), MAYBE("maybe"), UNKNOWN("unknown");

    companion object {
        fun fromString(type: String): MeetingStatusType {
            for (it in MeetingStatusType.values()) {
                if (it.type.equals(type, ignoreCase = true)) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
