/*
 * Finds or fetches the file at the given url in the active event's media disk cache, then runs the
 * nav events listed under "on". Parameters are mapped from JSON into CacheFuncParams, which
 * CacheFileHelper calls back on success or failure. Success events get the cached file's URI under
 * the render key cached_uri. Later updates to the file are ignored.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.util.List;

/**
 * Caches file defined by its uri so it'll be available quickly later and runs the events defined in the "on" parameter
 */
class CacheFileFunction extends UIPrireRoFunction {
    @Override
    public void execute(Fragment fragment) {
        CacheFuncParams args = getParameters(CacheFuncParams.class);

        CacheFileHelper.cache(args, CacheFileHelper.CacheType.MEDIA.getDiskCache());
    }

    public static class CacheFuncParams implements CacheFileHelper.CacheParams<File> {

        @JsonProperty("loading_title")
        String loadingTitle;

        @JsonProperty("url")
        String uriToCache;

        /**
         * Defaults to true, so a loading indicator is shown unless show_hud is sent as false.
         */
        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;

        @JsonProperty("on")
        List<NavEvent> navEventSpecs;

        @Override
        public String getLoadingTitle() {
            return loadingTitle;
        }

        @Override
        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        @Override
        public String getUriToCache() {
            return uriToCache;
        }

        @Override
        public void onFail(Throwable t, boolean isFragmentOnScreen) {
            // Events run only while the calling fragment is still on screen, and only once an
            // activity is visible.
            if (isFragmentOnScreen) {
                AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
                    NavEventsUtils.runEvents(navEventSpecs, NavEvent.NavEventType.Fail, new RenderValues());
                });
            }
        }

        @Override
        public void onSuccess(File file, boolean isFragmentOnScreen) {
            if (isFragmentOnScreen) {
                AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {

                    RenderValues args = new RenderValues();
                    // For example, a file at /a/b.jpg is passed on as file:/a/b.jpg.
                    args.put("cached_uri", file.toURI().toString());
                    NavEventsUtils.runEvents(navEventSpecs, NavEvent.NavEventType.Success, args);
                });
            }
        }

        @Override
        public void onUpdate(File updatedFile) {
        }
    }
}
