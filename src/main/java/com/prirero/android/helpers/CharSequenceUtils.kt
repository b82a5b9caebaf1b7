/*
 * Gives a null CharSequence the empty string as its default.
 */
package com.prirero.android.helpers

fun CharSequence?.orEmpty(): CharSequence = this ?: ""
