/*
 * Carries one page's x and y offsets, visibility and index, and writes them to and rebuilds them
 * from an Android Parcel; CREATOR hands Parcel data to the protected constructor, which must read
 * fields in the order writeToParcel writes them.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable layout state of a page.
 */
public final class PageLayoutState implements Parcelable {
    public int offsetX;
    public int offsetY;
    public boolean visible = true;
    public int pageIndex = 0;

    public PageLayoutState(int offsetX, int offsetY, boolean visible, int pageIndex) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.visible = visible;
        this.pageIndex = pageIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        // Parcel has no boolean write here, so visible becomes one byte, 1 for true and 0 for
        // false.
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeInt(this.pageIndex);
    }

    protected PageLayoutState(Parcel in) {
        this.offsetX = in.readInt();
        this.offsetY = in.readInt();
        // Any nonzero byte reads back as true.
        this.visible = in.readByte() != 0;
        this.pageIndex = in.readInt();
    }

    public static final Creator<PageLayoutState> CREATOR = new Creator<PageLayoutState>() {
        @Override
        public PageLayoutState createFromParcel(Parcel source) {
            return new PageLayoutState(source);
        }

        @Override
        public PageLayoutState[] newArray(int size) {
            return new PageLayoutState[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }
}
