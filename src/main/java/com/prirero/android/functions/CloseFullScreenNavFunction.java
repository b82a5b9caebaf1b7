/*
 * Closes the top navigation entry in the callback that AppHelper.onActivityVisible supplies with a
 * FragmentManager. It pops the fragment back stack, pops one entry from the bottom-nav back stack,
 * and refreshes the bottom navigation. It then runs the Success nav events listed under the "on"
 * parameter. If any step throws, it logs a warning and runs the Fail events instead.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public class CloseFullScreenNavFunction extends PrireRoFunction {

    protected static final String TAG = CloseFullScreenNavFunction.class.getSimpleName();

    @Override
    public void execute(final Fragment currentFragment) {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            // Parameters may be absent, and then events stays null and is still passed to
            // runEvents.
            CloseParams params = getParameters(CloseParams.class);

            List<NavEvent> events = null;
            if (params != null) {
                events = params.getNavEventSpecs();
            }

            final RenderValues renderValues = new RenderValues();
            try {

                // All three navigation steps share one try block. A throw from the bottom-nav
                // update after a good pop still leads to the Fail events.
                fragmentManager.popBackStackImmediate();
                BottomNavUtils.popBackstack(1);
                BottomNavUtils.onNavigationUpdated(fragmentManager);

                NavEventsUtils.runEvents(events, NavEvent.NavEventType.Success, renderValues, currentFragment.getContext());

            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack!", e);
                NavEventsUtils.runEvents(events, NavEvent.NavEventType.Fail, renderValues, currentFragment.getContext());
            }

        });
    }

    /**
     * Jackson target for the function parameters. The JSON key "on" holds the list of nav events.
     */
    public static class CloseParams {
        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        public List<NavEvent> getNavEventSpecs() {
            return mNavEventSpecs;
        }
    }
}
