/*
 * Builds translated error text from an error code and a timestamp and shows it either in an
 * ErrorDialog or as a long toast. Text comes from the shared TrHelper: the plain methods look it
 * up with find, and the Bundled methods use findBundled. Toasts use the application context from
 * PrireRoApplication and are posted to the main looper, so any thread may call them.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.ErrorDialog;

public final class ErrorUiNotifier {
    private static final TrHelper mTrHelper = TrHelper.getInstance();

    private ErrorUiNotifier() {}

    public static void showDialog(final int timestamp, final String code) {
        // Delegates with a null title; the message is built the same way as in the three-argument
        // overload.
        showDialog(timestamp, code, null);
    }

    public static void showDialogBundled(final int timestamp, final String code) {
        // For timestamp 42 the title reads as the code's text, then " (", the general.error text,
        // a space, "42" and ")." all from bundled translations.
        final String title = mTrHelper.findBundled(code) + " (" + mTrHelper.findBundled("general.error") + ' ' + timestamp + ").";
        new ErrorDialog().show(title);
    }

    public static void toast(final int timestamp, final String code) {
        final Context appContext = PrireRoApplication.getInstance().getApplicationContext();
        final String title = mTrHelper.find(code) + " (" + timestamp + ')';
        // Posting to a Handler on the main looper creates and shows the toast on the UI thread
        // even when this is called from a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(appContext, title, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toastBundled(final int timestamp, final String code) {
        final Context appContext = PrireRoApplication.getInstance().getApplicationContext();
        final String title = mTrHelper.findBundled(code) + " (" + timestamp + ')';
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(appContext, title, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The title passed in goes to the dialog unchanged; only the message is translated, with the
     * timestamp appended after the general.error text.
     */
    public static void showDialog(final int timestamp, final String code, final String title) {
        String message = mTrHelper.find(code) + " (" + mTrHelper.find("general.error") + ' ' + timestamp + ").";
        new ErrorDialog().show(title, message);
    }
}
