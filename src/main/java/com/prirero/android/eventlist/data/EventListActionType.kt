/*
 * Lists the kinds of action an EventListAction can carry; any argument travels separately in its
 * nullable arg field.
 */
package com.prirero.android.eventlist.data

enum class EventListActionType {
    POP_FRAGMENT,
    SWITCH_EVENT,
    INSTALL_INVITATION,
    REMOVE_EVENT_ROW,
    CLEAR_TOOLBAR_NAVIGATION,
    SHOW_CURRENT_EVENT,
    UPDATE_LAYOUT,
    REFRESH_LIST,
    HIDE_REFRESHING_PROGRESS,
    SHOW_ERROR_DIALOG
}
