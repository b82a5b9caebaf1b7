/*
 * Callback that NotesEditText calls on each soft-keyboard delete key press.
 */
package com.prirero.android.notes.ui

interface DeleteSoftKeyListener {
    fun onEmptyEditTextDeletePressed()
}
