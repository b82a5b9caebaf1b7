/*
 * Serves PDF bytes held in memory through the DataProvider interface. The size is the array
 * length, the uid is a hash of the bytes computed on first request and then kept, and read copies
 * a slice into a reusable buffer. Parcelling writes only the uid and parks the byte array in a
 * static map. A provider unparcelled in the same process takes the bytes back out of that map; in
 * a new process the map starts empty, and the provider ends up with zero bytes.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.pspdfkit.document.providers.DataProvider;

/** Implementation of DataProvider from raw byte data. */
public final class MemoryPdfDataProvider implements Parcelable, DataProvider {

    @NonNull
    private byte[] data;

    @Nullable
    private String uid = null;

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    @NonNull public String getUid() {
        if (uid == null) {
            // Hashing is lazy and its result is kept, so the array is hashed at most once per
            // instance.
            uid = DataHasher.hash(data);
        }
        return uid;
    }

    @NonNull
    private byte[] readBuffer = new byte[8 * 1024];

    @Override
    @NonNull public byte[] read(long bytes, long offset) {
        // The buffer only grows, to exactly the requested size, and is then reused. Callers get
        // the shared array, which can be longer than bytes, and a later read overwrites it; for
        // example, read(100, 0) returns the 8192-byte buffer with only its first 100 entries
        // filled.
        if (bytes > readBuffer.length) {
            // Increase in size once, then keep it.
            readBuffer = new byte[(int) bytes];
        }

        System.arraycopy(data, (int) offset, readBuffer, 0, (int) bytes);
        return readBuffer;
    }

    @Override
    public void release() {
        // Replaces the array with an empty one and drops any parked copy stored under this uid.
        data = new byte[0]; // Clear memory for GC
        restoredDataCache.remove(getUid());
    }

    public MemoryPdfDataProvider(@NonNull final byte[] data) {
        Preconditions2.requireNotNull(data, "PDF data must not be null.");
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A simple in-memory cache to restore the data when this provider is unparcelled within the same process.
     */
    private static ArrayMap<String, byte[]> restoredDataCache = new ArrayMap<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String createdUid = getUid();
        // The static map keeps a reference to this instance's array until a matching unparcel
        // removes it or release is called.
        restoredDataCache.put(createdUid, data);
        dest.writeString(createdUid);
    }

    protected MemoryPdfDataProvider(Parcel in) {
        final String uid = in.readString();
        // Each parked entry is consumed once, so a second unparcel of the same data finds no entry
        // and gets an empty array.
        if (restoredDataCache.containsKey(uid)) {
            data = restoredDataCache.get(uid);
            // Clear cache to avoid a leak.
            restoredDataCache.remove(uid);
        } else {
            Logger.logMessage(7, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            data = new byte[0]; // Keep it empty.
        }
    }

    public static final Creator<MemoryPdfDataProvider> CREATOR = new Creator<MemoryPdfDataProvider>() {
        @Override
        public MemoryPdfDataProvider createFromParcel(Parcel in) {
            return new MemoryPdfDataProvider(in);
        }

        @Override
        public MemoryPdfDataProvider[] newArray(int size) {
            return new MemoryPdfDataProvider[size];
        }
    };

    @NonNull
    @Override
    public String getTitle() {
        return null;
    }
}
