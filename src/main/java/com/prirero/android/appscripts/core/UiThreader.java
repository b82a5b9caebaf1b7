/*
 * Threader that posts each runnable to the Android main looper, so script results reach callbacks
 * on the UI thread later rather than inline.
 */
package com.prirero.android.appscripts.core;

import android.os.Handler;
import android.os.Looper;

public class UiThreader implements JsDoneToJavaCallBack.Threader {
    private static final UiThreader instance = new UiThreader();

    private Handler uiHandler;

    public static UiThreader getInstance() {
        return instance;
    }

    private UiThreader() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override public void execute(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
