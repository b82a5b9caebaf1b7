package com.pspdfkit.framework

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

/**
 * Headless fragment that receives the permission result and reports it through callback, then
 * removes itself.
 */
class ExternalStoragePermissionFragment : Fragment() {
    companion object{
        // Request constants.
        internal const val REQUEST_CODE_PERMISSION = 9041
        /**
         * Used for the app settings screen; its result is not handled here.
         */
        internal const val REQUEST_CODE_PERMISSION_SETTINGS = 9042

        private const val HAS_PENDING_REQUEST_KEY = "hasPendingRequest"
    }

    internal var pendingRequest = false
    internal var callback: ((Boolean) -> Unit)? = null
    private var pendingRemoval = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the in-flight flag so a recreated fragment does not trigger a duplicate
        // request.
        pendingRequest = savedInstanceState?.getBoolean(HAS_PENDING_REQUEST_KEY, false) ?: false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for other request codes are left to the default handling.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            // Pass to the parent if this is some generic permission request.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // We requested two permissions, both should be returned.
        if (grantResults.size == 2 && !grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // User has accepted the permission, we're good to go.
            deliverResult(true)
            return
        }

        // With no rationale to show, the settings dialog is offered instead of asking again; only
        // the write permission is checked.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // User has rejected the permission permanently and we should not request it again.
            // Show a dialog to ask the user if they want to open app settings.
            val userContext = context ?: return
            AlertDialog.Builder(userContext)
                .setMessage(userContext.getString(R.string.pspdf__permission_rationale_local_access_denied_permanently))
                .setNegativeButton(userContext.getString(R.string.pspdf__cancel), NegativeClickListener)
                .setPositiveButton(userContext.getString(R.string.pspdf__open_settings), OpenSettingsClickListener(this, userContext))
                .setCancelable(true)
                .setOnCancelListener(DismissCancelListener(this))
                .show()
        } else {
            // The user has denied this permissions, but might be ok in being asked again.
            deliverResult(false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Removal requested while paused is carried out here, once transactions can be committed.
        if (pendingRemoval) {
            pendingRemoval = false
            // We have been called to be removed from the FragmentManager but didn't resumed at that point,
            // the transaction would throw so we queued a removal for when we were resumed.
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists the in-flight flag so onCreate can restore it after recreation.
        outState.putBoolean(HAS_PENDING_REQUEST_KEY, pendingRequest)
    }

    /**
     * Invokes the callback first, then removes the fragment now if resumed, otherwise on the next
     * onResume.
     */
    private fun deliverResult(result: Boolean) {
        callback?.invoke(result)
        if (isResumed) {
            // We're resumed, call remove now.
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        } else {
            // We're not resumed right now, queue removal for later.
            pendingRemoval = true
        }
    }

    // Various dialog listeners.
    private object NegativeClickListener :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // Cancelling routes through DismissCancelListener so the false result is delivered in
            // one place.
            di.cancel()
        }
    }

    private class OpenSettingsClickListener(
        private val fragment: ExternalStoragePermissionFragment,
        private val context: Context
    ) : DialogInterface.OnClickListener {
        /**
         * Opens this app's settings page; no result is delivered from here.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
            val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            appSettingsIntent.data = Uri.fromParts("package", context.packageName, null)
            fragment.startActivityForResult(appSettingsIntent, REQUEST_CODE_PERMISSION_SETTINGS)
        }
    }

    private class DismissCancelListener(
        private val fragment: ExternalStoragePermissionFragment
    ) :
        DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            // Any cancel of the dialog, including back or outside tap, reports a denial.
            fragment.deliverResult(false)
        }
    }
}
