package com.pspdfkit.framework

import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * A permission dialog handler is responsible for requesting the necessary permissions for the PDF viewer.
 */
interface PermissionDialogHandler {

    /**
     * Called when we need to check for permissions and potentially show a dialog to ask for permissions.
     *
     * @param context The Context to create the dialog.
     * @param fragmentManager A FragmentManager that handler could use to add a Fragment to listen for permission requests.
     * @param permissionProvider The permission provider that should be used to check the permissions.
     * @param callback Called when a decision has been made, with a boolean stating success or failure.
     */
    fun requestPermissions(context: Context, fragmentManager: FragmentManager, permissionProvider: PermissionProvider, callback: (result: Boolean) -> Unit)

    /**
     * Factory exposed statically so Java callers can use PermissionDialogHandler.create().
     */
    companion object {

        /**
         * Creates a default dialog handler implementation using the Android UI toolkit.
         *
         * @return A dialog handler instance.
         */
        @JvmStatic
        fun create(): PermissionDialogHandler {
            // Every call returns a new handler instance.
            return AndroidPermissionDialogHandler()
        }
    }
}
