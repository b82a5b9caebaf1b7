// Stand-in for the PDF SDK's Instance, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/** Process-wide SDK objects: the string localisation service and objects kept per activity. */
public final class Instance {
    private static final LocalizationService LOCALIZATION_SERVICE = new LocalizationService();
    private static final ActivityRegistry ACTIVITY_REGISTRY = new ActivityRegistry();

    private Instance() {
    }

    @NonNull
    public static LocalizationService getLocalizationService() {
        return LOCALIZATION_SERVICE;
    }

    @NonNull
    public static ActivityRegistry getActivityRegistry() {
        return ACTIVITY_REGISTRY;
    }

    /** Strings from the app's resources (no custom string provider). */
    public static final class LocalizationService {
        @NonNull
        public String getLocalizedString(@NonNull Context context, int stringRes, @Nullable Locale locale, @Nullable View view) {
            return context.getString(stringRes);
        }

        @NonNull
        public String getLocalizedString(@NonNull Context context, int stringRes, @Nullable Locale locale, @Nullable View view, @Nullable Object[] args) {
            return args == null || args.length == 0 ? context.getString(stringRes) : context.getString(stringRes, args);
        }

        @NonNull
        public String getLocalizedQuantityString(@NonNull Context context, int pluralRes, @Nullable Locale locale, @Nullable View view,
                                                 int quantity, @Nullable Object[] args) {
            return args == null || args.length == 0
                    ? context.getResources().getQuantityString(pluralRes, quantity)
                    : context.getResources().getQuantityString(pluralRes, quantity, args);
        }
    }

    /** Objects kept per activity, by class (weakly, so activities and objects can go). */
    public static final class ActivityRegistry {
        @NonNull public final Map<Activity, Map<Class, WeakReference<Object>>> objectsByActivity = new WeakHashMap<>();
    }
}
