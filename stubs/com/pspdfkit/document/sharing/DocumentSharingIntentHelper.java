// Stand-in for the PDF SDK's DocumentSharingIntentHelper, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Builds sharing intents. */
public final class DocumentSharingIntentHelper {

    private DocumentSharingIntentHelper() {
    }

    /** Plain text send intent. */
    @NonNull
    public static Intent getShareTextIntent(@NonNull String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** Copies of the intent aimed at each app that handles mailto: and also the intent itself. */
    @NonNull
    public static List<Intent> queryMailToActivities(@NonNull Context context, @NonNull Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<Intent> result = new ArrayList<>();
        List<ResolveInfo> mailApps = packageManager.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0);
        for (ResolveInfo mailApp : mailApps) {
            Intent targeted = new Intent(intent);
            targeted.setComponent(null);
            targeted.setPackage(mailApp.activityInfo.packageName);
            if (!packageManager.queryIntentActivities(targeted, 0).isEmpty()) {
                ResolveInfo handler = packageManager.queryIntentActivities(targeted, 0).get(0);
                targeted.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
                result.add(targeted);
            }
        }
        return result;
    }

    /** A chooser over the intents, or null when there are none. */
    @Nullable
    public static Intent createChooser(@NonNull List<Intent> intents, @Nullable String title) {
        if (intents.isEmpty()) {
            return null;
        }
        List<Intent> remaining = new ArrayList<>(intents);
        Intent chooser = Intent.createChooser(remaining.remove(0), title);
        if (!remaining.isEmpty()) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, remaining.toArray(new Intent[0]));
        }
        return chooser;
    }

    /** MIME type from the uri's file extension, or null. */
    @Nullable
    public static String getMimeType(@NonNull Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.ROOT));
    }
}
