/*
 * Serves as the console object exposed to scripts. Each method turns its arguments into
 * RhinoUtils.toJson values, joins them with spaces and logs the result through Timber at a
 * matching level; log uses the info level. When PrireRoLog.isShowAppLogs() is false, the message
 * is an empty string and is still logged.
 */
package com.prirero.android.appscripts.rhino;

import androidx.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.prirero.android.utils.PrireRoLog;

import ro.isdc.wro.extensions.script.RhinoUtils;

import timber.log.Timber;

public class AsConsole {

    public static final String TAG = AsConsole.class.getSimpleName();

    @NonNull
    private String getLogMessage(final Object[] args) {
        if (!PrireRoLog.isShowAppLogs()) {
            return "";
        }

        return Stream.ofNullable(args)
                .map(RhinoUtils::toJson)
                .collect(Collectors.joining(" "));
    }


    public void debug(Object... args) {
        Timber.d(getLogMessage(args));
    }

    public void error(Object... args) {
        Timber.e(getLogMessage(args));
    }

    public void info(Object... args) {
        Timber.i(getLogMessage(args));
    }

    public void log(Object... args) {
        Timber.i(getLogMessage(args));
    }

    public void warn(String... args) {
        Timber.w(getLogMessage(args));
    }

}
