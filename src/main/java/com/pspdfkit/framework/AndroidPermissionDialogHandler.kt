package com.pspdfkit.framework

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * A [PermissionDialogHandler] implementation that displays native Android dialogs.
 */
internal class AndroidPermissionDialogHandler :
    PermissionDialogHandler {

    /**
     * The transaction is committed with commitNow so the fragment is attached before
     * requestPermissions is called on it.
     */
    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // Check if we already have the permissions.
        if (permissionProvider.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
            && permissionProvider.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // We already have the permissions, don't do anything.
            callback(true)
            return
        }

        // We need a separate fragment so we can provide a callback.
        val permissionRequestFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as ExternalStoragePermissionFragment?
            ?: ExternalStoragePermissionFragment()

        // A reused fragment gets the newest callback, so only the latest caller is notified.
        permissionRequestFragment.callback = callback

        // Adding the same fragment twice would throw, so a fragment found by tag is reused as is.
        if (!permissionRequestFragment.isAdded) {
            fragmentManager.beginTransaction()
                    .add(permissionRequestFragment, FRAGMENT_TAG)
                    .commitNow()
        }

        // Skips a second system prompt while one is still outstanding, for example after the
        // fragment was restored.
        if (!permissionRequestFragment.pendingRequest) {
            // Call request permissions on the fragment.
            permissionRequestFragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), ExternalStoragePermissionFragment.REQUEST_CODE_PERMISSION)
        }
    }

    companion object {
        /**
         * Tag used to find an existing request fragment across repeated calls and recreation.
         */
        private const val FRAGMENT_TAG = "com.pspdfkit.framework.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }

}
