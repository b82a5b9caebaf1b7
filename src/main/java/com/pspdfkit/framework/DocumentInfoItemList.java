/*
 * Holds the document info groups as presenter state so they can be written to an Android Parcel
 * and rebuilt from it. writeToParcel writes the list with writeTypedList, and the Parcel
 * constructor reads it back through DocumentInfoGroup.CREATOR, so the two must stay symmetric.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Parcelable wrapper for list of document info groups.
 */
public class DocumentInfoItemList implements Parcelable, DocumentInfoContract.PresenterState {
    @NonNull
    private List<DocumentInfoGroup> items;

    /**
     * Keeps the caller's list itself; getSavedItems hands back that same instance.
     */
    DocumentInfoItemList(@NonNull List<DocumentInfoGroup> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public final List<DocumentInfoGroup> getSavedItems() {
        return items;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    protected DocumentInfoItemList(Parcel in) {
        // Rebuilds the groups in the order writeToParcel wrote them.
        this.items = in.createTypedArrayList(DocumentInfoGroup.CREATOR);
    }

    public static final Creator<DocumentInfoItemList> CREATOR = new Creator<DocumentInfoItemList>() {
        @Override public DocumentInfoItemList createFromParcel(Parcel source) {
            return new DocumentInfoItemList(source);
        }

        @Override public DocumentInfoItemList[] newArray(int size) {
            return new DocumentInfoItemList[size];
        }
    };
}
