// Stand-in for the PDF SDK's AnnotationPreferenceManager, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/** Last used annotation settings per tool, and the annotation creator, in shared preferences. */
public final class AnnotationPreferenceManager implements AnnotationPreferencesManager {
    private static final String PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences";

    @NonNull private final Context context;
    @NonNull private final SharedPreferences preferences;

    public AnnotationPreferenceManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public String getAnnotationCreator() {
        return PSPDFKitPreferences.get(context).getAnnotationCreator();
    }

    /** The last colour used with the tool; yellow when none was stored. */
    @ColorInt
    public int getColor(@NonNull AnnotationTool tool) {
        return preferences.getInt(tool.name() + ".color", 0xFFFFEB3B);
    }

    /** The last note icon used with the tool; "Comment" when none was stored. */
    @NonNull
    public String getNoteAnnotationIcon(@NonNull AnnotationTool tool) {
        return preferences.getString(tool.name() + ".noteIcon", "Comment");
    }
}
