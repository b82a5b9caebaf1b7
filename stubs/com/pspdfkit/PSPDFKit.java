// Stand-in for the PDF SDK's PSPDFKit, which is not served: only the members the tree calls.
package com.pspdfkit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;

/**
 * Entry point of the PDF SDK. The stand-in carries no PDF engine and no licence of its own: every
 * licence key is refused, so the SDK never becomes initialised.
 */
public final class PSPDFKit {

    @Nullable private static Context applicationContext;

    @NonNull private static final ApplicationPolicy DEFAULT_POLICY = new ApplicationPolicy() {
        @Override
        public boolean hasPermissionForEvent(@NonNull PolicyEvent event) {
            return true;
        }
    };

    private PSPDFKit() {
    }

    /**
     * Checks the licence key. The stand-in refuses every key by throwing
     * {@link InvalidPSPDFKitLicenseException}; the context is kept for reading documents.
     */
    public static void initialize(@NonNull Context context, @Nullable String licenseKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        throw new InvalidPSPDFKitLicenseException("The licence key is not valid: this build of the PDF SDK accepts no licence.");
    }

    /** False: no licence is ever accepted. */
    public static boolean isInitialized() {
        return false;
    }

    /** Throws unless the SDK was initialised with an accepted licence. */
    public static void ensureInitialized() {
        if (!isInitialized()) {
            throw new PSPDFKitNotInitializedException("PSPDFKit has not been initialized with a valid licence.");
        }
    }

    /** The context the SDK was last asked to initialise with, or null. */
    @Nullable
    public static Context getApplicationContext() {
        return applicationContext;
    }

    @NonNull
    public static ApplicationPolicy getApplicationPolicy() {
        return DEFAULT_POLICY;
    }

    /** True for local file uris, asset uris and content uris that the content resolver can open. */
    public static boolean isOpenableUri(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() != null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return context.getContentResolver().getType(uri) != null
                    || context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }
}
