/*
 * Asks the platform whether a permission is currently granted to the app.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Default [PermissionProvider] implementation, uses [ContextCompat.checkSelfPermission].
 */
internal class ContextPermissionChecker(context: Context) : PermissionProvider {

    /**
     * Only the application context is kept, so an activity passed in is not held by the checker.
     */
    private val appContext: Context = context.applicationContext

    override fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
    }
}
