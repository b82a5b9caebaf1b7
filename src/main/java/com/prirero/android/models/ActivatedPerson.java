/*
 * Wraps a person document held as a raw key-value map. newInstance reads typed fields out of the
 * map, with a default for each key, and keeps the map itself as the backing store; updateInstance
 * merges new values into that map and builds a new instance from it. The typed fields are a
 * snapshot taken at construction. getVaultEmail, mapRepresentation and the two key setters work on
 * the live map, so later writes to the map show up there but not in the typed getters. The static
 * helpers return the caller's default for missing, null or wrongly typed values.
 */
package com.prirero.android.models;

import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivatedPerson extends PrireRoDocument {

	@JsonProperty("fname")
	private String fName;

	@JsonProperty("fp_status")
	private String fpStatus;

	@JsonProperty("fp_vault")
	private String fpVault;

	@JsonProperty("lname")
	private String lName;

	@JsonProperty("do_not_track")
	private boolean doNotTrack;

	@JsonProperty("email")
	private String email;

	/**
	 * Holds the "_ext" object; newInstance gives an empty HashMap when the key is missing, null or
	 * not a map.
	 */
	@JsonProperty("_ext")
	private Map<String, Object> activatedPersonExtensionsMap;

	@JsonIgnore
	private Map<String, Object> activatedPersonMap;

	private ActivatedPerson() {}

	@SuppressWarnings("unchecked")
	@VisibleForTesting
	public static Boolean getBooleanValueOrDefault(Map map, Object key, Boolean defaultValue) {
		try {
			if (map.containsKey(key) && map.get(key) != null) {
				return (Boolean) map.get(key);
			}
		} catch (ClassCastException classCastException) {
			Timber.w(classCastException);
		}

		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	@VisibleForTesting
	public static Map getMapValueOrDefault(Map map, Object key, Map defaultValue) {
		try {
			if (map.containsKey(key) && map.get(key) != null) {
				return (Map) map.get(key);
			}
		} catch (ClassCastException classCastException) {
			Timber.w(classCastException);
		}

		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	@VisibleForTesting
	public static String getStringValueOrDefault(Map map, Object key, String defaultValue) {
		// No cast happens here: String.valueOf turns any non-null value into text, so a number 42
		// comes back as "42" rather than the default.
		if (map.containsKey(key) && map.get(key) != null) {
			return String.valueOf(map.get(key));
		}

		return defaultValue;
	}


	@SuppressWarnings("unchecked")
	public static ActivatedPerson newInstance(Map mapValues) {
		ActivatedPerson activatedPerson = new ActivatedPerson();

		// "_id" falls back to "" but "_rev" falls back to null, so a map without a revision yields
		// a null revision.
		activatedPerson.id = getStringValueOrDefault(mapValues, "_id", "");

		activatedPerson.revision = getStringValueOrDefault(mapValues, "_rev", null);

		activatedPerson.fName = getStringValueOrDefault(mapValues, "fname", "");

		activatedPerson.fpStatus = getStringValueOrDefault(mapValues, "fp_status", "");

		activatedPerson.fpVault = getStringValueOrDefault(mapValues, "fp_vault", "");

		activatedPerson.lName = getStringValueOrDefault(mapValues, "lname", "");

		// With a non-null default the helper never returns null here, so unboxing into the boolean
		// field cannot fail.
		activatedPerson.doNotTrack = getBooleanValueOrDefault(mapValues, "do_not_track", false);

		activatedPerson.email = getStringValueOrDefault(mapValues, "email", "");

		activatedPerson.activatedPersonExtensionsMap = getMapValueOrDefault(mapValues, "_ext", new HashMap<>());

		// Stores the passed map itself, so later writes through the key setters or updateInstance
		// also change the caller's map.
		activatedPerson.setActivatedPersonMap(mapValues);

		return activatedPerson;
	}

	@SuppressWarnings("unchecked")
	public static ActivatedPerson updateInstance(ActivatedPerson documentToUpdate, Map values) throws NullPointerException {

		if (documentToUpdate == null || values == null) {
			throw new NullPointerException("documentToUpdate or values are NULL");
		}

		// mapRepresentation returns the document's own map, so putAll writes into
		// documentToUpdate's map as well, and the returned instance shares that same map. Keys in
		// values replace existing ones.
		Map mapRepresentation = documentToUpdate.mapRepresentation();

		mapRepresentation.putAll(values);

		return newInstance(mapRepresentation);
	}

	public Map<String, Object> getActivatedPersonExtensionsMap() {
		return activatedPersonExtensionsMap;
	}

	public String getEmail() {
		return email;
	}

	public String getFName() {
		return fName;
	}

	public String getFpStatus() {
		return fpStatus;
	}

	public String getFpVault() {
		return fpVault;
	}

	public String getLName() {
		return lName;
	}

	@SuppressWarnings("unchecked")
	public String getVaultEmail() {
		// Reads from the live map rather than the email field, so it reflects changes made to the
		// map after construction.
		return getStringValueOrDefault(activatedPersonMap, "email", "");
	}

	public boolean isDoNotTrack() {
		return doNotTrack;
	}

	public Map<String, Object> mapRepresentation() {
		return activatedPersonMap;
	}

	public void setActivatedPersonExtensionsMap(Map activatedPersonExtensionsMap) {
		this.activatedPersonExtensionsMap = activatedPersonExtensionsMap;
	}

	public void setActivatedPersonMap(Map activatedPersonMap) {
		this.activatedPersonMap = activatedPersonMap;
	}

	public void setPrivateKey(String privateKey) {
		// Writes into the backing map only; no typed field mirrors "private_key", so it shows up
		// only through mapRepresentation. This needs a map set by newInstance or
		// setActivatedPersonMap.
		activatedPersonMap.put("private_key", privateKey);
	}

	public void setServerAuthKey(String serverAuthKey) {
		activatedPersonMap.put("auth_key", serverAuthKey);
	}

}
