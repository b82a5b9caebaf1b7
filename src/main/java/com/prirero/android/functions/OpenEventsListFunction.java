/*
 * Shows the event list, handing all of this function's parameters to the list fragment, then sends
 * a local broadcast that closes the navigation drawer.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.helpers.FragmentHelper;

/**
 * Displays a list of events.
 */
public class OpenEventsListFunction extends PrireRoFunction {

    protected static final String TAG = OpenEventsListFunction.class.getSimpleName();

    @Override
    public void execute(Fragment root) {
        // Needs a root that is attached to an activity, because its support fragment manager hosts
        // the list.
        FragmentHelper.addEventListFragment(root.getActivity().getSupportFragmentManager(), getParameters());

        final Intent intent = new Intent("PrireRo#CloseNavDrawer");
        LocalBroadcastManager.getInstance(root.getContext()).sendBroadcast(intent);
    }

}
