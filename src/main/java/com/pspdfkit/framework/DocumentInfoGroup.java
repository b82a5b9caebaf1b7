/*
 * A parcelable group of document info items with a title, an icon resource and a type from
 * GroupType. The type is parcelled as a zero-based index into GroupType.values(), with -1 standing
 * for type 0. To read a parcel back, the type must therefore be 0 or one of the GroupType values.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

public final class DocumentInfoGroup implements Parcelable {
    public static final Creator<DocumentInfoGroup> CREATOR = new Creator<DocumentInfoGroup>() {
        @Override
        public final DocumentInfoGroup createFromParcel(Parcel parcel) {
            return new DocumentInfoGroup(parcel);
        }
        @Override
        public final DocumentInfoGroup[] newArray(int size) {
            return new DocumentInfoGroup[size];
        }
    };
    @NonNull
    public List<DocumentInfoItem> items;
    @NonNull
    String title;
    /**
     * DocumentInfoAdapter overwrites this from the group type each time it draws the group.
     */
    @DrawableRes
    int iconRes;
    @NonNull
    final int type;

    public static final class GroupType {
        public static final int CONTENT = 1;
        public static final int CHANGES = 2;
        public static final int SIZE = 3;
        /**
         * Each value sits at index value minus one, and the parcel code relies on this order.
         */
        private static final int[] VALUES = new int[]{CONTENT, CHANGES, SIZE};

        public static int[] values() {
            return VALUES.clone();
        }
    }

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
    public final void writeToParcel(Parcel parcel, int flags) {
        // The type is written as a zero-based index; -1 marks an unset type.
        int typeIndex = -1;
        if (this.type != 0) {
            // For example, CHANGES (value 2) is written as index 1.
            typeIndex = this.type - 1;
        }
        parcel.writeInt(typeIndex);
        parcel.writeString(this.title);
        parcel.writeInt(this.iconRes);
        parcel.writeTypedList(this.items);
    }

    protected DocumentInfoGroup(Parcel parcel) {
        int type;
        int typeIndex = parcel.readInt();
        if (typeIndex == -1) {
            type = 0;
        } else {
            // Index 1 maps back to CHANGES. An index past the end of the array throws.
            type = GroupType.values()[typeIndex];
        }
        this.type = type;
        this.title = parcel.readString();
        this.iconRes = parcel.readInt();
        // Reads the items back through DocumentInfoItem.CREATOR, in the order writeTypedList wrote
        // them.
        this.items = parcel.createTypedArrayList(DocumentInfoItem.CREATOR);
    }
}
