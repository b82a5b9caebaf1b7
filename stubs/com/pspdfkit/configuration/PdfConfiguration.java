// Stand-in for the PDF SDK's PdfConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** How a document is shown and what may be done with it. Built with {@link Builder}. */
public class PdfConfiguration implements Parcelable {

    /** Marks "use the built-in loading indicator" (no resource has id 0). */
    public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = 0;

    @NonNull private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    @NonNull private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
    @NonNull private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
    @NonNull private PageFitMode fitMode = PageFitMode.FIT_TO_WIDTH;
    private boolean restoreLastViewedPage = true;
    private boolean zoomOutBounce = true;
    @NonNull private ArrayList<AnnotationType> editableAnnotationTypes = new ArrayList<>();
    @NonNull private ArrayList<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
    @ColorInt private int backgroundColor = Color.rgb(0xEE, 0xEE, 0xEE);
    private boolean invertColors = false;
    private boolean toGrayscale = false;
    @NonNull private AnnotationReplyFeatures annotationReplyFeatures = AnnotationReplyFeatures.ENABLED;
    @Nullable private Integer fixedLowResRenderPixelCount = null;
    private boolean selectedAnnotationResizeGuidesEnabled = true;
    private boolean playingMultipleMediaInstancesEnabled = false;
    private boolean sharingNoteEditorContentEnabled = true;
    private boolean videoPlaybackEnabled = true;
    private boolean textSelectionPopupToolbarEnabled = true;
    @Nullable private Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;

    protected PdfConfiguration() {
    }

    @NonNull public PageScrollDirection getScrollDirection() { return scrollDirection; }

    @NonNull public PageScrollMode getScrollMode() { return scrollMode; }

    @NonNull public PageLayoutMode getLayoutMode() { return layoutMode; }

    @NonNull public PageFitMode getFitMode() { return fitMode; }

    public boolean isRestoreLastViewedPage() { return restoreLastViewedPage; }

    public boolean isZoomOutBounce() { return zoomOutBounce; }

    /** Types that may be edited; empty means every type. */
    @NonNull public List<AnnotationType> getEditableAnnotationTypes() { return new ArrayList<>(editableAnnotationTypes); }

    @NonNull public ArrayList<AnnotationType> getExcludedAnnotationTypes() { return new ArrayList<>(excludedAnnotationTypes); }

    @ColorInt public int getBackgroundColor() { return backgroundColor; }

    public boolean isInvertColors() { return invertColors; }

    public boolean isToGrayscale() { return toGrayscale; }

    @NonNull public AnnotationReplyFeatures getAnnotationReplyFeatures() { return annotationReplyFeatures; }

    @Nullable public Integer getFixedLowResRenderPixelCount() { return fixedLowResRenderPixelCount; }

    public boolean getSelectedAnnotationResizeGuidesEnabled() { return selectedAnnotationResizeGuidesEnabled; }

    public boolean isPlayingMultipleMediaInstancesEnabled() { return playingMultipleMediaInstancesEnabled; }

    public boolean isSharingNoteEditorContentEnabled() { return sharingNoteEditorContentEnabled; }

    public boolean isVideoPlaybackEnabled() { return videoPlaybackEnabled; }

    public boolean isTextSelectionPopupToolbarEnabled() { return textSelectionPopupToolbarEnabled; }

    @Nullable public Integer getLoadingProgressDrawable() { return loadingProgressDrawable; }

    /** Builds a configuration; every setter returns the builder. */
    public static class Builder {
        @NonNull private final PdfConfiguration configuration;

        public Builder() {
            configuration = new PdfConfiguration();
        }

        public Builder(@NonNull PdfConfiguration source) {
            configuration = copy(source);
        }

        @NonNull public Builder scrollDirection(@NonNull PageScrollDirection scrollDirection) {
            configuration.scrollDirection = scrollDirection;
            return this;
        }

        @NonNull public Builder scrollMode(@NonNull PageScrollMode scrollMode) {
            configuration.scrollMode = scrollMode;
            return this;
        }

        @NonNull public Builder layoutMode(@NonNull PageLayoutMode layoutMode) {
            configuration.layoutMode = layoutMode;
            return this;
        }

        @NonNull public Builder fitMode(@NonNull PageFitMode fitMode) {
            configuration.fitMode = fitMode;
            return this;
        }

        @NonNull public Builder restoreLastViewedPage(boolean restore) {
            configuration.restoreLastViewedPage = restore;
            return this;
        }

        @NonNull public Builder zoomOutBounce(boolean bounce) {
            configuration.zoomOutBounce = bounce;
            return this;
        }

        @NonNull public Builder editableAnnotationTypes(@Nullable Collection<AnnotationType> types) {
            configuration.editableAnnotationTypes = types != null ? new ArrayList<>(types) : new ArrayList<AnnotationType>();
            return this;
        }

        @NonNull public Builder excludedAnnotationTypes(@Nullable Collection<AnnotationType> types) {
            configuration.excludedAnnotationTypes = types != null ? new ArrayList<>(types) : new ArrayList<AnnotationType>();
            return this;
        }

        /**
         * This builder has setters only for scrolling, layout, fit, last-page restore, zoom bounce
         * and the annotation-type lists. Every other field keeps its default here, whereas the
         * SDK's builder can also set options such as the background colour and colour inversion.
         */
        @NonNull public PdfConfiguration build() {
            return copy(configuration);
        }
    }

    @NonNull
    private static PdfConfiguration copy(@NonNull PdfConfiguration source) {
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new PdfConfiguration(parcel);
        } finally {
            parcel.recycle();
        }
    }

    protected PdfConfiguration(Parcel in) {
        scrollDirection = PageScrollDirection.values()[in.readInt()];
        scrollMode = PageScrollMode.values()[in.readInt()];
        layoutMode = PageLayoutMode.values()[in.readInt()];
        fitMode = PageFitMode.values()[in.readInt()];
        restoreLastViewedPage = in.readByte() != 0;
        zoomOutBounce = in.readByte() != 0;
        editableAnnotationTypes = readTypes(in);
        excludedAnnotationTypes = readTypes(in);
        backgroundColor = in.readInt();
        invertColors = in.readByte() != 0;
        toGrayscale = in.readByte() != 0;
        annotationReplyFeatures = AnnotationReplyFeatures.values()[in.readInt()];
        fixedLowResRenderPixelCount = (Integer) in.readValue(Integer.class.getClassLoader());
        selectedAnnotationResizeGuidesEnabled = in.readByte() != 0;
        playingMultipleMediaInstancesEnabled = in.readByte() != 0;
        sharingNoteEditorContentEnabled = in.readByte() != 0;
        videoPlaybackEnabled = in.readByte() != 0;
        textSelectionPopupToolbarEnabled = in.readByte() != 0;
        loadingProgressDrawable = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @NonNull
    private static ArrayList<AnnotationType> readTypes(Parcel in) {
        int count = in.readInt();
        ArrayList<AnnotationType> types = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            types.add(AnnotationType.valueOf(in.readString()));
        }
        return types;
    }

    private static void writeTypes(Parcel dest, List<AnnotationType> types) {
        dest.writeInt(types.size());
        for (AnnotationType type : types) {
            dest.writeString(type.name());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scrollDirection.ordinal());
        dest.writeInt(scrollMode.ordinal());
        dest.writeInt(layoutMode.ordinal());
        dest.writeInt(fitMode.ordinal());
        dest.writeByte((byte) (restoreLastViewedPage ? 1 : 0));
        dest.writeByte((byte) (zoomOutBounce ? 1 : 0));
        writeTypes(dest, editableAnnotationTypes);
        writeTypes(dest, excludedAnnotationTypes);
        dest.writeInt(backgroundColor);
        dest.writeByte((byte) (invertColors ? 1 : 0));
        dest.writeByte((byte) (toGrayscale ? 1 : 0));
        dest.writeInt(annotationReplyFeatures.ordinal());
        dest.writeValue(fixedLowResRenderPixelCount);
        dest.writeByte((byte) (selectedAnnotationResizeGuidesEnabled ? 1 : 0));
        dest.writeByte((byte) (playingMultipleMediaInstancesEnabled ? 1 : 0));
        dest.writeByte((byte) (sharingNoteEditorContentEnabled ? 1 : 0));
        dest.writeByte((byte) (videoPlaybackEnabled ? 1 : 0));
        dest.writeByte((byte) (textSelectionPopupToolbarEnabled ? 1 : 0));
        dest.writeValue(loadingProgressDrawable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PdfConfiguration> CREATOR = new Creator<PdfConfiguration>() {
        @Override
        public PdfConfiguration createFromParcel(Parcel in) {
            return new PdfConfiguration(in);
        }

        @Override
        public PdfConfiguration[] newArray(int size) {
            return new PdfConfiguration[size];
        }
    };
}
