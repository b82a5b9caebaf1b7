// Stand-in for the PDF SDK's StampPickerItem, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

public class StampPickerItem implements android.os.Parcelable {
    public static StampPickerItem.Builder fromBitmap(Bitmap arg0) { return null; }
    public String getSubtitle() { return null; }
    public Integer getTextColor() { return null; }
    public String getTitle() { return null; }
    public StampPickerItem mutate() { return null; }
    public float getDefaultPdfWidth() { return 0f; }
    public float getDefaultPdfHeight() { return 0f; }
    public StampAnnotation createStampAnnotation(int arg0) { return null; }
    public boolean isCustomStamp() { return false; }
    public com.pspdfkit.annotations.appearance.AppearanceStreamGenerator getAppearanceStreamGenerator() { return null; }
    public android.graphics.Bitmap getBitmap() { return null; }
    public io.reactivex.Single<android.graphics.Bitmap> renderAppearanceStreamToBitmapAsync(Context arg0) { return null; }
    public static StampPickerItem.Builder fromPredefinedType(Context arg0, PredefinedStampType arg1) { return null; }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
    public static final android.os.Parcelable.Creator<StampPickerItem> CREATOR = new android.os.Parcelable.Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(android.os.Parcel in) {
            return new StampPickerItem();
        }
    
        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    public static class Builder {
        public Builder withTitle(String title) { return this; }
        public Builder withSubtitle(String subtitle) { return this; }
        public Builder withSize(float width, float height) { return this; }
        public Builder withTextColor(int color) { return this; }
        public Builder withDateTimeSubtitle(boolean date, boolean time) { return this; }
        public StampPickerItem build() { return new StampPickerItem(); }
    }
}
