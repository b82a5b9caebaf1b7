/*
 * Opens the settings screen on top under the tag "app_settings" and sends a local broadcast that
 * closes the navigation drawer.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.fragments.SettingsFragment;
import com.prirero.android.helpers.FragmentHelper;

public class OpenAppSettingsFunction extends PrireRoFunction {

    protected static final String TAG = OpenAppSettingsFunction.class.getSimpleName();

    @Override
    public void execute(Fragment root) {
        FragmentHelper.addTopFragment(new SettingsFragment(), "app_settings", false);

        final Intent intent = new Intent("PrireRo#CloseNavDrawer");
        // Needs a non-null root, because its context is used to reach the local broadcast manager.
        LocalBroadcastManager.getInstance(root.getContext()).sendBroadcast(intent);
    }
}
