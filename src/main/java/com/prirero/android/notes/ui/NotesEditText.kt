/*
 * Wraps the input connection used by the soft keyboard, so that every delete key press reaches an
 * optional listener. onCreateInputConnection returns the wrapper. The wrapper's sendKeyEvent
 * notifies the listener and then forwards the event unchanged.
 */
package com.prirero.android.notes.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

/**
 * Reports delete key presses from the soft keyboard to a [DeleteSoftKeyListener]
 */
class NotesEditText : EditText {
    private val deleteSoftKeyListener: DeleteSoftKeyListener?

    constructor(context: Context, deleteSoftKeyListener: DeleteSoftKeyListener?) : super(context) {
        this.deleteSoftKeyListener = deleteSoftKeyListener
    }

    /**
     * These layout constructors pass only the context on and set no listener, so views built from
     * XML report no delete presses.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, null as DeleteSoftKeyListener?)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : this(context, null as DeleteSoftKeyListener?)

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        val ic = super.onCreateInputConnection(outAttrs)
        // The wrapper is created with mutable set to true, around the connection the base class
        // built.
        return NotesEditText.NotesEditTextInputConnection(ic, true, deleteSoftKeyListener)
    }

    private class NotesEditTextInputConnection(
            inputConnectionTarget: InputConnection,
            mutable: Boolean,
            val deleteSoftKeyListener: DeleteSoftKeyListener?
    ) : InputConnectionWrapper(inputConnectionTarget, mutable) {
        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            // Only the down action is checked, so one press, made of a down and an up event,
            // notifies the listener once.
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                // The listener is called whether or not the text is empty.
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    deleteSoftKeyListener?.onEmptyEditTextDeletePressed()
                }
            }
            // The event is always forwarded, so the normal deletion still takes place.
            return super.sendKeyEvent(event)
        }
    }
}
