package com.pspdfkit.framework

import android.content.Context

/**
 * Implementations of this interface are used by the [PermissionDialogHandler] to check for permission statuses.
 */
interface PermissionProvider {
    /**
     * Called to ask if a certain permission was already granted.
     *
     * @param permission The permission that is to be checked, a constant from [Manifest].
     * @return True if the permission is granted.
     */
    fun isPermissionGranted(permission: String): Boolean

    /**
     * Factory exposed statically so Java callers can use PermissionProvider.create(context).
     */
    companion object {

        /**
         * Creates a permission provider from a [Context].
         *
         * @param context A context that is used to request the permission.
         * @return A permission provider instance.
         */
        @JvmStatic
        fun create(context: Context): PermissionProvider {
            // Permission checks are made against the supplied context.
            return ContextPermissionChecker(context)
        }
    }
}
