/*
 * Keeps push token state per event in three private SharedPreferences files: stored token ids,
 * events awaiting a retry, and delete endpoints whose delete failed. Event-based methods key their
 * entries with getUniqueKey, which joins the event id, the activated person id and the device
 * UDID. updateRetry, remove, markDelete and updateDelete instead take a ready-made key, so callers
 * must pass a getUniqueKey result or a key read from the getAll maps. The two getAll methods
 * return whole retry and delete maps for a caller to walk through. Every write uses apply(), which
 * changes the in-memory values at once and saves them to disk later.
 */
package com.prirero.android.pushtoken

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.prirero.android.PrireRoApplication
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.utils.AndroidUDID

/**
 * Defaults to the application singleton, and tests can pass their own. Every method opens its
 * preferences file through this instance.
 */
class PushTokenStorage @VisibleForTesting constructor(
        private val prireRoApplication: PrireRoApplication = PrireRoApplication.getInstance()) {

    companion object {
        /**
         * Maps each unique key to the stored push token id.
         */
        private const val PUSH_TOKEN_PREFERENCES = "push_token_preferences"
        /**
         * Maps each unique key to the event id that still needs a retry.
         */
        private const val PUSH_TOKEN_RETRY_PREFERENCES = "push_token_retry_preferences"
        /**
         * Maps a caller-supplied key to the endpoint whose delete call failed.
         */
        private const val PUSH_TOKEN_DELETE_FAILED_PREFERENCES = "push_token_delete_failed_preferences"
    }

    /**
     * Marking the same event twice rewrites the same key with the same event id, so it leaves one
     * entry.
     */
    fun markRetry(activeEvent: PrireRoEvent) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_RETRY_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .putString(getUniqueKey(activeEvent), activeEvent.eventId)
                .apply()
    }

    /**
     * The key must match what markRetry wrote, which is getUniqueKey of the event and not its bare
     * event id.
     */
    fun updateRetry(key: String) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_RETRY_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .remove(key)
                .apply()
    }

    /**
     * Removes a stored token by its key; a key that is not there changes nothing.
     */
    fun remove(key: String) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .remove(key)
                .apply()
    }

    /**
     * Stores the endpoint so a later pass over getAllDeleteRetryEndPoints can send the delete
     * again; a new failure under the same key replaces the old endpoint.
     */
    fun markDelete(key: String, deleteEndpoint: String) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_DELETE_FAILED_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .putString(key, deleteEndpoint)
                .apply()
    }

    /**
     * Clears a failed delete recorded by markDelete, once the delete went through.
     */
    fun updateDelete(key: String) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_DELETE_FAILED_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .remove(key)
                .apply()
    }

    fun hasRetry(activeEvent: PrireRoEvent): Boolean {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_RETRY_PREFERENCES, Context.MODE_PRIVATE)
        return sharedPreferences.contains(getUniqueKey(activeEvent))
    }

    /**
     * Tests only whether the key exists, so a stored empty id, such as one from a default
     * PushToken, still counts.
     */
    fun has(activeEvent: PrireRoEvent): Boolean {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_PREFERENCES, Context.MODE_PRIVATE)
        return sharedPreferences.contains(getUniqueKey(activeEvent))
    }

    /**
     * Keys are unique keys and values are the event ids written by markRetry.
     */
    fun getAllRetryEventIds(): Map<String, *>? {
        return prireRoApplication.getSharedPreferences(PUSH_TOKEN_RETRY_PREFERENCES, Context.MODE_PRIVATE).all
    }

    fun getAllDeleteRetryEndPoints(): Map<String, *>? {
        return prireRoApplication.getSharedPreferences(PUSH_TOKEN_DELETE_FAILED_PREFERENCES, Context.MODE_PRIVATE).all
    }

    /**
     * Returns null when no token was stored under this event's unique key.
     */
    fun getRequestPushTokenInPreferences(activeEvent: PrireRoEvent): String? {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_PREFERENCES, Context.MODE_PRIVATE)
        return sharedPreferences.getString(getUniqueKey(activeEvent), null)
    }

    /**
     * Overwrites any earlier token stored for the same event, person and device.
     */
    fun store(activeEvent: PrireRoEvent, pushToken: PushToken) {
        val sharedPreferences = prireRoApplication.getSharedPreferences(PUSH_TOKEN_PREFERENCES, Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .putString(getUniqueKey(activeEvent), pushToken.pushTokenId)
                .apply()
    }

    // Key combines event, activated person and device so tokens are kept apart per user and device
    fun getUniqueKey(prireRoEvent: PrireRoEvent): String {
        // Example: eventId "e1", person id "p2" and UDID "d3" give "e1p2d3", since the parts are
        // joined with no separator.
        return prireRoEvent.eventId + prireRoEvent.activatedPerson.id + AndroidUDID.getUdid()
    }
}
