/*
 * Sends app analytics events to Mixpanel by turning each event subtype into a JSON property object
 * and tagging it with shared environment, event, participant and branding fields. track picks a
 * builder by runtime type; every builder ends in trackWithProps, which adds the common keys and
 * passes the result to trackWithMixpanelApi. On each enabled send, the Mixpanel token is worked
 * out again from the app branding and the active event's settings, and the client is rebuilt
 * whenever that token differs from the last one used. startService must run first: it stores the
 * context used to build clients and sets the enabled flag that gates every send, while stopService
 * clears the flag and flushes the client.
 */
package com.prirero.android.utils.analytics.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Strings;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.AnalyticEvent;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.FilterEvent;
import com.prirero.android.utils.analytics.events.HomeEvent;
import com.prirero.android.utils.analytics.events.LegalRequirementEvent;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.events.NavEvent;
import com.prirero.android.utils.analytics.events.OpenSourceEvent;
import com.prirero.android.utils.analytics.events.PinActivationEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationEvent;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.analytics.events.ShareDocumentEvent;
import com.prirero.android.utils.analytics.events.UsageEvent;
import com.prirero.android.utils.analytics.properties.NavProperty;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MixpanelAnalyticService implements AnalyticService {

    /**
     * Token chosen for non-dev, non-testlio brandings when no event is active.
     */
    public static final String MIXPANEL_DEFAULT_TOKEN = "YOUR_MIXPANEL_DEFAULT_TOKEN";
    private static final String TAG = MixpanelAnalyticService.class.getSimpleName();
    /**
     * Token returned for dev and testlio brandings, whatever event is active.
     */
    private static final String MIXPANEL_DEV_TOKEN = "YOUR_MIXPANEL_DEV_TOKEN";
    /**
     * Both branding names are compared with equalsIgnoreCase, so "DEV" or "Testlio" also select
     * the dev token.
     */
    private static final String DEV_BRANDING = "dev";
    private static final String TESTLIO_BRANDING = "testlio";
    /**
     * Stays null until setMixpanelApi runs, which happens only in startService with a non-empty
     * token or on a token change during a send.
     */
    private MixpanelAPI mixpanelApi;
    /**
     * Null until the first client is built; equalsIgnoreCase(null) is false, so the first
     * comparison against it always counts as a change.
     */
    private String currentMixpanelToken;
    /**
     * False by default, so nothing is sent until enableService or startService sets it.
     */
    private boolean isEnabled;
    private Context context;
    /**
     * Read once when the service is constructed; branding, active event and anonymization are all
     * read through this reference on each call.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * Returns false for null. The instanceof chain is checked in order, so an event matching
     * several types takes the first branch. Types not listed fall through to trackEvent, which
     * sends only the common keys.
     */
    @Override
    public boolean track(Event event) {
        if (event != null) {
            if (event instanceof UsageEvent) {
                return trackUsageEvent((UsageEvent) event);
            } else if (event instanceof NavEvent) {
                return trackNavEvent((NavEvent) event);
            } else if (event instanceof HomeEvent) {
                return trackHomeEvent((HomeEvent) event);
            } else if (event instanceof ProcessActivationEvent) {
                return trackProcessEvent((ProcessActivationEvent) event);
            } else if (event instanceof LoginEvent) {
                return trackLoginEvent((LoginEvent) event);
            } else if (event instanceof PinActivationEvent) {
                return trackPinActivationEvent((PinActivationEvent) event);
            } else if (event instanceof ShareDocumentEvent) {
              return trackSharedDocumentEvent((ShareDocumentEvent) event);
            } else if (event instanceof CustomEvent) {
                return trackCustomEvent((CustomEvent) event);
            } else if (event instanceof FilterEvent) {
                return trackFilterEvent((FilterEvent) event);
            } else if (event instanceof SearchEvent) {
                return trackSearchEvent((SearchEvent) event);
            } else if (event instanceof OpenSourceEvent) {
                return trackOpenSourceEvent((OpenSourceEvent) event);
            } else if (event instanceof LegalRequirementEvent) {
              return trackLegalRequirementEvent((LegalRequirementEvent) event);
            } else {
                return trackEvent(event);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false without enabling anything when the token is empty. Otherwise it builds the
     * client, then enables the service, and reports success only if a client instance was
     * obtained.
     */
    @Override
    public boolean startService(Context context) {
        this.context = context;
        String mixpanelToken = getMixpanelToken();
        if (!mixpanelToken.isEmpty()) {
            setMixpanelApi(mixpanelToken);
            enableService();
            if (mixpanelApi != null) {
                PrireRoLog.v(TAG, "Mixpanel service started");
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns false when no client was ever built. Disabling comes before flush, so track calls
     * made after this point return false instead of queueing more data.
     */
    @Override
    public boolean stopService() {
        if (mixpanelApi != null) {
            disableService();
            mixpanelApi.flush();
            PrireRoLog.v(TAG, "Mixpanel service stopped");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The doNotTrack check returns true, so the caller sees success even though nothing is sent;
     * among the builders, only the home, nav and open-source ones make this check.
     */
    @VisibleForTesting
    public boolean trackHomeEvent(HomeEvent event) {
        if (event.getProperty().isDoNotTrack()) return true;
        JSONObject json = new JSONObject();
        try {
            json.put("duration", event.getProperty().getDuration());
            json.put("id", event.getProperty().getId());
            json.put("document_id", event.getProperty().getDocumentId());
            json.put("document_type", event.getProperty().getDocumentType());
            json.put("connection_status", event.getProperty().getConnectionMode());

            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackNavEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Writes the same five base keys as trackHomeEvent, then adds the optional data-source and
     * request keys.
     */
    @VisibleForTesting
    public boolean trackNavEvent(NavEvent event) {
        if (event.getProperty().isDoNotTrack()) return true;
        JSONObject json = new JSONObject();
        NavProperty navProperty = event.getProperty();
        try {
            json.put("duration", navProperty.getDuration());
            json.put("id", navProperty.getId());
            json.put("document_id", navProperty.getDocumentId());
            json.put("document_type", navProperty.getDocumentType());
            json.put("connection_status", navProperty.getConnectionMode());
            // ds_duration is written only when positive, so a zero or negative load time leaves
            // the key out instead of reporting 0.
            if (navProperty.getDsLoadDuration() > 0) {
                json.put("ds_duration", navProperty.getDsLoadDuration());
            }
            // Null and empty strings are both skipped, so these keys are absent from the payload
            // rather than empty.
            if (!Strings.isNullOrEmpty(navProperty.getDsType())) {
                json.put("ds_type", navProperty.getDsType());
            }
            if (!Strings.isNullOrEmpty(navProperty.getAsPath())) {
                json.put("as_path", navProperty.getAsPath());
            }
            if (!Strings.isNullOrEmpty(navProperty.getRequestUrl())) {
                json.put("request_url", navProperty.getRequestUrl());
            }

            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackNavEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Sends only duration, id and document_id, after the same doNotTrack short-circuit as the home
     * and nav builders.
     */
    @VisibleForTesting
    public boolean trackOpenSourceEvent(OpenSourceEvent event) {
        if (event.getProperty().isDoNotTrack()) return true;
        JSONObject json = new JSONObject();
        try {
            json.put("duration", event.getProperty().getDuration());
            json.put("id", event.getProperty().getId());
            json.put("document_id", event.getProperty().getDocumentId());

            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackOpenSourceEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Fallback for unmatched event types: an empty object, so the payload holds only env, eid,
     * optional pid and branding.
     */
    private boolean trackEvent(Event event) {
        JSONObject json = new JSONObject();
        return trackWithProps(event, json);
    }

    /**
     * Both flags are booleans written as JSON booleans.
     */
    private boolean trackFilterEvent(FilterEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("is_old_agenda", event.getProperty().isOldAgenda());
            json.put("filters_applied_or_changed", event.getProperty().isFilterAppliedOrChanged());
            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackFilterEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Sends the single is_from_class flag plus the common keys.
     */
    private boolean trackLegalRequirementEvent(LegalRequirementEvent event) {
      JSONObject json = new JSONObject();
      try {
        json.put("is_from_class", event.getProperty().isFromClass());
        return trackWithProps(event, json);
      } catch (JSONException e) {
        PrireRoLog.w(TAG, "trackLegalRequirementEvent propsJson exception: " + e.toString());
        return false;
      }
    }

    /**
     * type and state are sent as their id fields rather than the objects themselves.
     */
    private boolean trackLoginEvent(LoginEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", event.getProperty().getType().id);
            json.put("state", event.getProperty().getState().id);

            // error_code is added only when non-null, so successful logins carry no error key.
            if (event.getProperty().getErrorCode() != null) {
                json.put("error_code", event.getProperty().getErrorCode());
            }
            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackActivationEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Sends only the is_old_agenda flag plus the common keys.
     */
    private boolean trackSearchEvent(SearchEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("is_old_agenda", event.getProperty().isOldAgenda());
            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackSearchEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * The overall duration goes under the plain "duration" key, while the three phase durations
     * get their own prefixed keys.
     */
    private boolean trackProcessEvent(ProcessActivationEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("duration", event.getProperty().getOverallDuration());
            json.put("kickback_duration", event.getProperty().getKickbackDuration());
            json.put("replication_duration", event.getProperty().getReplicationDuration());
            json.put("viewCalculation_duration", event.getProperty().getViewCalculationDuration());
            json.put("app_was_backgrounded", event.getProperty().wasAppBackgrounded());

            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackProcessEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Sends only the shared document's id plus the common keys.
     */
    private boolean trackSharedDocumentEvent(ShareDocumentEvent event) {
      JSONObject json = new JSONObject();
      try {
        json.put("document_id", event.getProperty().getDocumentId());

        return trackWithProps(event, json);
      } catch (JSONException e) {
        PrireRoLog.w(TAG, "trackSharedDocumentEvent propsJson exception: " + e.toString());
        return false;
      }
    }

    /**
     * Sends only duration plus the common keys.
     */
    private boolean trackUsageEvent(UsageEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("duration", event.getProperty().getDuration());
            return trackWithProps(event, json);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "trackUsageEvent propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Whatever object getCustomProperties returns is passed on as is, so the common keys are added
     * to it directly.
     */
    private boolean trackCustomEvent(CustomEvent event) {
        return trackWithProps(event, event.getCustomProperties());
    }

    /**
     * Mutates props in place. JSONObject.put replaces existing keys, so any env, eid, pid or
     * branding value a builder or custom event set beforehand is overwritten here.
     */
    @VisibleForTesting
    public boolean trackWithProps(AnalyticEvent event, JSONObject props) {
        try {
            props.put("env", event.getProperty().getEnvironment());
            props.put("eid", event.getProperty().getEventId());
            // pid is left out when the active event's settings ask for anonymization; with no
            // active event, isAnonymized is false and pid is included.
            if (!isAnonymized()) {
                props.put("pid", event.getProperty().getParticipantId());
            }
            props.put("branding", event.getProperty().getBrand());

            return trackWithMixpanelApi(event.getEventName(), props);
        } catch (JSONException e) {
            PrireRoLog.w(TAG, "track propsJson exception: " + e.toString());
            return false;
        }
    }

    /**
     * Returns false while disabled, without computing a token. With an empty token it logs a
     * warning and returns false, so an event is sent only when the service is enabled and a token
     * is available.
     */
    private boolean trackWithMixpanelApi(String eventName, JSONObject props) {
        if (isEnabled) {
            String mixpanelToken = getMixpanelToken();
            if (!mixpanelToken.isEmpty()) {
                // Any token other than the one in use rebuilds mixpanelApi for that token, so
                // switching between per-event, dev and default tokens follows the active event. This relies on
                // startService having stored a context first.
                changeDefaultTokenIfNeeded(mixpanelToken);
                mixpanelApi.track(eventName, props);
                PrireRoLog.v(TAG, "trackWithMixpanelAPI - message: " + eventName);
                return true;
            } else {
                PrireRoLog.w(TAG, "Mixpanel token is empty, could not track!");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Branding takes priority over the active event. For example, branding "dev" returns the dev
     * token even while an event with its own token is active. Otherwise, no active event gives the
     * default token, and an active event gives the token from its analytics settings.
     */
    @NonNull
    private String getMixpanelToken() {
        PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
        if (prireRoApplication.getAppBranding().equalsIgnoreCase(DEV_BRANDING) || prireRoApplication.getAppBranding().equalsIgnoreCase(TESTLIO_BRANDING)) {
            return MIXPANEL_DEV_TOKEN;
        } else {
            if (activeEvent == null) {
                return MIXPANEL_DEFAULT_TOKEN;
            }
            return activeEvent.getSettingsDocument().getAnalyticsSetting().getMixpanelToken();
        }
    }

    /**
     * Reads the flag fresh on each send, so switching active events changes whether pid is sent on
     * the very next event.
     */
    private boolean isAnonymized() {
        PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
        if (activeEvent == null) {
            return false;
        }
        return activeEvent.getSettingsDocument().getAnalyticsSetting().isAnonymized();
    }

    /**
     * Reports the flag only; a true value does not guarantee that a client exists.
     */
    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Only flips the flag. Sends still need a non-empty token, and building a client for it needs
     * the context stored by startService.
     */
    @Override
    public void enableService() {
        isEnabled = true;
    }

    /**
     * Used by stopService before flushing; calling it alone stops sends without flushing.
     */
    @Override
    public void disableService() {
        isEnabled = false;
    }

    /**
     * Compared case-insensitively, so two tokens differing only in letter case reuse the existing
     * client instead of building a new one.
     */
    private void changeDefaultTokenIfNeeded(String mixpanelToken) {
        boolean isTokenChanged = !mixpanelToken.equalsIgnoreCase(currentMixpanelToken);
        if (isTokenChanged) {
            setMixpanelApi(mixpanelToken);
        }
    }

    /**
     * Both fields are updated together so that currentMixpanelToken always names the token of the
     * client in mixpanelApi.
     */
    private void setMixpanelApi(String mixpanelToken) {
        mixpanelApi = MixpanelAPI.getInstance(context, mixpanelToken);
        currentMixpanelToken = mixpanelToken;
        PrireRoLog.v(TAG, "set Mixpanel token with: " + mixpanelToken);
    }

    /**
     * Only trackPinActivationEvent builds its object through this method, so tests can substitute
     * the JSON it fills.
     */
    @VisibleForTesting
    public JSONObject createJSONObject() {
        return new JSONObject();
    }


    /**
     * Only trackPinActivationEvent reports failures through this method, via Timber rather than
     * PrireRoLog.
     */
    @VisibleForTesting
    public void logWarning(Exception exception) {
        Timber.w(exception);
    }

    /**
     * Builds the same type, state and optional error_code keys as trackLoginEvent, but through the
     * overridable createJSONObject and logWarning methods.
     */
    @VisibleForTesting
    public boolean trackPinActivationEvent(PinActivationEvent event) {
        JSONObject jsonObject = createJSONObject();
        try {
            jsonObject.put("type", event.getProperty().getType().id);
            jsonObject.put("state", event.getProperty().getState().id);

            // error_code is added only when non-null, so successful activations carry no error
            // key.
            if (event.getProperty().getErrorCode() != null) {
                jsonObject.put("error_code", event.getProperty().getErrorCode());
            }
            return trackWithProps(event, jsonObject);
        } catch (JSONException e) {
            logWarning(e);
            return false;
        }
    }
}
