package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.PSPDFKit;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * Helper class to initialize the PSPDFKit SDK license.
 */
public final class LicenseInitializer {

    /**
     * Initializes the PSPDFKit SDK with a license defined in the application manifest.
     */
    @Nullable
    public static Completable initializeLicense(@NonNull Context context) {
        // Returns null when the package info cannot be read or the manifest has no non-empty
        // pspdfkit_license_key entry.
        ApplicationInfo info;

        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Read license from manifest if we have a key to initialize.
        Bundle metaData = info.metaData;

        if (metaData != null) {
            final String licenseKey = metaData.getString("pspdfkit_license_key");
            if (licenseKey != null && !licenseKey.isEmpty()) {
                // Nothing is initialized until the returned Completable is subscribed.
                // Initialization then runs on the subscribing scheduler, and its errors reach the
                // subscriber.
                return Completable.fromAction(new Action() {
                    @Override
                    public final void run() throws Exception {
                        PSPDFKit.initialize(context, licenseKey);
                    }
                });
            }
        }

        return null;
    }
}
