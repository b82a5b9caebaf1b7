/*
 * Removes a stored event in a background task. If the event is the active one, it first runs
 * unload scripts, stops the sync services, shuts down the shared executors and clears the active
 * event. It then revokes the event's activation on its node and removes the event from the
 * me-document. An instance must be started through safelyExecute, which flags it and runs it on
 * its own single-thread executor. Success and failure both shut that executor down and re-create
 * ThreadManager's executors. The nested subclasses add UI clean-up on success: one removes
 * event-scoped fragments, and the other also chooses between the event list and the login screen.
 */
package com.prirero.android.tasks;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.ThreadManager;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class RemoveEventTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

    /**
     * Header that carries the event's server auth key on the revoke request.
     */
    public static final String X_AUTH_KEY_PARAM = "X-Auth-Key";
    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final PrireRoApplication app = PrireRoApplication.getInstance();


    /**
     * Set only by safelyExecute; doInBackground throws when it is still false.
     */
    private boolean isTaskCalledOnOneShotExecutor;
    /**
     * Each task instance gets its own executor, which runs this task once and is shut down in
     * onSuccess or onError.
     */
    private final ExecutorService oneShotExecutor = Executors.newSingleThreadExecutor();
    /**
     * The success value here is doInBackground's result, true only when the removed event was the
     * active one. So fragments are removed only when the user was inside that event.
     */
    public static class RemoveEventAndClearUiTask extends RemoveEventTask {
        @Override
        protected void onSuccess(Boolean success) {
            super.onSuccess(success);
            if (success) {
                // Tags that are not found are skipped, so any subset of the four fragments can be
                // present. All removals go into one transaction, committed once at the end.
                AppHelper.INSTANCE.onActivityVisible((fm) -> {
                    String fragmentToRemove;
                    FragmentTransaction tAction = fm.beginTransaction();

                    fragmentToRemove = "spotman";
                    Fragment spotManFragment = fm.findFragmentByTag(fragmentToRemove);
                    if (spotManFragment != null) tAction.remove(spotManFragment);

                    fragmentToRemove = "home";
                    Fragment homeFragment = fm.findFragmentByTag(fragmentToRemove);
                    if (homeFragment != null) tAction.remove(homeFragment);

                    fragmentToRemove = "sync";
                    Fragment syncFragment = fm.findFragmentByTag(fragmentToRemove);
                    if (syncFragment != null) tAction.remove(syncFragment);

                    fragmentToRemove = "event_lock_fragment";
                    Fragment eventLockFragment = fm.findFragmentByTag(fragmentToRemove);
                    if (eventLockFragment != null) tAction.remove(eventLockFragment);

                    tAction.commit();
                });

            }
        }
    }
    /**
     * Runs the parent's fragment removal first. Then, only if no fragment tagged "events" is
     * shown, it clears the back stack and shows the event list if the cached me-document still has
     * events or accounts, or the login screen if not.
     */
    public static class RemoveEventAndResetUiTask extends RemoveEventAndClearUiTask {
        @Override
        @CallSuper
        protected void onSuccess(Boolean success) {
            super.onSuccess(success);
            if (success) {
                AppHelper.INSTANCE.onActivityVisible((fm) -> {
                    String tagToCheck = "events";
                    Fragment eventsFragment = fm.findFragmentByTag(tagToCheck);
                    boolean hasEvents = MeDoc.getCachedMeDocument().hasEventsOrAccounts();
                    if (eventsFragment == null) {
                        FragmentHelper.clearFragmentsBackStackLazy(fm);
                        if (hasEvents) FragmentHelper.displayEventListFragment(fm);
                        else FragmentHelper.displayLoginFragment(fm);
                    }
                });
            }
        }
    }

    @VisibleForTesting
    public String getRevokeActivationEndpoint(@NonNull PrireRoEvent event) {
        // Example: node URL N and event id 42 give "N/42/revoke-activation".
        return event.getNodeUrl() + "/" + event.getEventId() + "/revoke-activation";
    }

    @VisibleForTesting
    public HashMap<String, String> getRevokeActivationHeaders(@NonNull PrireRoEvent event) {
        String serverAuthKey = event.getServerAuthKey();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(X_AUTH_KEY_PARAM, serverAuthKey);
        return headers;
    }

    @VisibleForTesting
    public void logWarning(Exception e) {
        Timber.w(e);
    }

    @VisibleForTesting
    public void makeRevokeActivationRequest (@NonNull String endpoint, @NonNull HashMap<String, String> headers) {
        RemoteUrlLoader urlLoader = new RemoteUrlLoader(endpoint, headers);
        try {
            HashMap<String, String> body = new HashMap<>();

            urlLoader.postEnqueued(body, null, new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Timber.e(e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException { }
            });
        } catch (Exception e) {
            logWarning(e);
        }
    }

    @Override
    @CallSuper
    protected void onError(Throwable e) {
        Timber.e(e, "Unable to delete event");
        ErrorUiNotifier.showDialogBundled(1200, "general.deletion_failed");
        oneShotExecutor.shutdown();
        ThreadManager.initializeExecutors();
    }


    @VisibleForTesting
    public void revokeActivation(PrireRoEvent event){
        String revokeActivationUrl = getRevokeActivationEndpoint(event);
        HashMap<String, String> headers = getRevokeActivationHeaders(event);
        makeRevokeActivationRequest(revokeActivationUrl, headers);
    }

    /**
     * The supported way to start the task: the flag is set before the task reaches the one-shot
     * executor.
     */
    public final AsyncTask<PrireRoEvent, Void, Boolean> safelyExecute(PrireRoEvent... params) {
        isTaskCalledOnOneShotExecutor = true;
        return executeOnExecutor(oneShotExecutor, params);
    }

    @Override
    protected Boolean doInBackground(PrireRoEvent... params) throws Exception {
        if(!isTaskCalledOnOneShotExecutor) {
            throw new IllegalStateException("RemoveEventTask must me started with safelyExecute()");
        }
        // Only the first event is used; any further params are ignored.
        PrireRoEvent eventToDelete = params[0];

        // Objects.equal also accepts a null active event, which simply gives false.
        boolean isEventActive = Objects.equal(eventToDelete, app.getActiveEvent());
        if (isEventActive) {
            // Unload scripts run while the event is still active. After that, the services stop,
            // the executors shut down, the active event is cleared, and finally the JS engine's
            // executor is killed.
            AsGlobalEventHandlers tmp = new AsGlobalEventHandlers();
            tmp.executeOnUnloadScripts();

            serviceManager.sleep();
            serviceManager.stopChangesFeed();

            ThreadManager.shutDownExecutors();

            app.setActiveEvent(null);
            JsEngine.getInstance().killExecutor();
        }

        // Revocation is sent for every removed event, whether active or not.
        revokeActivation(eventToDelete);

        // The removal and save are subscribed to without waiting, so the task can finish before
        // the document is saved. A failed save is only logged.
        MeDoc.get().doOnSuccess((meDoc) -> meDoc.removeEvent(eventToDelete))
                .flatMapCompletable(MeDoc::save)
                .subscribe(
                        () -> Timber.i("Successfully deleted event " + eventToDelete.getEventId() + "-" + eventToDelete.getPersonId()),
                        Timber::e
                );

        // Return to event list fragment if user was inside deleted event
        return isEventActive;
    }

    @Override
    @CallSuper
    protected void onSuccess(Boolean oldEventWasActive) {
        // Restores ThreadManager's executors, which doInBackground shuts down when the event was
        // active.
        oneShotExecutor.shutdown();
        ThreadManager.initializeExecutors();
    }
}
