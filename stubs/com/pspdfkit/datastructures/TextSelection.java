// Stand-in for the PDF SDK's TextSelection, which is not served: only the members the tree calls.
package com.pspdfkit.datastructures;

public class TextSelection implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Parcels no state, unlike the SDK's selection.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
    public static final android.os.Parcelable.Creator<TextSelection> CREATOR = new android.os.Parcelable.Creator<TextSelection>() {
        @Override
        public TextSelection createFromParcel(android.os.Parcel in) {
            return new TextSelection();
        }
    
        @Override
        public TextSelection[] newArray(int size) {
            return new TextSelection[size];
        }
    };
}
