// Stand-in for the PDF SDK's MediaUri, which is not served: only the members the tree calls.
package com.pspdfkit.media;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Locale;

/** A link to media, as written in link annotations ("pspdfkit://" links and plain video files). */
public final class MediaUri {
    @NonNull private final Uri uri;

    private MediaUri(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public static MediaUri parse(@NonNull String uri) {
        return new MediaUri(Uri.parse(uri));
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public boolean isVideoUri() {
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".webm")
                || lower.endsWith(".mkv") || lower.endsWith(".m4v");
    }
}
