/*
 * Gives scripts access to the event node: HTTP requests against the node API URL, the node and
 * database URLs of the active event, and change listeners. The API URL and uuid are static and are
 * set through setNodeInfo, which also triggers every registered listener so scripts learn that the
 * node info changed. Listeners live in one static map shared by all instances and keyed by
 * pending-listener id.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.prirero.android.api.PrireRoApi;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class AsNode extends JsAwareObject {
	private static final long serialVersionUID = -1432631235586524469L;
	public static String eventNodeApiUrl;
	public static String uuid;

	protected static final String TAG = AsNode.class.getSimpleName();
	/**
	 * Created by the first constructor call; the static methods check for null and do nothing
	 * before that.
	 */
	private static Map<String, AsPendingListener> nodeListeners;

	public AsNode() {
		if (nodeListeners == null) {
			nodeListeners = new HashMap<>();
		}
	}

	public static void clearListeners() {
		if (nodeListeners != null) {
			nodeListeners.clear();
		}
	}

	public static void setNodeInfo(String url, String uuid) {
		AsNode.eventNodeApiUrl = url;
		AsNode.uuid = uuid;
		if (nodeListeners != null) {
			for (AsPendingListener asListener : nodeListeners.values()) {
				// Every listener registered through addEventListener is fired each time node info
				// is set, even if the values did not change.
				asListener.trigger();
			}
		}
	}


	public void request(Object p, @NonNull AsFunction cb) {
		executeAppScriptsWorkers(() -> {
			final String nodeUrl;
			final String path;

			final Map<String, Object> params;
			Map<String, Object> data = null;

			// A string is used as the path itself, with no parameters; anything else is cast to a
			// map that carries a path key along with the request parameters.
			if (p instanceof String) { // hand written nodeUrl path
				nodeUrl = CouchTyper.toString(p);
				params = null;
			} else { // built struct object
				nodeUrl = null;
				params = (Map<String, Object>) p;
			}

			if (params != null) {
				path = CouchTyper.toString(params.get("path"));
			} else {
				path = nodeUrl;
			}

			// Example: an API URL base and a path items/1 give base/items/1.
			final String url = eventNodeApiUrl + '/' + path;

			Map<String, Object> error = null;
			try {
				data = AsContext.asHttpRequest(url, params);

			} catch (UnknownHostException e) {
				PrireRoLog.w(TAG, "UnknownHostException: " + RhinoUtils.toJson(p, true), e);
				error = new HashMap<>();
				error.put("error_code", 4000);
				error.put("message", "No connection with server");
			} catch (Exception e) {
				PrireRoLog.w(TAG, "Request failed. Incoming data: " + RhinoUtils.toJson(p, true), e);
				error = Collections.singletonMap("message", e.getMessage());
			}

			// The callback receives the error first and the data second: on success the error is
			// null, and on failure the data is null.
			return toArray(error, data);

		}, cb);
	}

	public String getUrl() {
		// Read from the active event, not from the eventNodeApiUrl that request uses.
		return getApp().getActiveEvent().getNodeUrl();
	}

	public String getUuid() {
		return uuid;
	}


	public String getDbUrl() {
		return PrireRoApi.getNodeDatabaseUrl(getApp().getActiveEvent());
	}

	public String addEventListener(String type, @NonNull AsFunctionListener cb) {
		// Only the change type with a callback is accepted; anything else returns null and
		// registers nothing.
		if (!"change".equals(type) || cb == null) {
			return null;
		}

		AsPendingListener pendingListener = toPendingListener(cb);

		nodeListeners.put(pendingListener.getId(), pendingListener);
		// This id is the key that removeEventListener takes.
		return pendingListener.getId();
	}

	public void removeEventListener(String id) {
		nodeListeners.remove(id);
	}

	public void removeAllEventListeners() {
		nodeListeners.clear();
	}

}
