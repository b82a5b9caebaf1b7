/*
 * Translates strings and translation maps for scripts through TrHelper. Each method tries a
 * primary language, then a secondary one.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.Locale;
import java.util.Map;

public class AsInternationalization extends JsAwareObject {

    private static final long serialVersionUID = -8607995161437588063L;
    private final TrHelper mTrHelper;

    public AsInternationalization() {
        mTrHelper = TrHelper.getInstance();
    }

    public String getEventOrDefaultLanguage() {
        return TrHelper.getInstance().getEventOrDefaultLanguage();
    }

    public String getLocale() {

        // The default language is returned lowercased.
        return TrHelper.getInstance().getDefaultLanguage().toLowerCase();
    }

    /**
     * Non-string content is returned unchanged. The primary language is the argument named
     * fallbackLanguage, or else the event's default; the secondary is the argument named language,
     * or else English "en". A lookup that returns the key itself counts as a miss, so tr("hello",
     * undefined, "fr") tries the event language first and then "fr".
     */
    public Object tr(Object content, Object fallbackLanguage, Object language) {

        if (!(content instanceof String)) {
            return content;
        }
        String key = CouchTyper.toString(content);

        String defaultEventLanguage = getEventOrDefaultLanguage();
        String defaultLanguage = Locale.ENGLISH.getLanguage();

        String primaryLanguage = !isNullOrUndefined(fallbackLanguage) ? CouchTyper.toString(fallbackLanguage) : defaultEventLanguage;
        String secondaryLanguage = !isNullOrUndefined(language) ? CouchTyper.toString(language) : defaultLanguage;

        String result;
        result = mTrHelper.findWithProvidedLanguage(key, primaryLanguage);
        if (!result.equals(key)) {
            return result;
        }

        return mTrHelper.findWithProvidedLanguage(key, secondaryLanguage);
    }

    /**
     * Uses the same language order as tr, but on a map of translations. Non-map content is
     * returned unchanged, and a null result from the primary language moves the lookup on to the
     * secondary one.
     */
    public Object trdata(Object content, Object fallbackLanguage, Object language) {

        if (!(content instanceof Map)) {
            return content;
        }
        Map<String, Object> map = CouchTyper.toMap(content);

        String defaultEventLanguage = getEventOrDefaultLanguage();
        String defaultLanguage = Locale.ENGLISH.getLanguage();

        String primaryLanguage = !isNullOrUndefined(fallbackLanguage) ? CouchTyper.toString(fallbackLanguage) : defaultEventLanguage;
        String secondaryLanguage = !isNullOrUndefined(language) ? CouchTyper.toString(language) : defaultLanguage;

        String result = mTrHelper.getTranslationForLanguage(primaryLanguage, map);
        if (result != null) {
            return result;
        }
        return mTrHelper.getTranslationForLanguage(secondaryLanguage, map);
    }
}
