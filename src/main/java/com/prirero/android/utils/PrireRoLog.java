/*
 * Wraps Timber with static, class-synchronized methods that set a tag and then log at one of five
 * levels, optionally with an Exception or Throwable. Whether anything is written depends on one
 * StethoDebugTree that setUpAppLogs plants or uproots. setUpDbLogs switches Couchbase Lite logging
 * through CblCompat. The static initializer applies the build defaults on first use, and
 * setUpLogsPreferences later overrides them from the "appLogs" and "dbLogs" preferences.
 */
package com.prirero.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.couchbase.lite.CblCompat;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.log.StethoDebugTree;

import timber.log.Timber;

public class PrireRoLog {

    /**
     * Default for the app-log switch, both at class load and when the "appLogs" preference is
     * absent. Being false, app logs start disabled.
     */
    public static final boolean LOGS_ENABLED_IN_BUILD = false;
    private static boolean showAppLogs = LOGS_ENABLED_IN_BUILD;
    /**
     * One shared instance, so the forest check and uproot act on the same tree that was planted.
     */
    private static StethoDebugTree stethoDebugTree = new StethoDebugTree();

    static {
        // Runs on first use of the class; with the defaults it leaves no tree planted and turns
        // off all Couchbase Lite logs.
        setUpAppLogs(showAppLogs);
        setUpDbLogs(false);
    }

    public synchronized static void d(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public synchronized static void e(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }

    public synchronized static void i(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static boolean isShowAppLogs() {
        return showAppLogs;
    }

    /**
     * Checks the current forest first, so repeated calls with true plant the tree only once, and a
     * call with false does nothing when it is absent.
     */
    private static void setUpAppLogs(Boolean isEnabled) {
        showAppLogs = isEnabled;
        boolean isEnabledForLogcatCurrently = Timber.forest().contains(stethoDebugTree);

        if (isEnabled) {
            if (!isEnabledForLogcatCurrently) {
                Timber.plant(stethoDebugTree);
            }
        } else {
            if (isEnabledForLogcatCurrently) {
                Timber.uproot(stethoDebugTree);
            }
        }
    }

    private static void setUpDbLogs(Boolean isEnabled) {
        // Enabling turns on warning-level Couchbase Lite logs only, not every level.
        if (isEnabled) {
            CblCompat.enableAllWarnLogs();
        } else {
            CblCompat.disableAllLogs();
        }
    }

    /**
     * Needs the PrireRoApplication instance to exist. Call it again after the preferences change,
     * since otherwise the values applied earlier stay in force.
     */
    public static void setUpLogsPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                PrireRoApplication.getInstance().getApplicationContext());
        setUpAppLogs(preferences.getBoolean("appLogs", LOGS_ENABLED_IN_BUILD));
        setUpDbLogs(preferences.getBoolean("dbLogs", false));
    }

    public synchronized static void v(String tag, String msg) {
        Timber.tag(tag).v(msg);
    }

    public synchronized static void w(String tag, Throwable tr) {
        Timber.tag(tag).w(tr);
    }


    /**
     * The Exception and Throwable overloads behave alike; Java picks the Exception one for
     * Exception arguments. Timber takes the throwable first, hence the swapped order.
     */
    public synchronized static void d(String tag, String msg, Exception e) {
        Timber.tag(tag).d(e, msg);
    }

    public synchronized static void e(String tag, String msg, Exception e) {
        Timber.tag(tag).e(e, msg);
    }

    public synchronized static void i(String tag, String msg, Exception e) {
        Timber.tag(tag).i(e, msg);
    }

    public synchronized static void v(String tag, String msg, Exception e) {
        Timber.tag(tag).v(e, msg);
    }

    public synchronized static void w(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }


    public synchronized static void d(String tag, String msg, Throwable e) {
        Timber.tag(tag).d(e, msg);
    }

    public synchronized static void e(String tag, String msg, Throwable e) {
        Timber.tag(tag).e(e, msg);
    }

    public synchronized static void i(String tag, String msg, Throwable e) {
        Timber.tag(tag).i(e, msg);
    }

    public synchronized static void v(String tag, String msg, Throwable e) {
        Timber.tag(tag).v(e, msg);
    }

    public synchronized static void w(String tag, String msg, Exception e) {
        Timber.tag(tag).w(e, msg);
    }


    public synchronized static void w(String tag, String msg, Throwable e) {
        Timber.tag(tag).w(e, msg);
    }


}
