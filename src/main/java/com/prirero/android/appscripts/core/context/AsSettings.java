/*
 * Reads the active event's settings document for scripts and notifies them when it changes. A
 * lookup takes a dotted path or a list of keys and walks the nested maps. A map result is wrapped
 * as an AsSubSettings object through the JS engine, and a leaf value is returned as it is. Change
 * listeners are kept by the shared change tracker under the settings document name.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AsSettings extends JsAwareObject {
	private static final long serialVersionUID = -2404619263878694432L;

	@NonNull
	@VisibleForTesting
	public static JsObjectAdapter<AsSubSettings> createSubSettings(Map properties) {
		AsSubSettings subSettings = new AsSubSettings(properties);
		return getJsEngineStatic().newJsAdapter(subSettings);
	}

	private static JsEngine<?, ?> getJsEngineStatic() {
		return JsEngine.getInstance();
	}

	@VisibleForTesting
	public Map<String, Object> getProperties() {
		// The settings are read again from the active event on every call, so a lookup always sees
		// the current document.
		return getApp().getActiveEvent().getSettingsDocument().asMap();
	}

	public Object get(Object pathOrList) {
		if (pathOrList instanceof String) {
			return getParam((String) pathOrList, getProperties());
		} else {
			// Any argument that is not a string is cast to a list of keys.
			List keysList = (List) pathOrList;
			return getParamList(keysList, getProperties());
		}
	}

	public static Object getParam(String key, Map<String, Object> configMap) {
		if (configMap == null) {
			return null;
		}

		// Example: a.b.c is split into [a, b, c] and walked by getParamList, while a key with no
		// dot is read directly from the top-level map.
		Object object = !key.contains(".") ? configMap.get(key) : getParamList(Arrays.asList(key.split("\\.")), configMap);
		return object instanceof Map ? createSubSettings((Map)object) : object;
	}


	public static Object getParamList(List<String> keyList, Map<String, Object> configMap) {
		Map<String, Object> currentMap = configMap;
		Object currentObj = null;
		for (String key : keyList) {
			// Any missing or null key along the path ends the walk with null.
			if (currentMap.get(key) == null) {
				return null;
			}
			// Example: keys [a, b] on {a: {b: 5}} step into the inner map at a and return 5 at b.
			// A value that is not a map leaves currentMap unchanged, so the next key is looked up
			// in that same map.
			if (currentMap.get(key) instanceof Map) {
				currentMap = (Map<String, Object>) currentMap.get(key);
				currentObj = currentMap;
			} else {
				currentObj = currentMap.get(key);
			}
		}
		return currentObj instanceof Map ? createSubSettings((Map)currentObj) : currentObj;
	}


	/**
	 * Actually, only change-event is supported
	 */
	public String addEventListener(String type, @NonNull AsFunctionListener cb) {
		// Any other type throws Guava's VerifyException.
		Verify.verify("change".equals(type), "Unsupported event: " + type);

		return getJsDocChangeTracker().addJsListener("settings", cb);
	}

	public void removeEventListener(String id) {
		getJsDocChangeTracker().removeJsListener(id);
	}

	public void removeAllEventListeners() {
		// Removes every script listener that the tracker holds for the settings document.
		getJsDocChangeTracker().removeAllDocJsListeners("settings");
	}

	public static JsChangeTracker getJsDocChangeTracker() {
		return JsChangeTracker.getInstance();
	}

	public Map<String, Object> toObject() {
		return getProperties();
	}
}
