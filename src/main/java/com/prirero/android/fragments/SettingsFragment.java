/*
 * Builds the app settings screen from the preferences XML resource, then adapts it to the active
 * event's manifest, which is captured when the fragment is constructed. Beacon switches either get
 * translated labels or are removed from the screen. The lock-code entry is labelled when the event
 * has a lock configuration. A shared-preferences listener created while loading the beacon
 * preferences is registered in onResume and unregistered in onPause, so it reacts to changes only
 * between those two calls. Lock-code preferences open their own dialog instead of the default
 * preference dialog.
 */
package com.prirero.android.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.event.edit.EditLockCodeDialog;
import com.prirero.android.lock.event.edit.EditLockCodePreference;
import com.prirero.android.models.PrireRoEvent;

public class SettingsFragment extends PreferenceFragmentCompat {
    @SuppressWarnings("unused")
    public static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * The active event is dereferenced directly at construction, so an event must already be
     * active when this fragment is instantiated; later event switches are not reflected in this
     * field.
     */
    private final PrireRoEvent.EventManifest eventManifest = PrireRoApplication.getInstance().getActiveEvent().getEventManifest();
    /**
     * Assigned only by loadBeaconsPreferences when the event has iBeacons; otherwise it stays
     * null.
     */
    @Nullable
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferencesListener;
    final TrHelper trHelper = TrHelper.getInstance();

    private EditLockCodePreference editLockCodePreference;

    /**
     * Both switches are looked up before the branch because the no-beacon branch needs them to
     * remove them from the screen.
     */
    private void loadBeaconsPreferences() {
        final SwitchPreferenceCompat beaconsScanningPreferences = (SwitchPreferenceCompat) findPreference("beacons_scanning");
        final SwitchPreferenceCompat backgroundBeaconsScanningPreferences = (SwitchPreferenceCompat) findPreference("beacons_background_scanning");
        // Beacon settings are only shown when the active event has iBeacons
        if (eventManifest.getIbeacons() != null) {
            beaconsScanningPreferences.setTitle(trHelper.find("app_settings.beacons.beacons_detection.title"));
            beaconsScanningPreferences.setSummary(trHelper.find("app_settings.beacons.beacons_detection.summary"));
            sharedPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the main detection switch is handled here; changes to the
                    // background-scanning key fall through without action.
                    if (key.equals("beacons_scanning")) {
                        // A missing value counts as enabled, matching the true default passed
                        // here.
                        if (sharedPreferences.getBoolean("beacons_scanning", true)) {
                            AsBeaconsManager.onDetectionEnabled();
                        } else {
                            // Turning detection off also unchecks background scanning, so
                            // background scanning is never left on while detection is off;
                            // setChecked persists the value and fires this listener again with the
                            // background key, which the key check above ignores.
                            if (backgroundBeaconsScanningPreferences.isChecked()) {
                                backgroundBeaconsScanningPreferences.setChecked(false);
                            }
                            AsBeaconsManager.onDetectionDisabled();
                        }
                    }
                }
            };
            backgroundBeaconsScanningPreferences.setTitle(trHelper.find("app_settings.beacons.background_beacons_detection.title"));
            backgroundBeaconsScanningPreferences.setSummary(trHelper.find("app_settings.beacons.background_beacons_detection.summary"));
        } else {
            // Without iBeacons, both switches are taken off the screen, so their keys no longer
            // appear in the settings screen.
            getPreferenceScreen().removePreference(beaconsScanningPreferences);
            getPreferenceScreen().removePreference(backgroundBeaconsScanningPreferences);
        }
    }

    /**
     * The cast assumes the XML declares "edit_lock_code" as an EditLockCodePreference; the field
     * stays null for events without a lock configuration.
     */
    private void loadEditLockCodePreferenceIfNecessary() {
        if (eventManifest.getEventLockConfiguration() != null) {
            editLockCodePreference = (EditLockCodePreference) findPreference("edit_lock_code");
            editLockCodePreference.setTitle(trHelper.find("event_lock.settings.title"));
            editLockCodePreference.setSummary(trHelper.find("event_lock.settings.subtitle"));
        }
    }

    /**
     * The title is applied only when the hosting PrireRoActivity has a support action bar; the
     * cast fails for any other host activity.
     */
    private void setActionBarTitle(TrHelper trHelper) {
        if (((PrireRoActivity) getActivity()).getSupportActionBar() != null) {
            ((PrireRoActivity) getActivity()).getSupportActionBar().setTitle(trHelper.find("section_title.app_settings"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onActivityCreated runs after the preference list view
        // has been created.
        getView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title is set again when the options menu is built, in addition to onViewCreated, so
        // it is reapplied whenever the menu is recreated.
        setActionBarTitle(trHelper);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // The XML must be inflated first: both loaders call findPreference, which only finds
        // preferences already added to the screen.
        addPreferencesFromResource(R.xml.preferences);
        loadBeaconsPreferences();
        loadEditLockCodePreferenceIfNecessary();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        EditLockCodeDialog dialog;
        if (preference instanceof EditLockCodePreference) {
            dialog = ((EditLockCodePreference) preference).getDialog();
            // Skipping an already added dialog prevents a second copy from being shown, for
            // example on a repeated tap.
            if (!dialog.isAdded()) {
                // The target fragment lets the dialog reach this settings fragment when it
                // finishes.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "event_lock_settings");
            }
        } else {
            // Every other preference type uses the library's default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with the registration in onResume, so changes are not
        // handled while the screen is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(sharedPreferencesListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarTitle(trHelper);
    }
}
