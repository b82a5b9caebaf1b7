/*
 * Declares the two sides of a presenter and view split for the note editor. The presenter takes UI
 * events such as focus, clicks, text changes, gallery picks and back presses. The view offers
 * keyboard, media bar, menu and child-view operations. Neither interface holds state.
 */
package com.prirero.android.notes

import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.EditText
import com.prirero.android.notes.model.NoteDocument

interface NotesContract {

    interface NotePresenter {
        fun uiReady()
        fun loadMenu()
        fun backButtonPressed(): Boolean
        fun editTextFocused()
        fun notesLayoutClicked()
        fun galleryClicked()
        fun addImage(imageUri: Uri)
        fun saveEventually()
        fun deleteOnEmptyEditText()
        /**
         * Passes both the changed text and the field that owns it, so one handler can serve
         * several fields.
         */
        fun editTextChanged(editable: Editable, editText: EditText)
        fun shareImageClicked(imageNoteElement: NoteDocument.ImageNoteElement)
    }

    interface NoteView {
        fun showKeyboard(editText: View)
        fun hideKeyboard()
        fun hideMediaBar()
        fun showMediaBar()
        fun themeMenu()
        fun initMenuItems()
        fun enableDeleteNoteMenuItem()
        fun disableDeleteNoteMenuItem()
        val isOpenedFromResult: Boolean
        fun removeView(view: View)
        fun removeViewAt(id: Int)
        /**
         * Use with getChildAt to walk the note's child views by index, from 0 to childCount minus
         * 1.
         */
        val childCount: Int
        fun getChildAt(index: Int): View
        /**
         * Image views are identified by a timestamp, not by a view id.
         */
        fun removeImageView(timeStamp: Long)
        fun updateHintLabels()

        fun requestImageFromGallery()

        fun shareImage(imageUri: Uri)
    }
}
