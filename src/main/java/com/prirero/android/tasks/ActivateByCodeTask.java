/*
 * Runs an activation of an event on a node from an activation code and returns the local event
 * record, or null when the node answers with blockers. doInBackground builds the POST body, sends
 * it through PrireRoNode and parses the reply. createEventDocument reuses a matching installed
 * event from MeDoc or starts a new one, then opens its device database. validateEventAccess runs
 * the node's access script when the manifest asks for it. Each failure raises a BackEndException
 * carrying an UiErrorsCodes number and a TranslationKeys key, and subclasses implement
 * onBlockersReceived.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.Misc;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.appscripts.AccessCheckErrorResult;
import com.prirero.android.dto.appscripts.AccessCheckInfo;
import com.prirero.android.dto.appscripts.ScriptResultInfo;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.prirero.android.metadata.TranslationKeys;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ActivationEvent;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import okhttp3.Response;

import timber.log.Timber;

public abstract class ActivateByCodeTask extends BackEndTask<NodeInfo, Integer, PrireRoEvent>
        implements IoUtils.CopyListener {
    /**
     * Keys of the activation POST body built in doInBackground.
     */
    private static final String AGREED_BLOCKERS_PARAM = "agreed_blockers";
    private static final String APP_MANIFEST_PARAM = "app_manifest";
    private static final String APP_LEGAL_REQUIREMENT_ACCEPTED_IDS_PARAM = "app_legal_requirements_ids";
    private static final String EVENT_LEGAL_REQUIREMENT_ACCEPTED_IDS_PARAM = "event_legal_requirements_ids";
    private static final String CODE_PARAM = "code";
    private static final String PAX_FIELD_PARAM = "pax_field";
    private static final String PAX_VALUE_PARAM = "pax_value";
    private static final String LANGUAGE_PARAM = "language";

    protected static final String TAG = "ActivateByCodeTask";

    /**
     * Both are fetched once in the constructor and used by every step of one activation.
     */
    private final PrireRoApplication prireRoApplication;
    private final ObjectMapper objectMapper;

    public ActivateByCodeTask() {
        super();

        prireRoApplication = PrireRoApplication.getInstance();
        objectMapper = ObjectMapperFactory.getObjectMapper();
    }

    @Override
    public boolean onBytesCopied(int current, int total) {
        // Computed in long so 100 * current cannot overflow before the division. For example, 512 of
        // 2048 bytes gives 25. If total is 0, the division throws ArithmeticException.
        publishProgress((int) ((100L * current) / total));

        return true;
    }

    @Override
    protected PrireRoEvent doInBackground(NodeInfo... params) throws IOException {
        // Only the first NodeInfo is read and any further arguments are ignored; a call with no
        // arguments throws ArrayIndexOutOfBoundsException.
        NodeInfo nodeInfo = params[0];

        Map<String, Object> postData = new HashMap<>();
        postData.put(CODE_PARAM, nodeInfo.getActivationCode());
        postData.put(APP_MANIFEST_PARAM, prireRoApplication.getAppManifest());
        postData.put(LANGUAGE_PARAM, DeviceHelper.getSystemIso639Language());
        postData.put(AGREED_BLOCKERS_PARAM, nodeInfo.isBlockersAgreed());
        // getActivationPlus() must not be null, because both pax entries dereference it.
        postData.put(PAX_FIELD_PARAM, nodeInfo.getActivationPlus().getPaxField());
        postData.put(PAX_VALUE_PARAM, nodeInfo.getActivationPlus().getPaxValue());
        // The event-level ids sent here are cleared only after activation and the access check
        // both succeed, so a failed attempt leaves them in place for the next one.
        postData.put(APP_LEGAL_REQUIREMENT_ACCEPTED_IDS_PARAM, getAppLegalRequirementsAcceptedIds(prireRoApplication));
        postData.put(EVENT_LEGAL_REQUIREMENT_ACCEPTED_IDS_PARAM, getEventLegalRequirementsAcceptedIds(prireRoApplication));

        Response response;
        try {
            response = PrireRoNode.activate(nodeInfo, postData);
        } catch (SSLException e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationInvalidSSLError, TranslationKeys.Activation.ActivationFailedNoRetry, e);
        } catch (IOException e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationRequestExpired, TranslationKeys.Activation.ServerNotReachable, e);
        }
        // The whole body is read once into a string. It goes to validate together with the
        // response, then is parsed as either BlockersInfo or EventInfo.
        String json = response.body().string();

        validate(json, response, nodeInfo);
        // Any reply whose text contains "blockers" anywhere is treated as a blockers reply. The
        // subclass is notified and the task returns null instead of an event, so callers must
        // handle a null result.
        if (json.contains("blockers")) {
            onBlockersReceived(objectMapper.readValue(json, BlockersInfo.class));
            return null;
        }

        EventInfo eventInfo;
        try {
            // Any parse exception, not only IOException, becomes ActivationDeserializationFailed.
            eventInfo = objectMapper.readValue(json, EventInfo.class);
        } catch (Exception e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationDeserializationFailed, TranslationKeys.Activation.ActivationFailed, e);
        }

        Timber.v("Activated event info: " + eventInfo);
        // The record is built, and its database opened, before the access check, because
        // validateEventAccess reads the manifest and the event and person ids from it.
        PrireRoEvent eventDocument = createEventDocument(nodeInfo.getNodeUrl(), eventInfo, nodeInfo.getActivationCode());
        validateEventAccess(eventDocument);
        clearEventLegalRequirementsAcceptedIds(prireRoApplication);

        // Tracking runs only after every check has passed, so an activation that throws is never
        // tracked.
        trackAnalyticActivationEventIfNotInstalled(eventDocument);
        return eventDocument;
    }

    private void clearEventLegalRequirementsAcceptedIds(PrireRoApplication prireRoApplication) {
        LegalRequirementsManagerImpl.INSTANCE.clearEventLegalRequirementsAcceptedIds(prireRoApplication);
    }

    private Set<String> getAppLegalRequirementsAcceptedIds(PrireRoApplication prireRoApplication) {
        return LegalRequirementsManagerImpl.INSTANCE.getAppLegalRequirementsAcceptedIds(prireRoApplication);
    }

    private Set<String> getEventLegalRequirementsAcceptedIds(PrireRoApplication prireRoApplication) {
        return LegalRequirementsManagerImpl.INSTANCE.getEventLegalRequirementsAcceptedIds(prireRoApplication);
    }

    /**
     * Reads MeDoc synchronously and compares the event and person ids case-insensitively. For
     * example, an installed event with ids "E1" and "p1" is reused when the reply carries "e1" and
     * "P1". A reused event keeps its initial-load flag, while a new one starts with the flag
     * false.
     */
    private PrireRoEvent createEventDocument(String nodeUrl, EventInfo eventInfo, String activationCode) throws IOException {

        final MeDoc meDoc = MeDoc.getMeDocSync();

        PrireRoServer deviceServer = prireRoApplication.getDeviceServer();
        PrireRoEvent result = null;

        String eventId= eventInfo.getEventId();
        String personId = eventInfo.getPersonId();

        // reuse the already installed event of the same person, if any
        for (PrireRoEvent value : meDoc.getEvents().values()) {
            String currentEventId = value.getEventId();
            String currentPersonId = value.getPersonId();

            if (currentEventId.equalsIgnoreCase(eventId) && currentPersonId.equalsIgnoreCase(personId)) {
                result = value;
                break;
            }
        }

        if (result == null) {
            result = new PrireRoEvent();
            result.setInitialLoadCompleted(false);
        }

        result.setServerAuthKey(eventInfo.getAuthenticationKey());
        result.setNodeUrl(nodeUrl);
        result.setEventId(eventId);
        result.setManifest(eventInfo.getAppManifest());
        result.setPersonId(personId);
        result.setPrivateKey(eventInfo.getPrivateKey());
        result.setKickbacks(eventInfo.getKickbacks());
        result.setBeforeStarts(eventInfo.getBeforeStarts());
        result.setStartWith(eventInfo.getStartWith());
        result.setActcode(activationCode);
        // The short code is the first three characters of the activation code, so "ABC123" gives
        // "ABC". A code shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        result.setShortcode(activationCode.substring(0, 3));
        // getReplsettings() is dereferenced without a null check, so the reply must carry
        // replication settings.
        result.setRcouchSyncEnabled(eventInfo.getReplsettings().isRcouchSyncEnabled());
        result.setMixPanelPid(eventInfo.getMixPanelPid());
        // A node-supplied activation UUID is used if present; otherwise a UUID is generated
        // locally and its dashes are removed.
        result.setActivationUuid(eventInfo.getActivationUuid() != null ? eventInfo.getActivationUuid() : Misc.CreateUUID().replace("-", ""));

        // The name is derived from the populated record, so this call comes after the setters
        // above.
        String eventDatabaseName = PrireRoApi.getEventLocalDatabaseName(result);

        ReportingUtils.setUsername(result.getReportingUsername());
        try {
            result.setDeviceDatabase(deviceServer.openDatabase(eventDatabaseName, true));
        } catch (DatabaseAccessException e) {
            throw new BackEndException(UiErrorsCodes.Db.CreateEventDbFailed, TranslationKeys.Activation.ActivationFailed, e);
        }

        return result;
    }

    /**
     * Called directly from doInBackground, on the same thread, when the reply contains "blockers";
     * the task then finishes with a null result.
     */
    protected abstract void onBlockersReceived(BlockersInfo info);

    /**
     * Returns at once when the event manifest declares no access validation. Otherwise it makes
     * the event the application's active event, posts the event and person ids under "params" to
     * the node's access-restriction script, and reads the script's status. A SUCCESSFUL status
     * clears the active event again; any other status throws.
     */
    private void validateEventAccess(PrireRoEvent event) throws BackEndException {
        if (event.getEventManifest().getEventAccessValidation() == null) {
            return;
        }

        prireRoApplication.setActiveEvent(event);
        String url = PrireRoApi.getNodeAppScriptUrl(event, "event-access-validation/event-access-restrictions");
        Response response;
        try {
            RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url);
            Map<String, Object> data = new HashMap<>();
            data.put("eid", event.getEventId());
            data.put("pid", event.getPersonId());
            Map<String, Object> postData = new HashMap<>();
            postData.put("params", data);
            response = remoteUrlLoader.post(postData);
        } catch (SocketTimeoutException e) {
            throw new BackEndException(UiErrorsCodes.Network.HTTPTimeOut, TranslationKeys.Activation.ServerNotReachable, e);
        } catch (IOException e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationAccessCheckError, TranslationKeys.Activation.ServerNotReachable, e);
        }

        // Any HTTP status outside 200-299 is an access-check error; the status and URL are logged
        // first.
        if (!response.isSuccessful()) {
            Timber.e("Unable to check access right. Status code: " + response.code() + ", status message: " + response.message() + " at url: " + url);
            throw new BackEndException(UiErrorsCodes.Node.ActivationAccessCheckError, TranslationKeys.Activation.ActivationFailed);
        }

        String json;
        try {
            json = response.body().string();
        } catch (IOException e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationAccessCheckDeserializationFailed, TranslationKeys.Activation.ActivationFailed, e);
        }

        AccessCheckInfo accessCheckInfo;
        try {
            accessCheckInfo = objectMapper.readValue(json, AccessCheckInfo.class);
        } catch (Exception e) {
            throw new BackEndException(UiErrorsCodes.Node.ActivationAccessCheckDeserializationFailed,
                                       TranslationKeys.Activation.ActivationFailed,
                                       e);
        }

        if (accessCheckInfo.getScriptResultStatus() != ScriptResultInfo.ScriptResultStatus.SUCCESSFUL) {
            // The script's own message is used only when the status is neither SUCCESSFUL nor
            // UNDEFINED and result data is present. Its title and body are passed to
            // BackEndException directly, not as translation keys.
            if (accessCheckInfo.getScriptResultStatus() != ScriptResultInfo.ScriptResultStatus.UNDEFINED &&
                    accessCheckInfo.hasResultData()) {
                AccessCheckErrorResult scriptResult = accessCheckInfo.getScriptResult();
                MessageInfo messageInfo = scriptResult.getMessageInfo();
                throw new BackEndException(UiErrorsCodes.Node.ActivationAccessRestricted, messageInfo.getTitle(), messageInfo.getBody());
            }

            // Every other unsuccessful outcome, UNDEFINED included, becomes a generic access-check
            // error whose cause message carries the raw script result.
            throw new BackEndException(UiErrorsCodes.Node.ActivationAccessCheckError, TranslationKeys.Activation.ActivationFailed, new IllegalArgumentException("Unable to process validation error message: " + accessCheckInfo.getScriptRawResultObj()));
        }

        prireRoApplication.setActiveEvent(null);
    }

    /**
     * An event counts as installed when any MeDoc event has the same activation code, compared
     * case-insensitively. Only an event that is not yet installed adds an ActivationEvent.
     */
    private void trackAnalyticActivationEventIfNotInstalled(PrireRoEvent eventDocument) {
        try {
            MeDoc meDoc = MeDoc.getMeDocSync();

            boolean alreadyInstalled = false;

            for (PrireRoEvent event : meDoc.getEvents().values()) {
                if (eventDocument.getActcode().equalsIgnoreCase(event.getActcode())) {
                    alreadyInstalled = true;
                    break;
                }
            }

            if (!alreadyInstalled) {

                ActivationEvent activationEvent = new ActivationEvent(eventDocument.getEventId(),
                                                                      eventDocument.getPersonId(),
                                                                      PrireRoApplication.getInstance().getAppBranding());

                AnalyticManager.getInstance().add(activationEvent);
            }

        } catch (LocalDbTask.LocalDbException e) {
            // A failure reading MeDoc is logged and swallowed, so tracking cannot fail the
            // activation.
            Timber.e(e);
        }
    }
}
