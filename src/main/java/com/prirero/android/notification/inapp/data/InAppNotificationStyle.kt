/*
 * Visual style for an in-app notification: an optional icon bitmap, plus icon, text and background
 * colours kept as strings.
 */
package com.prirero.android.notification.inapp.data

import android.graphics.Bitmap

data class InAppNotificationStyle(val iconImage: Bitmap?,
                                  val iconColor: String,
                                  val textColor: String,
                                  val backgroundColor: String)
