// Stand-in for the PDF SDK's PSPDFKitPreferences, which is not served: only the members the tree calls.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The PDF SDK's stored settings (shared preferences "PSPDFKit"). */
public final class PSPDFKitPreferences {
    static final String PREFERENCES_NAME = "PSPDFKit";
    static final String KEY_ANNOTATION_CREATOR = "annotation_creator";

    @NonNull private final SharedPreferences preferences;

    private PSPDFKitPreferences(@NonNull Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public static PSPDFKitPreferences get(@NonNull Context context) {
        return new PSPDFKitPreferences(context);
    }

    public boolean isAnnotationCreatorSet() {
        return preferences.contains(KEY_ANNOTATION_CREATOR);
    }

    @Nullable
    public String getAnnotationCreator() {
        return preferences.getString(KEY_ANNOTATION_CREATOR, null);
    }

    public void setAnnotationCreator(@Nullable String annotationCreator) {
        preferences.edit().putString(KEY_ANNOTATION_CREATOR, annotationCreator).apply();
    }
}
