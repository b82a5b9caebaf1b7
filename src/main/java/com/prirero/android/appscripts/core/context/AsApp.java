/*
 * Exposes app-level operations to scripts: app info, activating events by activation code, opening
 * the landing event, running an app script on the device or on a remote node, launching another
 * app and showing the app lock. Asynchronous operations run their work through
 * executeAppScriptsWorkers and pass the returned array to an AsFunction callback, with an error
 * (or null) first and a result second. Activation goes through activateOrShowLegalRequirements: an
 * installed event is activated directly, otherwise legal requirements for the code's first three
 * characters are downloaded and a policy dialog comes before activation. activate throttles
 * repeated calls and posts its work to the main thread. The crypto and invitations helpers are
 * created lazily and cached per instance.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.fragments.sync.data.SyncParams;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import timber.log.Timber;

public class AsApp extends JsAwareObject {
	private static final long serialVersionUID = -4195052178384986295L;
	/**
	 * Static, so a change is seen by every instance through getType.
	 */
	public static String type = "pod";

	private JsObjectAdapter<AsCrypto> crypto;
	private JsObjectAdapter<AsAppInvitations> invitations;
	/**
	 * Static time of the last activation that actually started a sync; it drives the 5-second
	 * throttle in activate.
	 */
	private static long lastActivateExecution;

	public static void activate(final String actcode) {
		final Runnable runnable;
		final PrireRoEvent event;

		// The event is null when there is no cached me document or no installed event has this
		// code.
		if (MeDoc.getCachedMeDocument() != null) {
			event = MeDoc.getCachedMeDocument().getEvent(actcode);
		} else {
			event = null;
		}
		// ignore repeated activations within 5 seconds
		if (System.currentTimeMillis() < lastActivateExecution + TimeUnit.SECONDS.toMillis(5)) {
			return;
		}
		// The timestamp is set only inside the runnable, when a sync really starts; a sync at t=0
		// makes a call at t=3s return early, while a call at t=6s proceeds.
		runnable = new Runnable() {
			@Override
			public void run() {
				// Re-activating the event that is already active does nothing; installed events
				// sync as a pending event, and unknown codes start a sync flagged as an invitation
				// opened from the event list.
				if (event == null || !event.equals(PrireRoApplication.getInstance().getActiveEvent())) {
					lastActivateExecution = System.currentTimeMillis();
					BottomNavUtils.remove(PrireRoApplication.getInstance().getJsFragmentManager());
					if (event != null) {
						SyncFragment.startSyncFragmentWithPendingEvent(event);
					} else {
						SyncParams params = SyncParams.INSTANCE.isAnInvitation(true).openedFromEventList(true);
						SyncFragment.startSyncFragmentWithActCode(actcode, params);
					}

				}
			}
		};
		// Posting to the main looper keeps the fragment work on the main thread whatever thread
		// calls activate.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Installed events skip the legal requirements step.
	 */
	private void activateOrShowLegalRequirements(final String activationCode) {

		PrireRoEvent prireRoEvent;
		if (MeDoc.getCachedMeDocument() != null) {
			prireRoEvent = MeDoc.getCachedMeDocument().getEvent(activationCode);
		} else {
			prireRoEvent = null;
		}

		if (prireRoEvent != null) {
			activate(activationCode);
		} else {
			downloadLegalRequirements(activationCode);
		}
	}

	private void downloadLegalRequirements(final String activationCode) {

		String shortCode = "";

		// Uses the first three characters as the short code, e.g. "ABC123" gives "ABC"; shorter
		// codes keep the initial value.
		if (!activationCode.isEmpty() && activationCode.length() >= 3) {
			shortCode = activationCode.substring(0, 3);
		}

		// On success the policy dialog is shown, and activation happens only from it; when no
		// requirements exist the code is activated at once; a failed download logs and shows a
		// generic error without activating.
		LegalRequirementsManagerImpl.INSTANCE.getLegalRequirementsForBrandAndShortCode(getApp().getAppBranding(), shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
			@Override
			public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
				showPolicyDialog(activationCode, legalRequirements);
			}

			@Override
			public void onDownloadFailed(@NonNull Throwable throwable) {
				Timber.e(throwable.toString());
				ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
			}

			@Override
			public void onDownloadMissing() {
				activate(activationCode);
			}
		}, "AsApp");
	}

	/**
	 * Jackson target for the node's activate response, mapping the "auth_key" field.
	 */
	public static class AuthKeyResponse {
		@JsonProperty("auth_key")
		public String authKey;
	}

	@Nullable
	private Invitation findInvitation(List<Invitation> invitations, String actcode) {
		if (invitations == null) return null;

		for (Invitation invitation: invitations) {
			if (actcode.equals(invitation.actcode)) {
				return invitation;
			} else if (invitation.invitations != null) {
				Invitation subInvitation = findInvitation(invitation.invitations, actcode);
				if (subInvitation != null) return subInvitation;
			}
		}

		return null;
	}

	/**
	 * Blank codes return without calling the callback. Otherwise the callback runs with no
	 * arguments as soon as activation is requested, before the posted activation work has run.
	 */
	public void activateEvent(@Nullable final String activationCode, @Nullable AsFunction callback) {
		if (Strings.isNullOrEmpty(activationCode)) {
			return;
		}
		activateOrShowLegalRequirements(activationCode);
		if (callback != null) {
			callback.call();
		}
	}

	public void openLandingEvent(AsFunction callback){
		// Reports an error when no event is active. The landing event id is read synchronously
		// from the local database, and a database error is treated as having no landing event.
		executeAppScriptsWorkers(() -> {
			if (getApp().getActiveEvent() == null) {
				return toArray(toErrorMap("No active event"));
			} else {
				String landingEvent;
				try {
					landingEvent = MeDoc.getMeDocSync().getLandingEvent();
				} catch (LocalDbTask.LocalDbException e) {
					Timber.e(e);
					landingEvent = null;
				}
				if (landingEvent != null) {
					// The first installed event with the landing event id is activated through its
					// own activation code; an error is reported if none is installed.
					final PrireRoEvent prireRoEvent = getPrireroEvent(MeDoc.getCachedMeDocument(), landingEvent);
					if (prireRoEvent != null) { //landing event is installed
						activate(prireRoEvent.getActcode());
						return toArray();
					} else {
						return toArray(toErrorMap("Landing event not installed"), null);
					}
				}
				return toArray(toErrorMap("No landing event"), null);
			}
		},callback);
	}

	@Nullable
	private PrireRoEvent getPrireroEvent(@NonNull final MeDoc meDoc, @NonNull String landingEvent) {
		PrireRoEvent prireRoEvent = null;

		if (!meDoc.getEventsByEventId(landingEvent).isEmpty()) {
			prireRoEvent = meDoc.getEventsByEventId(landingEvent).get(0);
		}

		return prireRoEvent;
	}

	public void runAppScriptInEvent(final Map params, @NonNull AsFunction callback) throws IllegalAccessException, InvocationTargetException, InstantiationException {

		// The invitations adapter and params are read on the calling thread before the worker
		// runs, so reflection failures from creating the adapter are thrown to the caller instead
		// of reaching the callback.
		final AsAppInvitations asAppInvitations = getInvitations().getAdaptee();

		final String actcode = CouchTyper.toString(params.get("actcode"), null);
		final String jsPath = CouchTyper.toString(params.get("path"), null);
		final Map jsParams = CouchTyper.toMap(params.get("params"));

		executeAppScriptsWorkers(() -> {

			if (actcode == null || jsPath == null) {
				return toArray(Collections.singletonMap("message", "actcode or path missing from the config"));
			}

			final List<Invitation> invitations;
			try {
				invitations = asAppInvitations.getAppInvitations();
			} catch (Exception e) {
				return toArray(Collections.singletonMap("message", "Unable to load invitations"), null);
			}
			Invitation invitation = findInvitation(invitations, actcode);

			if (invitation == null) {
				return toArray(Collections.singletonMap("message", "No invitation found with this actcode"), null);
			}

			String eventId = invitation.eid;
			String pid = invitation.pid;

			// The script is handed to EventHelper.onActiveEvent for the invitation's event id and
			// pid, and activation of the invitation's code is then requested. The script's outcome
			// never reaches the JS callback, which gets a null error and null result once
			// activation is requested; script errors are only logged.
			EventHelper.onActiveEvent(eventId, pid, event -> {
				AppScriptInfo info = new AppScriptInfo();
				info.setJsPath(jsPath);
				info.setParams(jsParams);
				AsExecutors.getAsExecutor().runScript(info, new OnScriptExecutedCallBack() {
					@Override
					public void onErrorResult(Throwable error) {
						PrireRoLog.e(AsApp.class.getSimpleName(), "Error at execution of AppScript", error);
					}

					@Override
					public void onSuccessResult(Object o) {
					}
				});

			});

			activate(invitation.actcode);
			return toArray(null, null);

		}, callback);
	}

	/**
	 * Runs the script on the invitation's node instead of on the device: the activation code is
	 * exchanged for an auth key, then the params are posted to the node's script URL and the
	 * parsed JSON body is returned as the result. Every failure returns a single message map.
	 */
	public void runRemoteAppScript(final Map params, @NonNull AsFunction callback) throws IllegalAccessException, InvocationTargetException, InstantiationException {

		final AsAppInvitations asAppInvitations = getInvitations().getAdaptee();

		final String actcode = CouchTyper.toString(params.get("actcode"), null);
		final String jsPath = CouchTyper.toString(params.get("path"), null);
		final Map jsParams = CouchTyper.toMap(params.get("params"));

		executeAppScriptsWorkers(() -> {

			if (actcode == null || jsPath == null) {
				return toArray(Collections.singletonMap("message", "actcode or path missing from the config"));
			}

			final List<Invitation> invitations;
			try {
				invitations = asAppInvitations.getAppInvitations();
			} catch (Exception e) {
				return toArray(Collections.singletonMap("message", "Unable to load invitations"));
			}
			Invitation invitation = findInvitation(invitations, actcode);

			if (invitation == null) {
				return toArray(Collections.singletonMap("message", "No invitation found with this actcode"));
			}

			String authKey;
			try {
				Map<String, Object> inputData = new HashMap<>();
				inputData.put("code", invitation.actcode);

				// Sends the invitation's activation code as "code" and reads the whole response
				// body as a string before parsing out auth_key.
				String response = PrireRoNode.activateAuth(invitation.nodeUrl, invitation.eid, inputData).body().string();
				AuthKeyResponse authKeyResponse = ObjectMapperFactory.getObjectMapper().readValue(response, AuthKeyResponse.class);
				authKey = authKeyResponse.authKey;
			} catch (Exception e) {
				PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to call /activate api on node", e);
				return toArray(Collections.singletonMap("message", "Unable to call /activate api on node"));
			}

			// This event exists only in memory and carries the node URL, event id and auth key to
			// the URL builder and the loader; it is not installed.
			PrireRoEvent event = new PrireRoEvent();
			event.setNodeUrl(invitation.nodeUrl);
			event.setEventId(invitation.eid);
			event.setServerAuthKey(authKey);

			String url = PrireRoApi.getNodeAppScriptUrl(event, jsPath);
			RemoteUrlLoader requestLoader = new RemoteUrlLoader(url, event, null, false);

			Map<String, Object> parameters = new HashMap<>();
			// When jsParams is null the posted body has no "params" entry.
			if (jsParams != null) {
				parameters.put("params", jsParams);
			}

			try {
				Response response = requestLoader.post(parameters);
				if (!response.isSuccessful()) {
					return toArray(Collections.singletonMap("message", "unable to execute appscript on node"));
				}

				InputStream bodyStream = response.body().byteStream();
				// Parsed as a generic Object, so the result can be a map, list or scalar exactly
				// as the node's JSON holds it.
				Object mappedResult = ObjectMapperFactory.getObjectMapper().readValue(bodyStream, Object.class);

				return toArray(null, mappedResult);
			} catch (IOException e) {
				PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to execute appscript on node", e);
				return toArray(Collections.singletonMap("message", "Unable to execute appscript on node"));
			}

		}, callback);
	}

	public AsApp() {
	}

	public String getScheme() {
		return getApp().getAppSchemeId();
	}

	public String getTheme() {
		return getApp().getAppBranding();
	}

	/**
	 * Reads a static flag kept by PrireRoActivity, not this instance's state.
	 */
	public boolean getIsVisible() {
		return PrireRoActivity.mIsAppForeground;
	}

	/**
	 * Without android_package the url runs as an in-app navigation action and reports true. With a
	 * package, its launch intent is started from the current activity (request code 27083) when
	 * the app is visible, else from the application. A package with no launch intent reports
	 * "could not open app" and false.
	 */
	public void openApp(final Map params, @NonNull final AsFunction callback) {
		final String url = CouchTyper.toString(params.get("url"), null);
		final String appScheme = CouchTyper.toString(params.get("android_package"), null);
		executeAppScriptsWorkers(() -> {
			Map data = new HashMap<>();
			if (Strings.isNullOrEmpty(appScheme)) {
				NavEventsUtils.runAction(url, new RenderValues());
				return toArray(null, Boolean.TRUE);
			}

			Intent intent = getApp().getPackageManager()
							.getLaunchIntentForPackage( appScheme );
			if (intent != null) {
				if (getApp().isVisible()) {
					getApp().getCurrentActivity().startActivityForResult(intent,27083);
				} else {
					getApp().startActivity(intent);
				}
				return toArray(null, Boolean.TRUE);
			} else {
				return toArray("could not open app", Boolean.FALSE);
			}

		},callback);
	}

	public String getBuildDate() {
		return getApp().getAppBuildDate();
	}

	public String getType() {
		return type;
	}

	/**
	 * Created on first access and then reused for this AsApp instance.
	 */
	public JsObjectAdapter<AsCrypto> getCrypto() throws IllegalAccessException, InstantiationException, InvocationTargetException {
		if (crypto == null) {
			crypto =  getJsEngine().newObject(AsCrypto.class);
		}
		return crypto;
	}

	/**
	 * Cached per instance, so runAppScriptInEvent and runRemoteAppScript share the invitations
	 * list this helper keeps.
	 */
	public JsObjectAdapter<AsAppInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
		if (invitations == null) {
			invitations =  getJsEngine().newObject(AsAppInvitations.class);
		}
		return invitations;
	}

	public String getVersion() {
		return AppHelper.INSTANCE.getAppVersion();
	}

	/**
	 * Returns null when there is no cached me document; unlike openLandingEvent, it does not read
	 * the local database.
	 */
	public String getLandingEvent() {
		MeDoc meDoc = MeDoc.getCachedMeDocument();
		return meDoc != null ? meDoc.getLandingEvent() : null;
	}

	/**
	 * Reports an error when the lock is disabled or not set; otherwise the lock is requested once
	 * an activity is visible. The error, null on success, is passed to
	 * executeFunctionOnCurrentEventLoop at once, without waiting for the lock screen.
	 */
	public void lock(AsFunction asFunction) {
		String error = null;
		AppLockManager appLockManager = AppLockManager.getInstance();
		if (!appLockManager.isLockEnabled()) {
			error = "App lock is not enabled!";
		} else if (!appLockManager.isLockSet()){
			error = "App lock is not set!";
		} else {
			AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
				appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, fragmentManager);
			});
		}
		executeFunctionOnCurrentEventLoop(asFunction, error);
	}

	private void showPolicyDialog(final String activationCode, final ArrayList<LegalRequirement> legalRequirements) {
		AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
			// The tag check stops a second policy dialog from stacking on one that is already
			// showing.
			if (fragmentManager.findFragmentByTag("event_policy_dialog") == null) {
				// The lambda given to the dialog activates the code, so activation only happens
				// through the dialog.
				EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> AsApp.activate(activationCode));
				Bundle legalRequirementsBundle = new Bundle();
				legalRequirementsBundle.putSerializable("legal_requirements", legalRequirements);
				eventPolicyDialog.setArguments(legalRequirementsBundle);
				eventPolicyDialog.show(fragmentManager, "event_policy_dialog");
			}
		});
	}
}
