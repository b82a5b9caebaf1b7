/*
 * Shows an alert dialog whose title, message and buttons come from the function's parameters. It
 * waits until an activity is visible to get a fragment manager. Title and message are run through
 * MustacheHelper with empty render values. When the app lock is enabled but the user has not set
 * it yet, the dialog is held back until the set-lock screen is dismissed.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * A PrireRo function to show a configurable alert dialog.
 */
class AlertFunction extends PrireRoFunction {

    /**
     * Holds the dialog built by the latest execute call. showAlertDialogFragment reads it when it
     * runs, which may be later, from the lock listener.
     */
    private AlertDialogFragment alertDialogFragment;
    private AppLockManager appLockManager;

    public AlertFunction() {
        appLockManager = AppLockManager.getInstance();
    }


    private void showAlertAfterSetLockHasBeenDismissedIfNecessary(FragmentManager fragmentManager) {
        if (appLockManager.isLockEnabled()
                && !appLockManager.isLockSet()) {
            // In this path, before-start is forced to true, overriding the value taken from the
            // uri.
            alertDialogFragment.setBeforeStart(true);
            appLockManager.registerSetLockDismissedListener(() -> showAlertDialogFragment(fragmentManager));
        } else {
            showAlertDialogFragment(fragmentManager);
        }
    }

    private void showAlertDialogFragment(FragmentManager fragmentManager) {
        alertDialogFragment.show(fragmentManager, "alert_dialog");
    }

    @Override
    public void execute(Fragment fragment) {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            Map<String, Object> params = getParameters();

            // Null parameters end here. An empty map gets past this check but still shows nothing.
            // The buttons value must be a list of maps, or the cast fails.
            if (params == null) {
                return;
            }

            List<Map<String, Object>> buttons =  (List<Map<String, Object>>) params.get("buttons");
            String title = MustacheHelper.execute( (String) params.get("title"), new RenderValues());
            String message = MustacheHelper.execute( (String) params.get("message"), new RenderValues());

            if (!params.isEmpty()) {
                alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setButtons(buttons);
                alertDialogFragment.setTitle(title);
                alertDialogFragment.setMessage(message);
                alertDialogFragment.setBeforeStart(getUri().isBeforeStart());
                alertDialogFragment.setParentNavFragment(fragment);

                showAlertAfterSetLockHasBeenDismissedIfNecessary(fragmentManager);
            }
        });
    }
}
