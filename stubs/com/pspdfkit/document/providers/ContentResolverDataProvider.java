// Stand-in for the PDF SDK's ContentResolverDataProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document through the content resolver. The resolver comes from the context the SDK was
 * initialised with; without one only the uri is held.
 */
public class ContentResolverDataProvider implements DataProvider, Parcelable {

    @NonNull private final Uri uri;
    private long size = -1L;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    private ContentResolver resolver() {
        if (com.pspdfkit.PSPDFKit.getApplicationContext() == null) {
            throw new IllegalStateException("ContentResolverDataProvider has no context to read " + uri);
        }
        return com.pspdfkit.PSPDFKit.getApplicationContext().getContentResolver();
    }

    @Override
    public long getSize() {
        if (size >= 0) {
            return size;
        }
        try (Cursor cursor = resolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
                return size;
            }
        }
        long counted = 0;
        try (InputStream in = resolver().openInputStream(uri)) {
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    counted += read;
                }
            }
        } catch (IOException e) {
            return -1L;
        }
        size = counted;
        return size;
    }

    @NonNull
    @Override
    public String getUid() {
        return uri.toString();
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        byte[] result = new byte[(int) size];
        try (InputStream in = resolver().openInputStream(uri)) {
            if (in == null) {
                return new byte[0];
            }
            long skipped = 0;
            while (skipped < offset) {
                long s = in.skip(offset - skipped);
                if (s <= 0) break;
                skipped += s;
            }
            int filled = 0;
            while (filled < size) {
                int r = in.read(result, filled, (int) size - filled);
                if (r == -1) break;
                filled += r;
            }
        } catch (IOException e) {
            return new byte[0];
        }
        return result;
    }

    @Override
    public void release() {
        size = -1L;
    }

    @Nullable
    @Override
    public String getTitle() {
        if (com.pspdfkit.PSPDFKit.getApplicationContext() != null) {
            try (Cursor cursor = resolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // Fall back to the uri below.
            }
        }
        return uri.getLastPathSegment();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<ContentResolverDataProvider> CREATOR = new Creator<ContentResolverDataProvider>() {
        @Override
        public ContentResolverDataProvider createFromParcel(Parcel in) {
            return new ContentResolverDataProvider((Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ContentResolverDataProvider[] newArray(int size) {
            return new ContentResolverDataProvider[size];
        }
    };
}
