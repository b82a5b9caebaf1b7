// Stand-in for the PDF SDK's PdfActivityConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Configuration of the PDF activity: the document configuration plus the activity's own views. */
public class PdfActivityConfiguration implements Parcelable {

    /** Search shown inline in the toolbar. */
    public static final int SEARCH_INLINE = 1;
    /** Search shown as a modular view. */
    public static final int SEARCH_MODULAR = 2;

    @NonNull private PdfConfiguration configuration;
    private int page = 0;
    /**
     * In this stub, searchType, the feature flags and userInterfaceViewMode always keep these
     * defaults, because its Builder sets only the page and the document configuration; the SDK's
     * own builder can change them.
     */
    private int searchType = SEARCH_MODULAR;
    private boolean outlineEnabled = true;
    private boolean annotationListEnabled = true;
    private boolean bookmarkListEnabled = true;
    private boolean searchEnabled = true;
    private boolean settingsItemEnabled = true;
    private boolean shareEnabled = true;
    private boolean thumbnailGridEnabled = true;
    private boolean printingEnabled = true;
    @NonNull private UserInterfaceViewMode userInterfaceViewMode = UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_AUTOMATIC;

    private PdfActivityConfiguration(@NonNull PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull public PdfConfiguration getConfiguration() { return configuration; }

    /** Page index shown first. */
    public int getPage() { return page; }

    public int getSearchType() { return searchType; }

    public boolean isOutlineEnabled() { return outlineEnabled; }

    public boolean isAnnotationListEnabled() { return annotationListEnabled; }

    public boolean isBookmarkListEnabled() { return bookmarkListEnabled; }

    public boolean isSearchEnabled() { return searchEnabled; }

    public boolean isSettingsItemEnabled() { return settingsItemEnabled; }

    public boolean isShareEnabled() { return shareEnabled; }

    public boolean isThumbnailGridEnabled() { return thumbnailGridEnabled; }

    public boolean isPrintingEnabled() { return printingEnabled; }

    @NonNull public UserInterfaceViewMode getUserInterfaceViewMode() { return userInterfaceViewMode; }

    /** Builds an activity configuration, starting from defaults or from an existing one. */
    public static class Builder {
        @NonNull private final PdfActivityConfiguration result;

        public Builder(@NonNull PdfConfiguration configuration) {
            result = new PdfActivityConfiguration(configuration);
        }

        public Builder(@NonNull PdfActivityConfiguration source) {
            result = copy(source);
        }

        @NonNull public Builder page(int page) {
            result.page = page;
            return this;
        }

        @NonNull public Builder configuration(@NonNull PdfConfiguration configuration) {
            result.configuration = configuration;
            return this;
        }

        @NonNull public PdfActivityConfiguration build() {
            return copy(result);
        }
    }

    @NonNull
    private static PdfActivityConfiguration copy(@NonNull PdfActivityConfiguration source) {
        PdfActivityConfiguration copy = new PdfActivityConfiguration(source.configuration);
        copy.page = source.page;
        copy.searchType = source.searchType;
        copy.outlineEnabled = source.outlineEnabled;
        copy.annotationListEnabled = source.annotationListEnabled;
        copy.bookmarkListEnabled = source.bookmarkListEnabled;
        copy.searchEnabled = source.searchEnabled;
        copy.settingsItemEnabled = source.settingsItemEnabled;
        copy.shareEnabled = source.shareEnabled;
        copy.thumbnailGridEnabled = source.thumbnailGridEnabled;
        copy.printingEnabled = source.printingEnabled;
        copy.userInterfaceViewMode = source.userInterfaceViewMode;
        return copy;
    }

    protected PdfActivityConfiguration(Parcel in) {
        configuration = in.readParcelable(PdfConfiguration.class.getClassLoader());
        page = in.readInt();
        searchType = in.readInt();
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        outlineEnabled = flags[0];
        annotationListEnabled = flags[1];
        bookmarkListEnabled = flags[2];
        searchEnabled = flags[3];
        settingsItemEnabled = flags[4];
        shareEnabled = flags[5];
        thumbnailGridEnabled = flags[6];
        printingEnabled = flags[7];
        userInterfaceViewMode = UserInterfaceViewMode.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(configuration, flags);
        dest.writeInt(page);
        dest.writeInt(searchType);
        dest.writeBooleanArray(new boolean[]{outlineEnabled, annotationListEnabled, bookmarkListEnabled, searchEnabled,
                settingsItemEnabled, shareEnabled, thumbnailGridEnabled, printingEnabled});
        dest.writeInt(userInterfaceViewMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PdfActivityConfiguration> CREATOR = new Creator<PdfActivityConfiguration>() {
        @Override
        public PdfActivityConfiguration createFromParcel(Parcel in) {
            return new PdfActivityConfiguration(in);
        }

        @Override
        public PdfActivityConfiguration[] newArray(int size) {
            return new PdfActivityConfiguration[size];
        }
    };
}
