/*
 * Pairs an action type with a nullable, untyped argument that receivers must cast.
 */
package com.prirero.android.eventlist.data

data class EventListAction(
    val type: EventListActionType,
    val arg: Any?
)
