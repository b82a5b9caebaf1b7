/*
 * Pairs a numeric UI error code with an i18n key string.
 */
package com.prirero.android.eventlist.data

data class TPLError(
    val uiErrorCode: Int,
    val i18nKey: String
)
