/*
 * Singleton that shows and configures the app lock. Lock properties are loaded through the
 * repository from Injection and cached by init; isLockEnabled and getProperties depend on that
 * cache. Lock commands show the set-lock or show-lock dialog under the shared tag
 * "app_lock_fragment" once the activity is visible, unless the "disableAppLock" preference is on.
 * Resetting the code checks the stored reset info against the app branding and the intent token
 * before swapping in the set-lock screen.
 */
package com.prirero.android.lock.app.managers;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

public class AppLockManager implements AppLock, AppLock.LockListener {

    private static final String CODE_EXPIRED_TEXT = "app_lock.forgot_password.code_expired";

    private PrireRoApplication prireRoApplication;
    /**
     * Cached properties; they stay null until the init load callback runs, and init does not
     * reload once they are set.
     */
    private LockProperties appLockProp;
    /**
     * Listener for the next set-lock dismissal; each new registration replaces any earlier one.
     */
    private SetLockDismissedListener setLockDismissedListener;

    private AppLockManager() {
        prireRoApplication = PrireRoApplication.getInstance();
    }

    public static AppLockManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private void callSetLockDismissedListener() {
        if (setLockDismissedListener != null) {
            setLockDismissedListener.onSetLockDismissed();
            // Cleared after firing so that a later dismissal does not call it again.
            setLockDismissedListener = null;
        }
    }

    /**
     * Diagnostic switch read from the default shared preferences; when it is true, lock commands
     * are ignored and isLockEnabled reports false.
     */
    private boolean isDisabledInDiagnostic() {
        return PreferenceManager.getDefaultSharedPreferences(prireRoApplication).getBoolean("disableAppLock", false);
    }

    private void replaceWithSetLockWhenActivityIsVisible() {
        // Replaces the activity container content instead of showing a dialog, using the same tag
        // so that isLockVisible finds it; commitNow applies the transaction synchronously.
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.freeze, R.anim.freeze, R.anim.fade_out)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activity_container, SetLockFragment.newInstance(), "app_lock_fragment")
                .commitNow());
    }

    private void showLockDialogIfNotVisible(final FragmentManager fragmentManager, final DialogFragment dialogFragment) {
        // Visibility is checked on the given manager, but the dialog is shown with the manager
        // handed over once the activity is visible, so a lock already on screen is not shown a
        // second time.
        if (!isLockVisible(fragmentManager)) {
            AppHelper.INSTANCE.onActivityVisible(resumeFragmentManager -> {
                // Screenshots are blocked on the current activity before the lock dialog appears.
                DeviceHelper.disableScreenshot(prireRoApplication.getCurrentActivity());
                dialogFragment.show(resumeFragmentManager, "app_lock_fragment");
            });
        }
    }

    @Override
    public void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(lockCommand, "LockCommand is NULL!");
        Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");

        if (isDisabledInDiagnostic()) {
            return;
        }

        // Any other command value does nothing.
        switch (lockCommand) {
            case SHOW_SET_LOCK:
                showLockDialogIfNotVisible(fragmentManager, SetLockFragment.newInstance());
                break;

            case SHOW_LOCK:
                showLockDialogIfNotVisible(fragmentManager, ShowLockFragment.newInstance());
                break;

            default:
                break;
        }
    }

    @Override
    @NonNull
    public LockProperties getProperties() {
        // Throws NullPointerException until the init load callback has stored properties.
        Preconditions.checkNotNull(appLockProp, "AppLock properties are NULL, dit you init AppLockManager ?");

        return appLockProp;
    }

    @Override
    public void init() {

        // Skips loading when properties are already cached.
        if (appLockProp == null) {

            loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
                @Override
                public void onPropertiesLoaded(@NonNull LockProperties properties) {
                    appLockProp = properties;
                }
            });
        }
    }

    @Override
    public boolean isLockEnabled() {
        // False while properties are not yet loaded, when the diagnostic switch is on, or when the
        // stored properties say the lock is off.
        return (appLockProp != null && !isDisabledInDiagnostic()
                && appLockProp.isLockEnabled());
    }

    @Override
    public boolean isLockSet() {
        // A lock counts as set when the lock data repository holds user data, independently of the
        // cached properties.
        return Injection.provideLockDataRepository().getUserData() != null;
    }

    @Override
    public boolean isLockVisible(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("app_lock_fragment");
        // Needs a fragment with the shared tag that is also visible; a fragment that was added but
        // is hidden counts as not visible.
        return fragment != null && fragment.isVisible();
    }

    @Override
    public void loadLockProperties(AppLockDataRepository.LoadLockPropertiesCallback loadLockPropertiesCallback) {
        Preconditions.checkNotNull(loadLockPropertiesCallback, "LoadLockPropertiesCallback callback is NULL");

        // Does not touch the cache; callers such as init decide whether to store the result.
        Injection.provideLockDataRepository().getSettings(loadLockPropertiesCallback);
    }

    @Override
    public void onLockDismissed(@NonNull PrireRoActivity mActivity) {
        // Only validates the argument; dismissing the lock triggers no further action here.
        Preconditions.checkNotNull(mActivity, "PrireRoActivity is NULL");
    }

    @Override
    public void onSetLockDismissed(@NonNull PrireRoActivity mActivity) {
        Preconditions.checkNotNull(mActivity, "PrireRoActivity is NULL");

        callSetLockDismissedListener();
    }

    @Override
    public void registerSetLockDismissedListener(@NonNull SetLockDismissedListener setLockDismissedListener) {
        Preconditions.checkNotNull(setLockDismissedListener, "SetLockDismissedListener is NULL!");

        this.setLockDismissedListener = setLockDismissedListener;
    }

    @Override
    public void resetLockCode(@NonNull ResetAppLockIntent resetAppLockIntent, @NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(resetAppLockIntent, "ResetAppLockIntent is NULL!");
        Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");

        // With no stored reset info, or with a branding or token mismatch, the user only sees the
        // code-expired toast. Example: a stored token "a" and an intent token "b" show the toast
        // and keep the stored info.
        if (!ResetAppDataManager.getInstance().isEmpty()) {
            ResetAppCodeInfo resetAppCodeInfo = ResetAppDataManager.getInstance().getResetAppCodeInfo();

            if (!resetAppCodeInfo.getBrandId().equals(prireRoApplication.getAppBranding()) ||
                    !resetAppLockIntent.getToken().equals(resetAppCodeInfo.getResetToken())) {
                Toast.makeText(prireRoApplication, TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
                return;
            }

            // Stored info is cleared before the set-lock screen opens, so the same intent token
            // cannot pass the check again.
            ResetAppDataManager.getInstance().clear();

            replaceWithSetLockWhenActivityIsVisible();

        } else {
            Toast.makeText(prireRoApplication, TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
        }
    }

    private static class SingletonHelper {
        private static final AppLockManager INSTANCE = new AppLockManager();
    }

}
