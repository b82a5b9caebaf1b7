/*
 * Holds the active person's properties in one static map shared by every instance, and lets
 * scripts listen for changes to that person. Static methods fill or replace the map, with
 * extension entries nested under the "_ext" key. Instance methods read from the map. The listener
 * methods look up the current person id and pass the call to the shared change tracker, failing
 * verification when no person is active.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.prirero.android.metadata.DocsId;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class AsActPax extends JsAwareObject {
	private static final long serialVersionUID = -4369321193544088110L;
	public static Map<String, Object> properties = new HashMap<>();

	private static JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();

	public static void addActivatedPersonExtensionProperty(String key, Object value) {

		// Keys go into the nested "_ext" map, which is created and stored on first use so later
		// keys land in the same map; for example adding ("a",1) then ("b",2) leaves _ext = {a:1,
		// b:2}.
		Map extension = CouchTyper.toNullableMap(AsActPax.properties.get("_ext"));
		if (extension == null) {
			extension = new HashMap();
			AsActPax.properties.put("_ext",extension);
		}
		extension.put(key, value);

	}

	public static void addProperty(String key, Object value) {
		AsActPax.properties.put(key, value);
	}

	public static void setProperties(Map<String, Object> properties) {
		// Swaps the shared map itself, so every instance reads the new map from then on.
		AsActPax.properties = properties;
	}

    /**
     * Hands out the shared map, not a copy, so changes made through it are seen by every instance.
     */
    public Map<String, Object> toObject() {
        return properties;
    }

	public Object get(String key) {
		return properties.get(key);
	}

	public String addEventListener(String eventType, @NonNull AsFunctionListener listener) {

		// Only "change" events are accepted; any other type fails Guava verification with a
		// VerifyException.
		Verify.verify("change".equals(eventType), "Unsupported event: " + eventType);

		String personId = DocsId.getPerson();
		Verify.verifyNotNull(personId, "No Active Person for now");
		return jsDocChangeTracker.addJsListener(personId, listener);
	}

	public void removeAllEventListeners() {
		String personId = DocsId.getPerson();
		Verify.verifyNotNull(personId, "No Active Person for now");
		jsDocChangeTracker.removeAllDocJsListeners(personId);
	}

	/**
	 * Unlike the other listener methods, this one does not check for an active person.
	 */
	public void removeEventListener(String listenerId) {
		jsDocChangeTracker.removeJsListener(listenerId);
	}

}
