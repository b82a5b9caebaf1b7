/*
 * Opens the function's root URI in an external app through an ACTION_VIEW intent, or logs a
 * warning when no installed app can handle it.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

public class SystemFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment fragment) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, getUri().getRootUri());
        // A null result means no activity matches, so starting it would throw.
        if (browserIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.getActivity().startActivityForResult(browserIntent, 27083);
        } else {
            PrireRoLog.w(TAG, "No external system app registered for URL: " + getUri().getRootUri());
        }
    }
}
