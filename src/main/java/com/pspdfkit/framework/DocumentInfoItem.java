package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One titled value of document info. The value is kept normalized by setValue.
 */
public final class DocumentInfoItem implements Parcelable {
    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public final DocumentInfoItem createFromParcel(Parcel parcel) {
            return new DocumentInfoItem(parcel);
        }
        @Override
        public final DocumentInfoItem[] newArray(int i) {
            return new DocumentInfoItem[i];
        }
    };
    @NonNull
    public String value;
    @NonNull
    final String title;
    final boolean editable;
    @NonNull
    public final int type;

    /**
     * Item type constants. values() returns a copy in index order, so index n maps to type n + 1.
     */
    public static final class ItemType {
        public static final int ITEM_TYPE_1 = 1;
        public static final int ITEM_TYPE_2 = 2;
        public static final int ITEM_TYPE_3 = 3;
        public static final int ITEM_TYPE_4 = 4;
        public static final int ITEM_TYPE_5 = 5;
        public static final int ITEM_TYPE_6 = 6;
        public static final int ITEM_TYPE_7 = 7;
        public static final int ITEM_TYPE_8 = 8;
        public static final int ITEM_TYPE_9 = 9;
        public static final int ITEM_TYPE_10 = 10;
        public static final int ITEM_TYPE_11 = 11;
        public static final int ITEM_TYPE_12 = 12;
        public static final int ITEM_TYPE_13 = 13;
        public static final int ITEM_TYPE_14 = 14;
        public static final int ITEM_TYPE_15 = 15;
        // Names the presenter uses, in the order it lists the items (keywords is type 4, the
        // comma-separated one).
        public static final int TITLE = ITEM_TYPE_1, AUTHOR = ITEM_TYPE_2, SUBJECT = ITEM_TYPE_3, KEYWORDS = ITEM_TYPE_4,
                CREATION_DATE = ITEM_TYPE_5, MODIFICATION_DATE = ITEM_TYPE_6, CREATOR = ITEM_TYPE_7, PRODUCER = ITEM_TYPE_8,
                PAGE_COUNT = ITEM_TYPE_9, FILE_SIZE = ITEM_TYPE_10;
        private static final int[] VALUES = new int[]{ITEM_TYPE_1, ITEM_TYPE_2, ITEM_TYPE_3, ITEM_TYPE_4, ITEM_TYPE_5, ITEM_TYPE_6, ITEM_TYPE_7, ITEM_TYPE_8, ITEM_TYPE_9, ITEM_TYPE_10, ITEM_TYPE_11, ITEM_TYPE_12, ITEM_TYPE_13, ITEM_TYPE_14, ITEM_TYPE_15};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }
    }

    public DocumentInfoItem(@NonNull int type, @NonNull String title, @NonNull String value, boolean editable) {
        this.type = type;
        this.title = title;
        // type is assigned before setValue, because the normalization depends on it.
        setValue(value);
        this.editable = editable;
    }

    public final void setValue(@NonNull String str) {
        String str2;
        // Comma separated values are normalized to ", " separators.
        if (this.type == ItemType.ITEM_TYPE_4) {
            // For example "a ,b,  c" becomes "a, b, c". Whitespace at either end of the string is
            // kept.
            str2 = str.replaceAll("\\s*,\\s*", ", ");
        } else {
            str2 = str;
        }
        this.value = str2;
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
        parcel.writeString(this.value);
        parcel.writeByte((byte) (this.editable ? 1 : 0));
    }

    /**
     * Reverses writeToParcel in the same field order. Index 3 gives type 4. value is read
     * directly, skipping setValue's normalization.
     */
    protected DocumentInfoItem(Parcel parcel) {
        int i;
        int readInt = parcel.readInt();
        if (readInt == -1) {
            i = 0;
        } else {
            i = ItemType.values()[readInt];
        }
        this.type = i;
        this.title = parcel.readString();
        this.value = parcel.readString();
        this.editable = parcel.readByte() != (byte) 0;
    }
}
