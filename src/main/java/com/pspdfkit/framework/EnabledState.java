/*
 * Parcelable holder for a single flag that tells whether note selection is enabled, stored in a
 * parcel as one byte.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public final class EnabledState implements Parcelable,
    NoteEditorContract.NoteSelectionState {

    /**
     * Used by Android to rebuild instances from a parcel.
     */
    public static final Creator<EnabledState> CREATOR = new Creator<EnabledState>() {
        public EnabledState createFromParcel(Parcel in) {
            return new EnabledState(in);
        }

        public EnabledState[] newArray(int size) {
            return new EnabledState[size];
        }
    };

    private final boolean enabled;

    public EnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isSelectionEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes 1 for true and 0 for false; the Parcel constructor reads any nonzero byte back as
        // enabled.
        out.writeByte(enabled ? (byte) 1 : 0);
    }

    protected EnabledState(Parcel in) {
        this.enabled = in.readByte() != 0;
    }
}
