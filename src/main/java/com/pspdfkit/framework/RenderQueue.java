package com.pspdfkit.framework;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Caps how many media contents are active at once; adding past the cap evicts the oldest queued
 * one and asks its page handler to release the view.
 */
public final class RenderQueue implements MediaPlaybackHandler.OnMediaPlaybackChangeListener {
    /*
        Number of media instances allowed to play at the same time. When playing multiple instances is enabled,
        this is the lowest value of MediaCodecInfo.CodecCapabilities.getMaxSupportedInstances() among all
        available codecs and their supported types.
     */
    private final int maxInstances;

    @NonNull public final LinkedList<MediaContent> tasks = new LinkedList<>();
    @NonNull public final Set<VideoAnnotationManager> pageHandlers = new HashSet<>();
    @Nullable public List<PageLayoutState> cachedItems = null;

    public RenderQueue(@NonNull PdfConfiguration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                configuration.isPlayingMultipleMediaInstancesEnabled()) {
            final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            // Starts at MAX_VALUE so the first codec seen sets the floor; if no codec reports a
            // type, the cap stays at MAX_VALUE.
            int currentCount = Integer.MAX_VALUE;
            for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    currentCount = Math.min(currentCount,
                            codecInfo.getCapabilitiesForType(type).getMaxSupportedInstances());
                }
            }
            maxInstances = currentCount;
        } else {
            // Pre M
            maxInstances = 1;
        }
    }

    /**
     * Hands each handler the pending states whose offsetX matches its current page index; a state
     * taken by one handler is removed, so no two handlers get the same state.
     */
    public static void assignToHandlers(@Nullable List<PageLayoutState> pending, @NonNull Set<VideoAnnotationManager> handlers) {
        // Create pending list if none.
        if (pending == null) {
            // A fresh empty list here means every handler receives an empty list rather than null.
            pending = new ArrayList<>();
        }

        // Update each handler and assign pending states.
        for (VideoAnnotationManager handler : handlers) {
            // Gather states for current handler.
            List<PageLayoutState> result = new ArrayList<>();
            for (PageLayoutState state : pending) {
                // offsetX is compared against the page index, so it carries the page for this
                // match.
                if (state.offsetX == handler.getCurrentPageIndex()) {
                    result.add(state);
                }
            }
            // Remove assigned items from pending list.
            pending.removeAll(result);
            // Update layout states on page handler.
            handler.setPendingStates(result);
        }
    }

    @Override
    public final void deactivate(@NonNull MediaContent mediaContent) {
        mediaContent.active = false;
    }

    @Override
    public final void remove(@NonNull MediaContent mediaContent) {
        tasks.remove(mediaContent);
    }

    @Override
    public final void add(@NonNull MediaContent mediaContent) {
        // Check if render task already queued.
        if (tasks.contains(mediaContent)) {
            // Duplicates are ignored, so re-adding an already queued item neither moves it to the
            // end nor re-marks it active.
            return;
        }

        // Add new render task at end of list.
        tasks.addLast(mediaContent);

        // Manage number of rendering tasks.
        if (tasks.size() > maxInstances) {
            // Remove first task (being the oldest).
            MediaContent oldContent = tasks.removeFirst();

            // See if we have handler for pageindex.
            final VideoAnnotationManager handler = findHandlerForPage(oldContent.annotation.getPageIndex());
            // Without a handler showing that page, the evicted content is dropped from the queue
            // without being released.
            if (handler != null) {
                // Tell handler to release the removed media content.
                handler.releaseMediaViews(oldContent);
            }
        }
        // Mark new render task as active.
        mediaContent.active = true;
    }

    @Nullable
    public final VideoAnnotationManager findHandlerForPage(int pageIndex) {
        for (final VideoAnnotationManager handler : pageHandlers) {
            if (handler != null && handler.getCurrentPageIndex() == pageIndex) {
                return handler;
            }
        }
        return null;
    }
}
