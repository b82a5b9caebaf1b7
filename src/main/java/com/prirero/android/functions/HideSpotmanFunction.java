/*
 * Sends the local broadcast "PrireRo#CloseNavDrawer" through the application-wide
 * LocalBroadcastManager. Because it does not need the fragment, it also works when the fragment is
 * null.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;

class HideSpotmanFunction extends PrireRoFunction {

	protected static final String TAG = HideSpotmanFunction.class.getSimpleName();

	@Override
	public void execute(@Nullable Fragment currentFragment) {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("PrireRo#CloseNavDrawer"));
	}
}
