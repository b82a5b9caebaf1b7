/*
 * Singleton that shows, swaps and tracks the per-event lock dialogs. fetchLockCommand reloads the
 * lock settings and, when the event lock is enabled and the app lock is not, shows the set or
 * enter dialog under the tag event_lock_fragment; isLockVisible looks up that same tag.
 * resetLockCode checks a stored reset code off the main thread, activates its event and replaces
 * the enter dialog with the set dialog. Navigation fragments queued in pendingNavFragments are
 * added once a lock dialog is dismissed or swapped.
 */
package com.prirero.android.lock.event.managers;

import static com.google.common.base.Preconditions.checkNotNull;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.intents.ResetEventLockIntent;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.PendingNavFragment;
import com.prirero.android.lock.data.ResetCodeInfo;
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.set.SetLockFragment;
import com.prirero.android.lock.event.show.ShowLockContract;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;

import java.util.LinkedList;
import java.util.Queue;

public class EventLockManager implements EventLock {

    /**
     * Settings last loaded by fetchLockCommand or isLockEnabled; getNumOfLeftAttempts reads them
     * without reloading.
     */
    private LockProperties eventLockProp;
    private ResetEventDataManager resetEventDataManager = ResetEventDataManager.getInstance();
    /**
     * Fragments held back while a lock is up, drained in FIFO order by commitPendingNavFragment.
     */
    private Queue<PendingNavFragment> pendingNavFragments = new LinkedList<>();
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * Empties the queue, adding each fragment on top in the order it was queued, so a later call
     * finds nothing left to add.
     */
    private void commitPendingNavFragment() {
        while (!pendingNavFragments.isEmpty()) {
            final PendingNavFragment fragment = pendingNavFragments.poll();
            FragmentHelper.addTopFragment(fragment.getFragment(), fragment.getTag(), fragment.isFullScreen());
        }
    }

    /**
     * Does nothing unless a lock fragment is visible under the tag; the cast expects that fragment
     * to be the enter-lock view.
     */
    private void dismissShowLockAndShowSetLock(FragmentManager fragmentManager) {
        if (isLockVisible(fragmentManager)) {
            final Fragment currentLockFragment = fragmentManager.findFragmentByTag("event_lock_fragment");
            // Dismissal runs on the UI thread; when it completes, queued fragments are added
            // first, then the set dialog is forced in through the fragment manager of the activity
            // given to the dismiss callback.
            currentLockFragment.getActivity().runOnUiThread(
                    () -> ((ShowLockContract.View) currentLockFragment).dismiss(activity -> {
                        commitPendingNavFragment();
                        showLockDialogIfNotVisible(activity.getSupportFragmentManager(), SetLockFragment.newInstance(), true);
                    })
            );
        }
    }

    public static EventLockManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The action bar is shown again only when the activity has no fullscreen view.
     */
    private void showActionBarIfNotFullScreen(PrireRoActivity activity) {
        if (activity.getFullscreenView() == null) {
            activity.getSupportActionBar().show();
        }
    }

    private void showLockDialogIfNotVisible(final FragmentManager fragmentManager, final DialogFragment dialogFragment, final boolean isForcedToShow) {
        // When forced, the dialog is added even if a lock fragment is still found under the tag.
        if (!isLockVisible(fragmentManager) || isForcedToShow) {
            if (isForcedToShow || !isLockVisible(fragmentManager)) {
                // Showing waits until an activity is visible and uses the fragment manager passed
                // to that callback, not the one given to this method.
                AppHelper.INSTANCE.onActivityVisible(resumeFragmentManager -> {
                    // Screenshots are turned off on the current activity before the lock dialog
                    // appears.
                    DeviceHelper.disableScreenshot(prireRoApplication.getCurrentActivity());

                    dialogFragment.show(resumeFragmentManager, "event_lock_fragment");
                });
            }
        }
    }

    @Override public void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager) {
        checkNotNull(lockCommand, "LockCommand is NULL!");
        checkNotNull(fragmentManager, "FragmentManager is NULL!");

        // Settings are refreshed on every command, so a change to the lock settings takes effect
        // on the next request.
        Injection.provideLockDataRepository().refreshData();
        eventLockProp = Injection.provideLockDataRepository().getSettings();
        if (eventLockProp != null && eventLockProp.isLockEnabled()) {
            // Event lock dialogs are shown only while the app-level lock is disabled; other
            // command values fall through the switch with no effect.
            if (!AppLockManager.getInstance().isLockEnabled()) {
                switch (lockCommand) {
                    case SHOW_SET_LOCK:
                        showLockDialogIfNotVisible(fragmentManager, SetLockFragment.newInstance(), false);
                        break;
                    case SHOW_LOCK:
                        showLockDialogIfNotVisible(fragmentManager, ShowLockFragment.newInstance(), false);
                        break;
                }
            }
        }
    }

    /**
     * Returns the stored count, or the configured maximum when none is stored; for example, a
     * stored -1 with a maximum of 5 gives 5.
     */
    public int getNumOfLeftAttempts() {
        int attempts = resetEventDataManager.getNumOfLeftAttempts();
        return attempts == ResetEventDataManager.NO_ATTEMPTS ? eventLockProp.getMaxFailedAttempts() : attempts;
    }

    /**
     * With no active event the lock counts as disabled and the settings are not reloaded.
     */
    @Override public boolean isLockEnabled() {
        boolean isLockEnabled = false;

        final PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
        if (prireRoEvent != null) {
            Injection.provideLockDataRepository().refreshData();
            eventLockProp = Injection.provideLockDataRepository().getSettings();
            isLockEnabled = eventLockProp != null && eventLockProp.isLockEnabled();
        }

        return isLockEnabled;
    }

    /**
     * A lock is set when the cached user document holds lock data for the active event; a local
     * database error is logged and reported as not set.
     */
    @Override public boolean isLockSet() {
        try {
            final PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();
            if (MeDoc.getCachedMeDocument().getLockData(prireRoEvent) != null) {
                return true;
            }
        } catch (LocalDbTask.LocalDbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Visible means a fragment exists under the shared tag and Fragment.isVisible returns true, so
     * a dialog that is added but hidden counts as not visible.
     */
    @Override public boolean isLockVisible(@NonNull FragmentManager fragmentManager) {
        checkNotNull(fragmentManager, "FragmentManager is NULL!");
        final Fragment lockFragment = fragmentManager.findFragmentByTag("event_lock_fragment");
        return lockFragment != null && lockFragment.isVisible();
    }

    /**
     * Shows the action bar again unless the activity is fullscreen, then adds any queued
     * navigation fragments.
     */
    public void lockDismissed(PrireRoActivity activity) {
        showActionBarIfNotFullScreen(activity);
        commitPendingNavFragment();
    }

    @Override public void resetLockCode(@NonNull final ResetEventLockIntent resetEventLockIntent, @NonNull final FragmentManager fragmentManager) {
        checkNotNull(resetEventLockIntent, "ResetLockIntent is NULL!");
        checkNotNull(fragmentManager, "FragmentManager is NULL!");

        new SimpleTask() {
            private ResetCodeInfo resetCodeInfo;
            private PrireRoEvent targetEvent;

            // Runs off the main thread; the task is cancelled when no reset code is stored or the
            // user document has no event for the code's event and person ids.
            @Override protected void doInBackground() throws Exception {
                final MeDoc meDoc = MeDoc.getMeDocSync();
                if (!resetEventDataManager.isEmpty()) {
                    resetCodeInfo = resetEventDataManager.get();
                    targetEvent = meDoc.getEvent(resetCodeInfo.getEventId(), resetCodeInfo.getPaxId());
                    if (targetEvent == null) {
                        cancel(true);
                    }
                } else {
                    cancel(true);
                }
            }

            @Override protected void onError(Throwable t) {
                super.onError(t);
            }

            // After a cancel nothing happens; otherwise the target event is made active, and the
            // reset goes ahead only if the token, event id and person id all match the now-active
            // event.
            @Override protected void onSuccess() {
                if (!isCancelled()) {
                    EventHelper.onActiveEvent(targetEvent, event -> {

                        final String eventId = prireRoApplication.getActiveEvent().getEventId();
                        final String paxId = prireRoApplication.getActiveEvent().getPersonId();

                        // Double check to prevent setting Lock for others.
                        if (resetEventLockIntent.getToken().equals(resetCodeInfo.getResetToken())
                                && resetCodeInfo.getEventId().equals(eventId)
                                && resetCodeInfo.getPaxId().equals(paxId)) {

                            // The stored code is cleared before the dialogs are swapped, so a
                            // repeat of this intent finds no code and its task cancels.
                            resetEventDataManager.clear();
                            dismissShowLockAndShowSetLock(fragmentManager);
                        }
                    });

                    // Trigger sync for the target event
                    SyncFragment.startSyncFragmentWithPendingEvent(targetEvent);
                }
            }
        }.execute();
    }

    /**
     * Performs the same steps as lockDismissed: shows the action bar unless fullscreen, then adds
     * queued fragments.
     */
    public void setLockDismissed(PrireRoActivity activity) {
        showActionBarIfNotFullScreen(activity);
        commitPendingNavFragment();
    }

    private EventLockManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and the JVM
     * runs that class initialization only once.
     */
    private static class SingletonHelper {
        private static final EventLockManager INSTANCE = new EventLockManager();
    }
}
