/*
 * A parcelable piece of document information: a title, a value, a type from ItemType and a flag
 * for whether the user may edit the value. setValue normalizes KEYWORDS values; both the
 * constructor and the adapter's text watcher go through it. The type is parcelled as a zero-based
 * index into ItemType.values(), with -1 standing for type 0.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class DocumentInfoItem implements Parcelable {
    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public final DocumentInfoItem createFromParcel(Parcel parcel) {
            return new DocumentInfoItem(parcel);
        }
        @Override
        public final DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
    /**
     * The field is public and assignable, and direct assignment skips the keyword normalization in
     * setValue.
     */
    @NonNull
    public String value;
    @NonNull
    final String title;
    final boolean editable;
    @NonNull
    public final int type;

    public static final class ItemType {
        public static final int TITLE = 1;
        public static final int AUTHOR = 2;
        public static final int SUBJECT = 3;
        public static final int KEYWORDS = 4;
        public static final int CREATION_DATE = 5;
        public static final int MODIFICATION_DATE = 6;
        public static final int CREATOR = 7;
        public static final int PRODUCER = 8;
        public static final int PAGE_COUNT = 9;
        public static final int FILE_SIZE = 10;
        public static final int ITEM_TYPE_11 = 11;
        public static final int ITEM_TYPE_12 = 12;
        public static final int ITEM_TYPE_13 = 13;
        public static final int ITEM_TYPE_14 = 14;
        public static final int ITEM_TYPE_15 = 15;
        /**
         * Each value sits at index value minus one, and the parcel code depends on this order.
         */
        private static final int[] VALUES = new int[]{TITLE, AUTHOR, SUBJECT, KEYWORDS, CREATION_DATE, MODIFICATION_DATE, CREATOR, PRODUCER, PAGE_COUNT, FILE_SIZE, ITEM_TYPE_11, ITEM_TYPE_12, ITEM_TYPE_13, ITEM_TYPE_14, ITEM_TYPE_15};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    public DocumentInfoItem(@NonNull int type, @NonNull String title, @NonNull String value, boolean editable) {
        this.type = type;
        this.title = title;
        setValue(value);
        this.editable = editable;
    }

    public final void setValue(@NonNull String value) {
        String normalizedValue;
        // Comma separated values are normalized to ", " separators.
        if (this.type == ItemType.KEYWORDS) {
            // For example, "a ,b,  c" becomes "a, b, c". A trailing comma still gains a space, so
            // "a," becomes "a, ".
            normalizedValue = value.replaceAll("\\s*,\\s*", ", ");
        } else {
            normalizedValue = value;
        }
        this.value = normalizedValue;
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
            // For example, KEYWORDS (value 4) is written as index 3.
            typeIndex = this.type - 1;
        }
        parcel.writeInt(typeIndex);
        parcel.writeString(this.title);
        parcel.writeString(this.value);
        parcel.writeByte((byte) (this.editable ? 1 : 0));
    }

    protected DocumentInfoItem(Parcel parcel) {
        int type;
        int typeIndex = parcel.readInt();
        if (typeIndex == -1) {
            type = 0;
        } else {
            // Index 3 maps back to KEYWORDS. An index past the end of the array throws.
            type = ItemType.values()[typeIndex];
        }
        this.type = type;
        this.title = parcel.readString();
        // Assigns the value directly, without going through setValue.
        this.value = parcel.readString();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.editable = parcel.readByte() != (byte) 0;
    }
}
