/*
 * Runs an app script when a view is clicked and reports what it returns. onClick takes one of two
 * paths: a button whose action has a JS path and params runs that script, unbinds itself from the
 * view until a callback arrives, turns the script's result into buttons, may update the button's
 * own label and icon, and then notifies the OnResult listener. Otherwise a plain AppScriptInfo
 * runs with its params and its outcome is ignored. The constructor used decides the path, and the
 * listener is only notified when it and the block info were both supplied.
 */
package com.prirero.android.models;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Strings;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AppScriptButtonClickListener implements View.OnClickListener {
    /**
     * Fields are set only by the constructors; appScriptButton stays null when the AppScriptInfo
     * constructor is used, which sends every click to the second branch of onClick.
     */
    private AppScriptInfo appScriptInfo;
    private OnResult listener;
    private BlockCreator.BlockViewHolder viewHolder;
    private BlockInfo blockInfo;
    private AppScriptButton appScriptButton;

    public AppScriptButtonClickListener(@NonNull AppScriptButton appScriptButton) {
        this.appScriptButton = appScriptButton;
    }

    @VisibleForTesting
    public AppScriptButton convertToAppScriptButton(Object object) {

        AppScriptButton createdButton = null;
        try {
            createdButton = ObjectMapperFactory.getObjectMapper().convertValue(object, AppScriptButton.class);
        } catch (IllegalArgumentException e) {
            Timber.w(e);
        }
        return createdButton;
    }

    @VisibleForTesting
    public AppScriptButton[] convertToAppScriptButtons(Object object) {

        AppScriptButton[] buttons;

        // Could be an array of buttons or a single button.
        try {
            buttons = ObjectMapperFactory.getObjectMapper().convertValue(object, AppScriptButton[].class);
        } catch (IllegalArgumentException e) {
            // We try if it's not an array, anyway.
            buttons = new AppScriptButton[]{convertToAppScriptButton(object)};

        }

        return buttons;
    }

    /**
     * Callbacks for the button path only; onSuccess receives the original button, possibly already
     * updated, together with every button converted from the script result.
     */
    public interface OnResult {
        void onSuccess(final BlockCreator.BlockViewHolder viewHolder,
                       AppScriptButton appScriptButton,
                       BlockInfo blockInfo,
                       AppScriptButton[] buttons);

        void onError(final Throwable t,
                     final BlockCreator.BlockViewHolder viewHolder,
                     BlockInfo blockInfo);
    }


    @Override
    public void onClick(final View view) {
        // A button with no action skips this branch. The button branch also needs params to be
        // non-null, even if empty.
        if (appScriptButton != null && appScriptButton.getAction() != null && !Strings.isNullOrEmpty(appScriptButton.getAction().getJsPath()) && appScriptButton.getAction().getParams() != null) {

            // Disable the click listener for that button while the script runs
            view.setOnClickListener(null);

            final AsExecutor asExecutor = AsExecutors.getAsExecutor();

            try {

                // A new map on each click, so entries the script adds to its context do not land
                // in the action's own params map.
                Map<String, Object> asContext = new HashMap<String, Object>();

                // Include the action params in the context given to the script.
                asContext.putAll(appScriptButton.getAction().getParams());

                // Reading the source by path or starting the script can throw IOException, which
                // the catch below handles by restoring the click listener.
                asExecutor.runScript(AppScripts.INSTANCE.getJsSourceCode(appScriptButton.getAction().getJsPath()), asContext, appScriptButton.getAction().getJsPath(), new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // Re-binding first keeps the button clickable even if converting the
                        // result or the listener throws.
                        view.setOnClickListener(AppScriptButtonClickListener.this);

                        // The result may be one button object or an array. An array comes back (null
                        // for no result), and it may hold a single null element if neither
                        // conversion works.
                        AppScriptButton[] appScriptButtons = convertToAppScriptButtons(o);
                        // No result, or one that converts to no button, changes nothing and fires
                        // nothing.
                        boolean mustFireListener = appScriptButtons != null && !(appScriptButtons.length == 1 && appScriptButtons[0] == null);
                        // Example: a result {"label":"Done"} converts to one button, so its label
                        // is copied onto this button and the listener fires; a result of two
                        // buttons skips the update and passes both to the listener.
                        if (mustFireListener && appScriptButtons.length == 1) {
                            AppScriptButton appScriptButtonCreated = appScriptButtons[0];
                            mustFireListener = updateAppScriptButtonEventually(appScriptButtonCreated);
                        }

                        // listener and blockInfo are only set by the four-argument constructor.
                        if (mustFireListener && listener != null && blockInfo != null) {
                            listener.onSuccess(viewHolder, appScriptButton, blockInfo, appScriptButtons);
                        }
                    }

                    @Override
                    public void onErrorResult(Throwable t) {
                        // An error restores the click listener the same way, so the user can click
                        // again.
                        view.setOnClickListener(AppScriptButtonClickListener.this);

                        if (listener != null && blockInfo != null) {
                            listener.onError(t, viewHolder, blockInfo);
                        }
                    }
                });
            } catch (IOException e) {
                // re-enable the control if we failed to run the script
                view.setOnClickListener(AppScriptButtonClickListener.this);

                e.printStackTrace();
            }
        } else if (appScriptInfo != null) {
            // Path for a listener built from AppScriptInfo: params are optional here, the view is
            // never unbound, and the callbacks do nothing with the outcome.
            final AsExecutor asExecutor = AsExecutors.getAsExecutor();

            try {
                Map<String, Object> asContext = new HashMap<>();
                // If we have any params, include them in the context given to the script.
                if (appScriptInfo.getParams() != null) {
                    asContext.putAll(appScriptInfo.getParams());
                }

                asExecutor.runScript(AppScripts.INSTANCE.getJsSourceCode(
                        appScriptInfo.getJsPath()), asContext, appScriptInfo.getJsPath(),
                        new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object object) {
                            }

                            @Override
                            public void onErrorResult(Throwable throwable) {
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    //update button data,  return  true = fire event
    @VisibleForTesting
    public boolean updateAppScriptButtonEventually(AppScriptButton appScriptButtonCreated) {
        String newIconUrl = appScriptButtonCreated.getIconUrl();
        String newLabel = appScriptButtonCreated.getLabel();

        appScriptButton.setIconUrl(newIconUrl == null ? appScriptButton.getIconUrl() : newIconUrl);
        appScriptButton.setLabel(newLabel == null ? appScriptButton.getLabel() : newLabel);
        if (newIconUrl == null && newLabel == null) {
            return false;
        } else {
            return true;
        }
    }

    public AppScriptButtonClickListener(@NonNull AppScriptInfo appScriptInfo) {
        this.appScriptInfo = appScriptInfo;
    }

    /**
     * Adds the OnResult wiring; parent is stored as the block info handed back with each result.
     */
    public AppScriptButtonClickListener(@NonNull AppScriptButton appScriptButton, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo parent, OnResult listener) {
        this(appScriptButton);
        this.viewHolder = viewHolder;
        this.blockInfo = parent;
        this.listener = listener;
    }
}
