/*
 * Resolves localized strings through the localization service from Instance, always passing the
 * context's primary locale. It also formats the current date and time with the device's date and
 * time format settings, and reads the app label. The getString overloads all reach the service,
 * either directly or through getLocalizedStringWithArgs, and getQuantityString passes a null view.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ResourceStrings {

    @NonNull
    @KeepAllowObfuscation
    public static Locale getLocale(@NonNull Context context) {
        Locale loc;
        // From API 24 the configuration carries a list of locales, and only the first,
        // highest-priority one is used.
        if (Build.VERSION.SDK_INT >= 24) {
            loc = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            loc = context.getResources().getConfiguration().locale;
        }
        return loc;
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int stringRes) {
        // Java tries the overloads without varargs first, so this call binds to the (Context, int,
        // View) overload with a null view.
        return ResourceStrings.getString(context, stringRes, null);
    }
    @NonNull
    public static String getCurrentDate(@NonNull Context context) {
        // Formats the current moment with the user's date format setting. getCurrentTime below
        // does the same with the time format.
        return DateFormat.getDateFormat(context).format(Calendar.getInstance().getTime());
    }

    @NonNull
    public static String getCurrentTime(@NonNull Context context) {
        return DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime());
    }

    /**
     * Get the 'friendly' name for the application.
     * Note, the name returned from this function might be localized.
     */
    @NonNull
    @KeepAllowObfuscation
    public static CharSequence getAppName(@NonNull Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(context.getPackageManager());
    }

    @NonNull
    public static String getDateTimeString(@NonNull Context context) {

        // A single Date is formatted by both, so the date and time parts describe the same
        // instant. They are joined as "date, time".
        final java.text.DateFormat mDateFormat = DateFormat.getDateFormat(context);
        final java.text.DateFormat mTimeFormat = DateFormat.getTimeFormat(context);
        final Date currentTime = Calendar.getInstance().getTime();

        return String.format("%s, %s", mDateFormat.format(currentTime), mTimeFormat.format(currentTime));
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int stringRes, @Nullable View view) {
        return Instance.getLocalizationService().getLocalizedString(context, stringRes, getLocale(context), view);
    }

    @NonNull
    public static String getLocalizedStringWithArgs(@NonNull Context context, @StringRes int stringRes, @Nullable View view, Object... args) {
        return Instance.getLocalizationService().getLocalizedString(context, stringRes, getLocale(context), view, args);
    }

    @NonNull
    public static String getQuantityString(@NonNull Context context,
                                           @PluralsRes int pluralResId,
                                           int quantity, Object... arguments) {
        return Instance.getLocalizationService().getLocalizedQuantityString(context, pluralResId, getLocale(context), null,
                quantity, arguments);
    }

    /**
     * Retrieves a format string using {@link #getString(Context, int, View)} and adds an ellipsis (…) to it.
     */
    public static String getEllipsizedString(@NonNull Context context, @StringRes int resId) {
        // Appends the single ellipsis character U+2026, not three periods.
        return getString(context, resId, null).concat("\u2026");
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int stringRes, @Nullable View view, Object... args) {
        // Forwards the arguments unchanged. A call with no extra arguments binds to the (Context,
        // int, View) overload instead of this one.
        return getLocalizedStringWithArgs(context, stringRes, view, args);
    }
}
