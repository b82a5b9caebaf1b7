/*
 * Wraps a DocumentSource so it can travel in an Android Parcel. It writes the file URI, data
 * provider, content signature, password, checkpoint file and checkpoint flag, and on read it
 * rebuilds a DocumentSource from the same values. The constructor rejects any source whose
 * provider cannot be parcelled, so the Parcelable cast in writeToParcel holds. The static helpers
 * convert whole lists of sources to arrays and back.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.providers.DataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParcelableDocumentSource implements Parcelable {
    public static final Parcelable.Creator<ParcelableDocumentSource> CREATOR = new Parcelable.Creator<ParcelableDocumentSource>() {
        @Override
        public ParcelableDocumentSource createFromParcel(Parcel source) {
            return new ParcelableDocumentSource(source);
        }

        @Override
        public ParcelableDocumentSource[] newArray(int size) {
            return new ParcelableDocumentSource[size];
        }
    };
    @NonNull
    public final DocumentSource documentSource;

    public ParcelableDocumentSource(@NonNull DocumentSource documentSource) {
        // A null source fails here, before canBeParcelled would dereference it.
        Preconditions.requireNonNullArgument(documentSource, "documentSource may not be null");
        // Checking at construction means an unparcelable provider fails early with a clear
        // message, instead of failing later in writeToParcel with a ClassCastException.
        if (!canBeParcelled(documentSource)) {
            throw new IllegalArgumentException("The DataProvider must implement Parcelable when writing DocumentSource to Parcel.");
        }
        this.documentSource = documentSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; the Parcel constructor must read the fields
        // back in exactly this order.
        dest.writeParcelable(this.documentSource.getFileUri(), flags);
        // A null provider passes the cast and is written as null.
        dest.writeParcelable((Parcelable) this.documentSource.getDataProvider(), flags);
        dest.writeString(this.documentSource.getContentSignature());
        dest.writeString(this.documentSource.getPassword());
        dest.writeSerializable(this.documentSource.getCheckpointFile());
        // The flag is stored as one byte, 1 for true and 0 for false, and is read back as true
        // when nonzero.
        dest.writeByte(this.documentSource.isCheckpointAlreadyCreated() ? (byte) 1 : (byte) 0);
    }

    protected ParcelableDocumentSource(Parcel in) {
        Uri fileUri = (Uri) in.readParcelable(Uri.class.getClassLoader());
        // The provider is loaded with the DataProvider class loader and cast back; it is null when
        // none was written.
        DataProvider dataProvider = (DataProvider) in.readParcelable(DataProvider.class.getClassLoader());
        String contentSignature = in.readString();
        String password = in.readString();
        // The checkpoint file travels as a Serializable File, and null is allowed.
        File checkpointFile = (File) in.readSerializable();
        boolean isCheckpointAlreadyCreated = in.readByte() != 0;
        // The constructor's argument order differs from the write order: password comes before
        // content signature here.
        this.documentSource = new DocumentSource(fileUri, dataProvider, password, contentSignature, checkpointFile, isCheckpointAlreadyCreated);
    }

    /**
     * A source with no provider always qualifies; otherwise the provider must itself be
     * Parcelable.
     */
    public static boolean canBeParcelled(@NonNull DocumentSource documentSource) {
        return documentSource.getDataProvider() == null || (documentSource.getDataProvider() instanceof Parcelable);
    }

    @NonNull
    public static ParcelableDocumentSource[] toParcelables(@NonNull List<DocumentSource> documentSources) {
        ParcelableDocumentSource[] parcelables = new ParcelableDocumentSource[documentSources.size()];
        for (int i = 0; i < documentSources.size(); i++) {
            parcelables[i] = new ParcelableDocumentSource(documentSources.get(i));
        }
        return parcelables;
    }

    @NonNull
    public static List<DocumentSource> fromParcelables(@Nullable Parcelable[] parcelables) {
        if (parcelables == null) {
            return Collections.emptyList();
        }
        ArrayList<DocumentSource> documentSources = new ArrayList<>(parcelables.length);
        for (Parcelable parcelable : parcelables) {
            documentSources.add(((ParcelableDocumentSource) parcelable).documentSource);
        }
        return documentSources;
    }
}
