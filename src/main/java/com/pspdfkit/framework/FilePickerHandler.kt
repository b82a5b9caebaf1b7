package com.pspdfkit.framework

import android.annotation.SuppressLint
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Used for showing a file picker to the user.
 */
class FilePickerHandler {

    companion object {

        /**
         * Returns the file picker fragment, adding it to [fragmentManager] if it isn't added yet.
         */
        @SuppressLint("CommitTransaction")
        @JvmStatic
        fun showFilePicker(
            fragmentManager: FragmentManager,
            callback: (Int?, Int?, Intent?) -> Unit
        ): Fragment {
            // Check if a picker fragment already exists (i.e. was created in some previous call).
            val pickerFragment =
                (fragmentManager.findFragmentByTag("com.pspdfkit.framework.document.editor.DefaultFilePickerHandler.FRAGMENT_TAG")
                    ?: DefaultFilePickerFragment()) as DefaultFilePickerFragment

            // Set on every call so a reused fragment reports to the latest caller instead of one
            // from an earlier call.
            pickerFragment.callback = callback
            // Adding an already added fragment would throw, so a reused fragment is only returned.
            if (!pickerFragment.isAdded) {
                // commitNow makes the fragment findable by tag right away, so a second immediate
                // call reuses it instead of adding a duplicate.
                fragmentManager.beginTransaction().add(
                    pickerFragment,
                    "com.pspdfkit.framework.document.editor.DefaultFilePickerHandler.FRAGMENT_TAG"
                ).commitNow()
            }

            return pickerFragment
        }
    }
}
