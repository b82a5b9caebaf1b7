/*
 * Holds the title and subtitle text of one in-app notification.
 */
package com.prirero.android.notification.inapp.data

data class InAppNotificationContent(val title: String,
                                    val subtitle: String)
