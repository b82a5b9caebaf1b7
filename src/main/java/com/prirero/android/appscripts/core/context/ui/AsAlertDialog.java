/*
 * Builds and shows an alert dialog from script data. initializeDialog stores a map with title,
 * message and buttons. show converts each script button into a map holding its title and a pending
 * function under "appscript_action", then schedules an AlertDialogShowTask. That task calls
 * showButtonsDialog, which configures one AlertDialogFragment and shows it once AppHelper reports
 * a visible activity. show requires initializeDialog to have been called first, since it reads
 * dialogData directly.
 */
package com.prirero.android.appscripts.core.context.ui;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsAlertDialog extends JsAwareObject {

    private static final long serialVersionUID = 6308487099722446879L;

    /**
     * Created lazily on first use unless a test injects one through setAdaptedAlertDialogFragment.
     */
    private AlertDialogFragment adaptedAlertDialogFragment;
    private AppHelper appHelper;
    private Map dialogData;

    public AsAlertDialog() {
    }

    /**
     * Returns the same instance on every call, so the setters, show and dismiss all act on one
     * fragment.
     */
    private AlertDialogFragment getAdaptedAlertDialogFragment() {
        if (adaptedAlertDialogFragment == null) {
            adaptedAlertDialogFragment = new AlertDialogFragment();
        }
        return adaptedAlertDialogFragment;
    }

    public void showButtonsDialog(List buttons, String title, String message) throws Exception {
        getAdaptedAlertDialogFragment().setButtons(buttons);
        getAdaptedAlertDialogFragment().setTitle(title);
        getAdaptedAlertDialogFragment().setMessage(message);
        // Showing waits for a visible activity's fragment manager, and the fragment is added under
        // the tag "alert_dialog".
        getAppHelper().onActivityVisible(manager -> getAdaptedAlertDialogFragment().show(manager, "alert_dialog"));
    }

    public void dismiss() {
        getAdaptedAlertDialogFragment().dismiss();
    }

    /**
     * Falls back to the AppHelper.INSTANCE singleton unless setAppHelper supplied another.
     */
    public AppHelper getAppHelper() {
        if (appHelper == null) {
            appHelper = AppHelper.INSTANCE;
        }
        return appHelper;
    }

    public void initializeDialog(Map dialogData) {
        this.dialogData =  dialogData;
    }

    @VisibleForTesting
    public void setAdaptedAlertDialogFragment(AlertDialogFragment adaptedAlertDialogFragment) {
        this.adaptedAlertDialogFragment = adaptedAlertDialogFragment;
    }

    @VisibleForTesting
    public void setAppHelper(AppHelper appHelper) {
        this.appHelper = appHelper;
    }

    public void show() {
        String title = CouchTyper.toString(dialogData.get("title"));
        String message = CouchTyper.toString(dialogData.get("message"));

        List buttons = new ArrayList();
        List<Map> jsButtons = CouchTyper.toList(dialogData.get("buttons"));
        for (Map jsButton : jsButtons) {
            Map buttonData = new HashMap();
            buttonData.put("title", CouchTyper.toString(jsButton.get("title")));

            // The action must be an AsFunction; any other non-null value fails this cast with
            // ClassCastException.
            AsFunction jsAction = (AsFunction) jsButton.get("action");
            buttonData.put("appscript_action", toPendingFunction(jsAction));
            buttons.add(buttonData);
        }
        // Display is handed to the script workers as a task instead of being shown directly from
        // this call.
        executeAppScriptsWorkers(new AlertDialogShowTask(this, buttons, title, message));
    }
}
