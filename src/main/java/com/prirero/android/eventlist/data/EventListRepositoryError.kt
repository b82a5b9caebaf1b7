/*
 * Holds a numeric error code plus an optional cause and untyped parameters.
 */
package com.prirero.android.eventlist.data

data class EventListRepositoryError(
    val errorCode: Int,
    val throwable: Throwable?,
    val params: Any?
)
