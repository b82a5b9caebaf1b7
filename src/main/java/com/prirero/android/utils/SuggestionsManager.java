package com.prirero.android.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open suggestion popups' state by block id, so a block whose view is rebuilt (e.g. on
 * rotation or when it is scrolled back into view) can show its suggestions again. Held for the
 * life of the process; a block removes its entry when its popup is dismissed for good.
 */
public final class SuggestionsManager {

    private static final SuggestionsManager INSTANCE = new SuggestionsManager();

    /**
     * ConcurrentHashMap rejects null keys and values, so putting null throws NullPointerException;
     * removing an entry is the way to clear it.
     */
    private final Map<String, Object> suggestions = new ConcurrentHashMap<>();

    private SuggestionsManager() {
    }

    public static SuggestionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The live map, keyed by block id; callers put, get and remove entries directly.
     */
    public Map<String, Object> getSuggestions() {
        return suggestions;
    }
}
