// Stand-in for the PDF SDK's StampPickerItem, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import io.reactivex.Single;

/** An entry of the stamp picker: a text stamp (title, subtitle, colour) or an image stamp. */
public class StampPickerItem implements Parcelable {
    private static final float DEFAULT_WIDTH = 200f;
    private static final float DEFAULT_HEIGHT = 70f;

    @Nullable private final PredefinedStampType predefinedType;
    @Nullable private final String title;
    @Nullable private final String subtitle;
    @Nullable private final Integer textColor;
    private final float width;
    private final float height;
    @Nullable private final Bitmap bitmap;
    @Nullable private final AppearanceStreamGenerator appearanceStreamGenerator;

    StampPickerItem(@Nullable PredefinedStampType predefinedType, @Nullable String title, @Nullable String subtitle, @Nullable Integer textColor,
                    float width, float height, @Nullable Bitmap bitmap, @Nullable AppearanceStreamGenerator appearanceStreamGenerator) {
        this.predefinedType = predefinedType;
        this.title = title;
        this.subtitle = subtitle;
        this.textColor = textColor;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.appearanceStreamGenerator = appearanceStreamGenerator;
    }

    /** A builder of a stamp of the standard type (its title is the type's title). */
    @NonNull
    public static Builder fromPredefinedType(@NonNull Context context, @NonNull PredefinedStampType type) {
        Builder builder = new Builder(context);
        builder.predefinedType = type;
        builder.title = type == PredefinedStampType.CUSTOM ? null : type.title;
        return builder;
    }

    /** A builder of an image stamp. */
    @NonNull
    public static Builder fromBitmap(@NonNull Bitmap bitmap) {
        Builder builder = new Builder(null);
        builder.bitmap = bitmap;
        builder.width = bitmap.getWidth();
        builder.height = bitmap.getHeight();
        return builder;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    public float getDefaultPdfWidth() {
        return width;
    }

    public float getDefaultPdfHeight() {
        return height;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return appearanceStreamGenerator;
    }

    public boolean isCustomStamp() {
        return predefinedType == PredefinedStampType.CUSTOM;
    }

    /** A copy of this item. */
    @NonNull
    public StampPickerItem mutate() {
        return new StampPickerItem(predefinedType, title, subtitle, textColor, width, height, bitmap, appearanceStreamGenerator);
    }

    /** A stamp annotation of this item at the page's origin, in its default size. */
    @NonNull
    public StampAnnotation createStampAnnotation(int pageIndex) {
        RectF rect = new RectF(0f, height, width, 0f);
        StampAnnotation annotation;
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            annotation = new StampAnnotation(pageIndex, rect, out.toByteArray());
        } else {
            annotation = new StampAnnotation(pageIndex, rect, title);
            annotation.setSubtitle(subtitle);
        }
        if (textColor != null) {
            annotation.setColor(textColor);
        }
        annotation.setAppearanceStreamGenerator(appearanceStreamGenerator);
        return annotation;
    }

    /** The stamp drawn into a bitmap of its default size (title and subtitle on a rounded border). */
    @NonNull
    public Single<Bitmap> renderAppearanceStreamToBitmapAsync(@NonNull Context context) {
        // Unlike the SDK, which renders the stamp's appearance stream, this stub draws the picture
        // itself: a rounded frame with the title and subtitle, in a fixed green when no text
        // colour is set. Previews therefore differ from real stamps in font, layout and colour.
        return Single.fromCallable(() -> {
            if (bitmap != null) {
                return bitmap;
            }
            Bitmap result = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int color = textColor != null ? textColor : Color.rgb(0x2f, 0x8f, 0x3f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawRoundRect(new RectF(2f, 2f, width - 2f, height - 2f), 10f, 10f, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(height * (subtitle == null ? 0.45f : 0.35f));
            if (title != null) {
                canvas.drawText(title, width / 2f, subtitle == null ? height * 0.65f : height * 0.5f, paint);
            }
            if (subtitle != null) {
                paint.setTextSize(height * 0.2f);
                canvas.drawText(subtitle, width / 2f, height * 0.82f, paint);
            }
            return result;
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(predefinedType == null ? -1 : predefinedType.ordinal());
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeValue(textColor);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeParcelable(bitmap, flags);
    }

    public static final Parcelable.Creator<StampPickerItem> CREATOR = new Parcelable.Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(Parcel in) {
            int type = in.readInt();
            String title = in.readString();
            String subtitle = in.readString();
            Integer textColor = (Integer) in.readValue(Integer.class.getClassLoader());
            float width = in.readFloat();
            float height = in.readFloat();
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return new StampPickerItem(type < 0 ? null : PredefinedStampType.values()[type], title, subtitle, textColor, width, height, bitmap, null);
        }

        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    /** Builds picker items. */
    public static class Builder {
        @Nullable private final Context context;
        @Nullable PredefinedStampType predefinedType;
        @Nullable String title;
        @Nullable String subtitle;
        @Nullable Integer textColor;
        float width = DEFAULT_WIDTH;
        float height = DEFAULT_HEIGHT;
        @Nullable Bitmap bitmap;

        Builder(@Nullable Context context) {
            this.context = context;
        }

        @NonNull
        public Builder withTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder withSubtitle(@Nullable String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @NonNull
        public Builder withSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        @NonNull
        public Builder withTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Sets the subtitle to the current date and/or time. */
        @NonNull
        public Builder withDateTimeSubtitle(boolean date, boolean time) {
            Date now = new Date();
            StringBuilder sb = new StringBuilder();
            if (date) {
                sb.append(context != null ? DateFormat.getDateFormat(context).format(now) : now.toString());
            }
            if (time) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(context != null ? DateFormat.getTimeFormat(context).format(now) : now.toString());
            }
            this.subtitle = sb.length() > 0 ? sb.toString() : null;
            return this;
        }

        @NonNull
        public StampPickerItem build() {
            return new StampPickerItem(predefinedType, title, subtitle, textColor, width, height, bitmap, null);
        }
    }
}
