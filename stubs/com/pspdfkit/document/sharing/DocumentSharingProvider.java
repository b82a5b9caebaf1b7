// Stand-in for the PDF SDK's DocumentSharingProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

/** Where files prepared for sharing are kept: a folder in the app's cache. */
public class DocumentSharingProvider {

    private static final String SHARING_FOLDER = "pspdfkit-shared";

    /** The folder for shared files, created when missing. */
    @NonNull
    public static File getSharedFileDirectory(@NonNull Context context) {
        File folder = new File(context.getCacheDir(), SHARING_FOLDER);
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        return folder;
    }

    /** Deletes a shared file; uris outside the sharing folder are left alone. Returns whether a file was deleted. */
    public static boolean deleteFile(@NonNull Context context, @NonNull Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        File folder = getSharedFileDirectory(context);
        return file.getAbsolutePath().startsWith(folder.getAbsolutePath() + File.separator) && file.delete();
    }
}
