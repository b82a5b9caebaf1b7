/*
 * Obtains the activation configuration by parsing JSON fetched from a URL chosen by the current
 * branding. It falls back to a bundled asset when the request, the parsing or the pages check
 * fails. Every parse stores the configuration's i18n map in a static field, which both
 * translateBranding overloads read. Until a parse succeeds, those overloads return an empty
 * string.
 */
package com.prirero.android.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ActivationHelper {

    private static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private static final String TAG = ActivationHelper.class.getSimpleName();
    /**
     * Translation map from the most recently parsed configuration; it stays null until a parse
     * succeeds and is reset to null whenever the fallback is loaded.
     */
    private static Map<String, Object> mActivationI18n;

    private static void cacheActivationi18n(ActivationInfo pActivationInfo) {
        mActivationI18n = pActivationInfo.i18n;
    }

    private static ActivationInfo convertToActivationInfoWithCachedi18n(InputStream jsonFile) throws
                                                                                          IOException {
        ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
        ActivationInfo activationInfo = mMapper.readValue(jsonFile, ActivationInfo.class);
        jsonFile.close();

        // The i18n map is cached even when the caller later rejects the result, as happens with a
        // remote response that lacks pages.
        cacheActivationi18n(activationInfo);

        return activationInfo;
    }

    public static ActivationInfo getLoginConfigurationFallbackWithCachedi18n() throws IOException {
        // Clearing first means a failed fallback parse leaves no map from an earlier load behind.
        mActivationI18n = null;
        return convertToActivationInfoWithCachedi18n(
                mApp.getResources().getAssets().open("login_conf_fallback.json"));
    }

    public static ActivationInfo loadActivationInfoWithCachedi18n() throws IOException {
        String activationInfoUrl;

        String branding = BrandingManagerImpl.getInstance().getRebranding();

        // An empty rebranding value falls back to the application's own branding for choosing the
        // URL.
        if (branding.isEmpty()) {
            branding = mApp.getAppBranding();
        }

        activationInfoUrl = AppService.getActivationPages(branding);

        RemoteUrlLoader requestLoader = new RemoteUrlLoader(activationInfoUrl);
        ActivationInfo info;
        try {
            info = convertToActivationInfoWithCachedi18n(requestLoader.get().body().byteStream());

            if (info.pages == null) {
                // A response without pages is treated as a failure so the fallback is used
                throw new Exception("no pages from the api");
            }

        } catch (Exception e) {
            // Any exception is logged with code 1720, shown as a toast and answered with the
            // bundled fallback, whether it comes from the network call, the JSON parsing or the
            // missing pages check. An IOException from the fallback itself propagates to the
            // caller.
            PrireRoLog.w(TAG, "Unable to load login config [1720]", e);
            ErrorUiNotifier.toast(1720,
                                  "activation.login_conf_failed");
            info = getLoginConfigurationFallbackWithCachedi18n();
        }

        return info;
    }

    public static String translateBranding(String translationKey) {
        if (mActivationI18n == null) {
            return "";
        }

        return TrHelper.getInstance()
                       .findWithDefaultLanguageOrUseTheEnglishFallback(translationKey, mActivationI18n);

    }

    /**
     * Prefers the branding's own translation of brandingStr. It uses bundledTranslationStr when
     * there is no branding key or the branding has no translation for it.
     */
    public static String translateBranding(String brandingStr, String bundledTranslationStr) {
        if (mActivationI18n == null) {
            return "";
        }

        // The empty-cache check above runs first, so even this bundled-only path returns an empty
        // string before any configuration is loaded.
        if (brandingStr == null || brandingStr.isEmpty()) {
            return TrHelper.getInstance()
                    .findWithDefaultLanguageOrUseTheEnglishFallback(bundledTranslationStr);
        }

        // If the branding has no translation for the key, fall back to the bundled translation.
        boolean brandingTranslationNotFound =
                TrHelper.getInstance()
                        .findWithSystemLanguage(brandingStr, mActivationI18n)
                        .equalsIgnoreCase(brandingStr);

        // This path uses findBundled, not the default-language lookup used when no branding key is
        // given.
        if (brandingTranslationNotFound) {
            return TrHelper.getInstance().findBundled(bundledTranslationStr);
        }

        return TrHelper.getInstance()
                       .findWithDefaultLanguageOrUseTheEnglishFallback(brandingStr,
                                                                       mActivationI18n);
    }

}
