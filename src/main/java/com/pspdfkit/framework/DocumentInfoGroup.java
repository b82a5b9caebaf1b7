package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * A titled, iconed group of document info items that can be passed through a Parcel.
 */
public final class DocumentInfoGroup implements Parcelable {
    public static final Creator<DocumentInfoGroup> CREATOR = new Creator<DocumentInfoGroup>() {
        @Override
        public final DocumentInfoGroup createFromParcel(Parcel parcel) {
            return new DocumentInfoGroup(parcel);
        }
        @Override
        public final DocumentInfoGroup[] newArray(int i) {
            return new DocumentInfoGroup[i];
        }
    };
    @NonNull
    public List<DocumentInfoItem> items;
    @NonNull
    String title;
    @DrawableRes
    int iconRes;
    @NonNull
    final int type;

    /**
     * Group type constants. values() returns a copy in index order, so index n maps to type n + 1.
     */
    public static final class GroupType {
        public static final int GROUP_TYPE_1 = 1;
        public static final int GROUP_TYPE_2 = 2;
        public static final int GROUP_TYPE_3 = 3;
        // Names the presenter uses, in the order it builds the groups.
        public static final int CONTENT = GROUP_TYPE_1, CHANGES = GROUP_TYPE_2, SIZE = GROUP_TYPE_3;
        private static final int[] VALUES = new int[]{GROUP_TYPE_1, GROUP_TYPE_2, GROUP_TYPE_3};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }
    }

    /**
     * type is expected to be one of the GroupType constants, or 0 for no type.
     */
    public DocumentInfoGroup(@NonNull int type, @NonNull String title, @DrawableRes int iconRes, @NonNull List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.items = items;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The type is written as a zero-based index; -1 marks an unset type.
        int i2 = -1;
        if (this.type != 0) {
            i2 = this.type - 1;
        }
        parcel.writeInt(i2);
        parcel.writeString(this.title);
        parcel.writeInt(this.iconRes);
        parcel.writeTypedList(this.items);
    }

    /**
     * Reverses writeToParcel: -1 gives type 0, any other index n gives GroupType.values()[n], for
     * example 2 gives type 3. Field reads must stay in the order they were written.
     */
    protected DocumentInfoGroup(Parcel parcel) {
        int i;
        int readInt = parcel.readInt();
        if (readInt == -1) {
            i = 0;
        } else {
            i = GroupType.values()[readInt];
        }
        this.type = i;
        this.title = parcel.readString();
        this.iconRes = parcel.readInt();
        this.items = parcel.createTypedArrayList(DocumentInfoItem.CREATOR);
    }
}
