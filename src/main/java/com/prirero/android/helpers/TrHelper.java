package com.prirero.android.helpers;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utils for translation.
 */
@Singleton
public class TrHelper {
    public static TrHelper instance;
    private final PrireRoApplication mApp = PrireRoApplication.getInstance();

    @Inject
    TrHelper() {
    }

    /**
     * Lazy singleton; getAllowedLanguages locks on the same class monitor as this method.
     */
    public static synchronized TrHelper getInstance() {
        if (instance == null)
            instance = new TrHelper();

        return instance;
    }

    public String find(String translationKey) {
        return findInner(translationKey, getGlobalTrDocument());
    }

    public String find(String translationKey, Map<String, Object> customTrMap) {
        return findInner(translationKey, customTrMap);
    }

    public String findAndFormat(String translationKey, Object... args) {
        return String.format(findInner(translationKey, getGlobalTrDocument()), args);
    }

    public String findWithProvidedLanguage(String translationKey, String language) {
        return findInner(translationKey, getGlobalTrDocument(), language);
    }

    public String findWithProvidedLanguage(final String translationKey, final Map<String, Object> customTrMap, final String language) {
        return findInner(translationKey, customTrMap, language);
    }

    /**
     * Finds string definition in the bundled offline TR_document, using the system locale.
     *
     * @param translationKey translation dot-separated key. Example: "nativeString.otherString"
     * @return translation for specified key or translation key itself if such key was not found
     */
    public String findBundled(String translationKey) {
        return findInner(translationKey, mApp.getBundledTrDocument(), null, true);
    }

    /**
     * Finds string definition in the bundled offline TR_document AND formats it.
     *
     * @param translationKey translation key. Example: "nativeString.otherString"
     * @param args           parameters to insert to TR doc
     * @return translation for specified key or translation key itself if such key was not found
     */
    public String findBundledAndFormat(String translationKey, Object... args) {
        return String.format(findInner(translationKey, mApp.getBundledTrDocument()), args);
    }

    /**
     * Finds string definition in the sub-document of the event's TR_document stored under the given flavor.
     *
     * @param translationKey translation key. Example: "nativeString.otherString"
     * @return translation for specified key or translation key itself if such key was not found
     */
    public String findNative(String translationKey, String mFlavor) {
        // A missing flavor gives a null map, and findInner then returns the key.
        return findInner(translationKey, (Map<String, Object>) getGlobalTrDocument().get(mFlavor));
    }

    public String findNative(final String translationKey, final String mFlavor, final Map<String, Object> customTrMap) {
        // With no custom map, only the flavor sub-document of the global document is searched.
        if (customTrMap == null || customTrMap.isEmpty()) {
            return findNative(translationKey, mFlavor);
        } else {
            // Order: custom map top level, then its flavor sub-document, then the global flavor
            // sub-document; a result equal to the key counts as a miss at each step.
            String findInner = findInner(translationKey, customTrMap);
            if (!findInner.equals(translationKey)) {
                return findInner;
            }
            findInner = findInner(translationKey, (Map<String, Object>) customTrMap.get(mFlavor));
            if (!findInner.equals(translationKey)) {
                return findInner;
            }
            return findNative(translationKey, mFlavor);
        }
    }

    public String findStatic(String translationKey) {
        return findInner(translationKey, (Map<String, Object>) getGlobalTrDocument().get("static"));
    }

    /**
     * Finds string definition in TR_document of the event.
     * First checks for the default language of device and if required string is found - returns it, if not found - tries English fallback.
     *
     * @param translationKey translation key. Example: "nativeString.otherString"
     * @return translation for specified key or translation key itself if such key was not found
     */
    public String findWithDefaultLanguageOrUseTheEnglishFallback(@NonNull String translationKey) {
        // The device language is lower-cased, e.g. "de-DE" becomes "de-de"; keys are matched
        // case-insensitively, so this only fixes the form passed on.
        String defaultLanguage = getDefaultLanguage().toLowerCase();
        String foundValue = findWithProvidedLanguage(translationKey, getGlobalTrDocument(), defaultLanguage);
        if (foundValue.equals(translationKey)) {//If value was not found in global TR_document then try to get it from mobile bundled offline TR_document
            foundValue = findWithProvidedLanguage(translationKey, mApp.getBundledTrDocument(), defaultLanguage);
        }
        if (foundValue.equals(translationKey)) {
            //If certain value is not defined in the locale for some reason - then it does not mean that we return key as translation, instead always use fallback language for specific string (usually English).
            String englishFallbackLanguage = Locale.ENGLISH.getLanguage();
            foundValue = findWithProvidedLanguage(translationKey, mApp.getBundledTrDocument(), englishFallbackLanguage);
        }

        // Last resort: the event or allowed-language lookup with no fixed language; if that also
        // misses, the key itself is returned.
        if (foundValue.equals(translationKey)) {
            foundValue = findInner(translationKey, getGlobalTrDocument());
        }

        return foundValue;
    }

    @NonNull
    public String findWithSystemLanguage(String translationKey, Map<String, Object> doc) {
        return findInner(translationKey, doc, null, true);
    }

    /**
     * Finds string definition in TR_document of the event.
     * First checks for the default language of device and if required string is found - returns it, if not found - tries English fallback.
     *
     * @param translationKey translation key. Example: "nativeString.otherString"
     * @param customTrMap    tr document for certain field of event
     * @return translation for specified key or translation key itself if such key was not found
     */
    public String findWithDefaultLanguageOrUseTheEnglishFallback(@NonNull String translationKey, @NonNull Map<String, Object> customTrMap) {
        // The custom map is tried with the device language, then English, before falling back to
        // the global and bundled documents.
        String foundValue = findWithProvidedLanguage(translationKey, customTrMap, getDefaultLanguage().toLowerCase());
        if (foundValue.equals(translationKey)) {//If value was not found for the default language then try English in the same document
            foundValue = findWithProvidedLanguage(translationKey, customTrMap, Locale.ENGLISH.getLanguage());
        }

        if (foundValue.equals(translationKey)) {
            foundValue = findWithDefaultLanguageOrUseTheEnglishFallback(translationKey);
        }
        return foundValue;
    }

    private String findInner(String dotSeparatedPath, Map<String, Object> doc) {
        return findInner(dotSeparatedPath, doc, null);
    }

    private String findInner(String dotSeparatedPath, Map<String, Object> doc, String language) {
        return findInner(dotSeparatedPath, doc, language, false);
    }

    @NonNull
    private String findInner(String dotSeparatedPath, Map<String, Object> doc, String language, boolean useSystemLocaleOnly) {
        // An empty or null key yields an empty string, not the key, so callers comparing the
        // result with the key see a miss only for non-empty keys.
        if (Strings.isNullOrEmpty(dotSeparatedPath))
            return "";
        // A missing or empty document yields the key itself, which is the "not found" signal every
        // fallback chain here compares against.
        if (doc == null || doc.isEmpty())
            return dotSeparatedPath;
        String[] path = dotSeparatedPath.split("\\.");

        // A null pair means the path broke off: a segment was absent or held neither a map nor a
        // string.
        Pair<Map<String, Object>, String> nodeOnPath = getNodeOnPath(path, doc);
        if (nodeOnPath == null) {
            return dotSeparatedPath;
        }
        Map<String, Object> node = nodeOnPath.first;
        final String simpleNode = nodeOnPath.second;
        // A map at the end of the path is a per-language object; when no language matches, the key
        // is returned unchanged.
        if (simpleNode == null) { //Full object was found by path, so we should find some right language in subobject
            final String translation;
            if (language == null) // attempt to get value by current or event locale
                translation = getStringByCurrentOrEventLocale(node, useSystemLocaleOnly);
            else                  // value by provided locale
                translation = getTranslationForLanguage(language, node);

            if (translation != null)
                dotSeparatedPath = translation;
        } else {
            dotSeparatedPath = simpleNode;
        }

        return dotSeparatedPath;
    }

    private Pair<Map<String, Object>, String> getNodeOnPath(final String[] path, final Map<String, Object> doc) {
        Map<String, Object> node = doc;
        // i counts the segments still to consume, so path[path.length - i] walks forward and i ==
        // 1 marks the last segment.
        for (int i = path.length; i > 0; --i) {
            final String subKey = path[path.length - i];
            if (!node.containsKey(subKey))
                return null;
            final Object subNode = node.get(subKey);
            if (subNode instanceof Map) {
                node = (Map<String, Object>) subNode;
                if (i == 1) //If Path finished correctly => then return subobject
                    return new Pair<>(node, null);
            } else if (subNode instanceof String) {//If Path finished earlier than expected => then return simple string
                return new Pair<>(null, (String) subNode);
            } else {
                return null;
            }
        }
        // Reached only for an empty path array, e.g. a key made of dots alone, which split() turns
        // into zero segments.
        return null;
    }

    /**
     * If the user is authorized - returns tr document of current event, if not - bundled offline tr document will be used.
     */
    public Map<String, Object> getGlobalTrDocument() {
        PrireRoEvent prireRoEvent = mApp.getActiveEvent();
        Map<String, Object> doc = prireRoEvent != null && prireRoEvent.getTranslationDocument() != null
                ? prireRoEvent.getTranslationDocument()
                : mApp.getBundledTrDocument();
        return doc;
    }

    /**
     * Returns default system language in the following format::
     * - For English: "en-US"
     * - For Chinese: "zh-Hans-CN", "zh-Hant-HK"
     *
     * @return default system language
     */
    public String getDefaultLanguage() {
        // For Chinese the script replaces the language, e.g. zh with region TW becomes
        // "zh-Hant-TW" and zh with region CN becomes "zh-Hans-CN"; other languages give
        // "language-COUNTRY" such as "en-US".
        String language = DeviceHelper.getSystemIso639Language();
        if (language.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
            String country = Locale.getDefault().getCountry();
            String defaultLocaleTag = Locale.getDefault().toLanguageTag();
            // An explicit Hant script wins; otherwise HK, TW or MO select Hant unless Hans is
            // stated. Everything else falls back to Hans.
            if (defaultLocaleTag.toLowerCase().contains("Hant".toLowerCase()) //Check script tag
                    || (!defaultLocaleTag.toLowerCase().contains("Hans".toLowerCase()) && ("HK".equalsIgnoreCase(country) || Locale.TAIWAN.getCountry().equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)))//or check that China region is specified and script is not Hans accidentaly
                    ) {
                language = "zh-Hant";
            } else {
                language = "zh-Hans";
            }
        }
        // With an empty country this ends in a bare "-", e.g. "en-".
        return language.concat("-").concat(Locale.getDefault().getCountry());
    }

    /**
     * Returns the first of the event's allowed languages, or the default system language if there are none.
     */
    public String getEventOrDefaultLanguage() {
        if (getAllowedLanguages().isEmpty()) {
            return getDefaultLanguage();
        } else {
            // getAllowedLanguages puts the best match for the device first, so index 0 is the
            // preferred event language.
            return getAllowedLanguages().get(0);
        }
    }

    /**
     * The entry of a per-language map for the event's allowed languages or, without those, the
     * system language (then English).
     */
    @SuppressWarnings("unchecked")
    public String getStringByCurrentOrEventLocale(Map<?, ?> doc) {
        return getStringByCurrentOrEventLocale((Map<String, Object>) doc, false);
    }

    private String getStringByCurrentOrEventLocale(Map<String, Object> doc, boolean useSystemLocaleOnly) {
        // Allowed languages apply only when the event defines some and the caller did not ask for
        // the system locale alone.
        return !getAllowedLanguages().isEmpty() && !useSystemLocaleOnly ? getStringBySystemOrAllowedLocale(doc) : getStringBySystemOrEnglishLocale(doc);
    }

    private void stringListToLowerCase(List<String> list) {
        ListIterator<String> it = list.listIterator();
        while (it.hasNext()) {
            it.set(it.next().toLowerCase());
        }
    }

    private String getStringBySystemOrAllowedLocale(Map<String, Object> doc) {
        // The first allowed language present in the document wins, so the order from
        // getAllowedLanguages is the priority order.
        for (int j = 0; j < getAllowedLanguages().size(); j++) {
            String currentLanguage = getAllowedLanguages().get(j);
            for (String key : doc.keySet()) {
                if (key.equalsIgnoreCase(currentLanguage)) {
                    return getTranslationForLanguage(currentLanguage, doc);
                }
            }
        }
        return null;
    }

    // prefer the ISO 639 system language, then the full default language, else fall back to english
    @VisibleForTesting
    public String getStringBySystemOrEnglishLocale(Map<String, Object> doc) {
        String defaultLanguage = getDefaultLanguage();
        String systemLanguage = DeviceHelper.getSystemIso639Language();
        String finalLanguage = Locale.US.getLanguage();

        // The checks run in increasing priority: the bare ISO 639 code overrides the full tag, and
        // US English stays only if neither key exists.
        if (getLanguageKeyInTranslationMap(defaultLanguage, doc) != null) {
            finalLanguage = defaultLanguage;
        }
        if (getLanguageKeyInTranslationMap(systemLanguage, doc) != null) {
            finalLanguage = systemLanguage;
        }
        return getTranslationForLanguage(finalLanguage, doc);
    }

    public String getTranslationForLanguage(String language, Map<String, Object> doc) {

        if (language == null) {
            return null;
        }

        // look for exact match
        String key = getLanguageKeyInTranslationMap(language, doc);

        // if not found
        if (key == null) {
            // if language is full code (e.g. zh-Hant-US) -- try to get code for language and region
            if (language.length() > 6) {
                key = getLanguageKeyInTranslationMap(language.substring(0, language.length() - 3), doc);
            }
            // try to fallback to iso639 language
            // if value not found still at least null will be returned
            if (key == null) {
                // Assumes the language has at least two characters; a shorter non-null code would
                // throw here.
                key = getLanguageKeyInTranslationMap(language.substring(0, 2), doc);
            }
        }

        // A null key still looks up the map and yields null when no language matched, so callers
        // keep their own fallback.
        return CouchTyper.toString(doc.get(key), null);
    }

    /**
     * Returns the event's allowed languages in lower case, with the best match for the device language moved to the front;
     * empty if no event is active or nothing matches.
     */
    private List<String> getAllowedLanguages() {
        // Locks on the class, so every instance, injected or not, shares one monitor.
        synchronized (TrHelper.class) {
            PrireRoEvent mFactory = mApp.getActiveEvent();
            if (mFactory == null) return Collections.emptyList();

            List<String> supportedLocales = mFactory.getEventDoc().getAllowedLanguages();

            // Lower-cases the event's list in place, so the event document's list is changed too.
            stringListToLowerCase(supportedLocales);

            String systemLanguage = getDefaultLanguage().toLowerCase();

            // A single allowed language is returned as it is, even when it is not the device
            // language.
            if (supportedLocales.size() == 1) {
                return supportedLocales;
            } else if (supportedLocales.contains(systemLanguage)) {
                // Remove and re-insert at 0 moves the match to the front without duplicating it;
                // the list is the event's own, so its order changes for later callers.
                supportedLocales.remove(systemLanguage);
                supportedLocales.add(0, systemLanguage);
                return supportedLocales;
            } else {
                //Try to find language by short tag (de-DE for example)
                if (systemLanguage.startsWith("zh")) {
                    // Chinese tags such as "zh-hant-tw" are matched only without the region
                    // ("zh-hant"), never by "zh" alone, so Hans and Hant stay apart.
                    if (systemLanguage.length() > 6 && supportedLocales.contains(systemLanguage.substring(0, systemLanguage.length() - 3))) {
                        supportedLocales.remove(systemLanguage.substring(0, systemLanguage.length() - 3));
                        supportedLocales.add(0, systemLanguage.substring(0, systemLanguage.length() - 3));
                        return supportedLocales;
                    }
                } else {
                    if (supportedLocales.contains(systemLanguage.substring(0, 2))) {
                        supportedLocales.remove(systemLanguage.substring(0, 2));
                        supportedLocales.add(0, systemLanguage.substring(0, 2));
                        return supportedLocales;
                    } else {
                        if (supportedLocales.contains(Locale.ENGLISH.getLanguage())) {
                            supportedLocales.remove(Locale.ENGLISH.getLanguage());
                            supportedLocales.add(0, Locale.ENGLISH.getLanguage());
                            return supportedLocales;
                        }
                    }
                }
            }
            // No match gives an empty list, and callers then fall back to the system-or-English
            // lookup.
            return Collections.emptyList();
        }
    }

    /**
     * Returns the key of the map that equals the language ignoring case, or null.
     */
    @Nullable
    private String getLanguageKeyInTranslationMap(String language, Map<String, Object> doc) {
        // look for case-insensitive match
        for (final String key : doc.keySet()) {
            if (key.equalsIgnoreCase(language)) {
                return key;
            }
        }

        return null;
    }
}
