/*
 * Tracks the media annotations on the page shown by one PageLayout and creates, plays, pauses,
 * seeks and releases a MediaAnnotationView overlay for each. setDocument loads the page's media
 * annotations into mediaViews, and attach plus setPendingStates supply the other two conditions
 * that applyInitialPlaybackState needs before it restores saved playback or starts auto-play
 * media. The touch handler, the rendition and rich-media action callbacks, and registerAnnotations
 * all reach media through mediaViews, where a key with a null value means the media is known but
 * has no view yet. Views are created lazily on first play, pause, seek or position query, and only
 * while a document is set and video playback is enabled.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoAnnotationManager implements Recyclable {
    /**
     * LINK is included with the media types, so link annotations are loaded and registered as
     * media candidates along with screen and rich-media annotations.
     */
    private static final EnumSet<AnnotationType> MEDIA_ANNOTATION_TYPES = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);
    @NonNull
    public final AnnotationHitTester hitTester;
    @NonNull
    private final PdfConfiguration configuration;
    private boolean attached = false;
    @Nullable
    private Disposable annotationSubscription;
    @NonNull
    public Map<MediaContent, MediaAnnotationView> mediaViews = new HashMap<>();
    @NonNull
    private final PageLayout pageLayout;
    /**
     * Saved playback states, consumed once by applyInitialPlaybackState; stays null when an empty
     * list is received.
     */
    @Nullable
    private List<PageLayoutState> pendingStates = null;
    @Nullable
    private MediaAnnotationView.OnMediaPlaybackChangeListener playbackListener;
    private boolean annotationsLoaded = false;
    private boolean statesReceived = false;
    @NonNull
    public GestureHandler touchDispatcher;
    @Nullable
    public PdfDocument document;
    /**
     * True until the initial playback state has been applied for the current attach cycle; detach
     * sets it back so the next attach applies it again.
     */
    private boolean initialStatePending = true;

    /**
     * Handles taps on annotations: a press records whether it hit something, and a confirmed tap
     * runs a widget's action or plays the tapped media.
     */
    final class AnnotationTouchHandler extends SimpleGestureHandler {
        private boolean consumed;
        private final Matrix matrix;

        private AnnotationTouchHandler() {
            this.matrix = new Matrix();
        }

        @Override
        public final boolean onSingleTapCheck(MotionEvent motionEvent) {
            // Reports the tap as handled exactly when the preceding press landed on an annotation.
            return consumed;
        }

        @Override
        public final void onShowPressStart(MotionEvent motionEvent) {
            // The page layout fills the shared matrix, which hitTest uses to map the touch onto
            // the page. The matrix is kept for the confirmed tap.
            consumed = VideoAnnotationManager.this.hitTester.hitTest(motionEvent, VideoAnnotationManager.this.pageLayout.computeMatrix(matrix), true) != null;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Reuses the matrix last filled in onShowPressStart; a new Matrix is the identity
            // until then.
            Annotation annotation = VideoAnnotationManager.this.hitTester.hitTest(motionEvent, matrix, true);
            if (annotation instanceof WidgetAnnotation) {
                Action action = ((WidgetAnnotation) annotation).getAction();
                if (action != null) {
                    VideoAnnotationManager.this.pageLayout.getActionResolver().executeAction(action);
                    return true;
                }
            } else if (annotation != null) {
                // Any non-widget hit is resolved to media content. If it has no MediaContent,
                // nothing plays, and the method returns false even when media does play.
                MediaContent mediaContent = VideoAnnotationManager.this.findMediaContent(annotation);
                if (mediaContent != null) {
                    VideoAnnotationManager.this.playMedia(mediaContent);
                }
            }
            return false;
        }
    }

    public VideoAnnotationManager(@NonNull PageLayout pageLayout, @NonNull PdfConfiguration configuration) {
        this.pageLayout = pageLayout;
        this.configuration = configuration;
        this.touchDispatcher = new AnnotationTouchHandler();
        this.hitTester = new AnnotationHitTester(pageLayout.getContext());
        // Annotation types excluded by the configuration are never reported by the hit tester.
        this.hitTester.setExcludedAnnotationTypes(AnnotationConfigUtils.getExcludedAnnotationTypes(configuration));
    }

    private static void logAnnotationLoadingError(Throwable throwable) throws Exception {
        Logger2.log(-1, "PSPDFKit.MediaAnnotation", throwable, "Error while retrieving video annotations.", new Object[0]);
    }

    private static boolean isMediaAnnotation(Annotation annotation) throws Exception {
        return MEDIA_ANNOTATION_TYPES.contains(annotation.getType());
    }

    private static boolean isLinkAnnotation(final Annotation annotation) throws Exception {
        return annotation instanceof LinkAnnotation;
    }

    /**
     * Views are released but the keys in mediaViews are kept, so a later attach can recreate views
     * for the same media.
     */
    public final void detach() {
        if (attached) {
            releaseAllMediaViews();
            attached = false;
            initialStatePending = true;
        }
    }

    /**
     * Once annotations are loaded and states were received, restores the saved playback states,
     * or starts media that is flagged to play on load when no states were saved.
     */
    private void applyInitialPlaybackState() {
        // All three conditions must hold, so the state is applied only once per attach cycle, by
        // whichever of attach or onAnnotationsLoaded completes the set last.
        if (statesReceived && initialStatePending && annotationsLoaded) {
            // Without saved states, only media flagged playOnLoad starts; everything else stays
            // without a view.
            if (pendingStates == null || pendingStates.isEmpty()) {
                for (final MediaContent mediaContent : mediaViews.keySet()) {
                    if (mediaContent.playOnLoad) {
                        playMedia(mediaContent);
                    }
                }
            } else {
                if (pendingStates != null && !pendingStates.isEmpty()) {
                    for (final PageLayoutState pageLayoutState : pendingStates) {
                        for (final MediaContent mediaContent : mediaViews.keySet()) {
                            final Annotation annotation = mediaContent.annotation;
                            // A saved state matches media when the annotation's page index equals
                            // offsetX and its object number equals offsetY. For example, an
                            // annotation on page 2 with object number 15 matches a state with
                            // offsetX 2 and offsetY 15.
                            if (annotation.getPageIndex() == pageLayoutState.offsetX && annotation.getObjectNumber() == pageLayoutState.offsetY) {
                                if (pageLayoutState.visible) {
                                    this.playMedia(mediaContent);
                                } else {
                                    pauseMedia(mediaContent);
                                }
                                // The state's pageIndex value is passed as the seek position after
                                // play or pause has been chosen from visible.
                                seekMedia(mediaContent, pageLayoutState.pageIndex);
                                pendingStates = null;
                            }
                        }
                    }
                }
            }
            initialStatePending = false;
        }
    }

    private void seekMedia(@NonNull MediaContent mediaContent, @IntRange(from = 0) int position) {
        MediaAnnotationView mediaView = getOrCreateMediaView(mediaContent);
        if (mediaView != null) {
            mediaView.seekTo(position);
        }
    }

    private void releaseAllMediaViews() {
        disposeAnnotationSubscription();
        // Replacing values for existing keys does not change the key set, so the loop can null out
        // entries while iterating.
        for (final MediaContent mediaContent : mediaViews.keySet()) {
            final MediaAnnotationView mediaAnnotationView = mediaViews.get(mediaContent);
            if (mediaAnnotationView != null) {
                mediaAnnotationView.release();
                mediaAnnotationView.setMediaContent(null);
                mediaViews.put(mediaContent, null);
                pageLayout.removeView(mediaAnnotationView);
            }
        }
    }

    @Override
    public final void recycle() {
        // Unlike detach, this also forgets all known media.
        releaseAllMediaViews();
        mediaViews.clear();
    }

    public final int getCurrentPageIndex() {
        return pageLayout.getState().pageIndex;
    }

    /**
     * Runs when the annotation load completes. It applies the initial state only if the manager is
     * already attached; otherwise attach does it later.
     */
    private void onAnnotationsLoaded() throws Exception {
        annotationsLoaded = true;
        if (attached) {
            applyInitialPlaybackState();
        }
    }

    public final void attach() {
        // The flag must be set first, because applyInitialPlaybackState runs only after both
        // annotations and states are ready, regardless of the order they arrive in.
        attached = true;
        applyInitialPlaybackState();
    }

    @Nullable
    private MediaAnnotationView getOrCreateMediaView(@NonNull MediaContent mediaContent) {
        for (final MediaContent key : mediaViews.keySet()) {
            // Keys are compared by reference, not with equals, so an equal but separately created
            // MediaContent misses and gets a new view.
            if (key == mediaContent) {
                final MediaAnnotationView mediaAnnotationView = mediaViews.get(key);
                if (mediaAnnotationView != null) {
                    return mediaAnnotationView;
                }
            }
        }
        // Returns null when there is no document or video playback is disabled, and every caller
        // then does nothing.
        return createMediaView(mediaContent);
    }

    private void disposeAnnotationSubscription() {
        if (annotationSubscription != null && !annotationSubscription.isDisposed()) {
            annotationSubscription.dispose();
            // The loaded flag is reset only when a still-active load is cancelled; a completed
            // load keeps it true.
            annotationsLoaded = false;
        }
    }

    private static void logTouchableAnnotationsError(final Throwable t) throws Exception {
        Logger2.log(7, "PSPDFKit.MediaAnnotation", t, "Failed to set touchable annotations!", new Object[0]);
    }

    @Nullable
    private MediaContent findMediaContent(@NonNull Annotation annotation) {
        for (final MediaContent mediaContent : mediaViews.keySet()) {
            if (mediaContent != null && mediaContent.annotation == annotation) {
                return mediaContent;
            }
        }
        // Falls back to a MediaContent that is not yet in the map. It is added when a view is
        // created for it.
        return MediaContent.fromAnnotation(annotation);
    }

    public final void playMedia(@NonNull MediaContent mediaContent) {
        MediaAnnotationView mediaView = getOrCreateMediaView(mediaContent);
        if (mediaView != null && !mediaView.player.isPlaying()) {
            mediaView.play();
        }
    }

    private void pauseMedia(@NonNull MediaContent mediaContent) {
        MediaAnnotationView mediaView = getOrCreateMediaView(mediaContent);
        if (mediaView != null && mediaView.player.isPlaying()) {
            mediaView.pause();
        }
    }

    private void onMediaAnnotationAdded(Annotation annotation) throws Exception {
        MediaContent mediaContent = addMediaContent(annotation);
        // Before the initial state is applied, applyInitialPlaybackState decides about auto-play
        // instead, so playOnLoad media is not started twice.
        if (!initialStatePending && mediaContent != null && mediaContent.playOnLoad) {
            playMedia(mediaContent);
        }
    }

    public final void registerAnnotations(@NonNull List<Annotation> list) {
        // Link annotations are gathered into one list for hit testing, while every media-type
        // annotation is added one at a time through onMediaAnnotationAdded.
        Observable.fromIterable(list).filter(VideoAnnotationManager::isLinkAnnotation).cast(LinkAnnotation.class).subscribeOn(AndroidSchedulers.mainThread()).toList().subscribe(this.hitTester::addLinkAnnotations, VideoAnnotationManager::logTouchableAnnotationsError);
        Observable.fromIterable(list).filter(VideoAnnotationManager::isMediaAnnotation).subscribeOn(AndroidSchedulers.mainThread()).subscribe(annotation -> onMediaAnnotationAdded(annotation));
    }

    public final void setPlaybackListener(@Nullable MediaAnnotationView.OnMediaPlaybackChangeListener onMediaPlaybackChangeListener) {
        // Stored so that views created later receive it, and also pushed to every view that
        // already exists.
        playbackListener = onMediaPlaybackChangeListener;
        for (final MediaAnnotationView mediaAnnotationView : mediaViews.values()) {
            if (mediaAnnotationView != null) {
                mediaAnnotationView.setOnMediaPlaybackChangeListener(onMediaPlaybackChangeListener);
            }
        }
    }

    public final void setPendingStates(@NonNull List<PageLayoutState> pendingStates) {
        // Any call, even with an empty list, counts as receiving states. An empty list leaves
        // earlier pending states in place.
        this.statesReceived = true;
        if (!pendingStates.isEmpty()) {
            this.pendingStates = pendingStates;
        }
    }

    public final void releaseMediaViews(@Nullable MediaContent mediaContent) {
        // Matches by reference. Only the first matching key that has a view is released; the key
        // stays mapped to null.
        for (final MediaContent key : this.mediaViews.keySet()) {
            if (key != mediaContent) {
                continue;
            }
            final MediaAnnotationView mediaView = this.mediaViews.get(mediaContent);
            if (mediaView == null) {
                continue;
            }
            mediaView.release();
            mediaView.setMediaContent(null);
            this.mediaViews.put(mediaContent, null);
            this.pageLayout.removeView(mediaView);
            return;
        }
    }

    @Nullable
    private MediaAnnotationView createMediaView(@NonNull final MediaContent mediaContent) {
        if (this.document == null || !this.configuration.isVideoPlaybackEnabled()) {
            return null;
        }
        // Each view is added to the page layout, positioned by the annotation's bounding box, and
        // given the current playback listener.
        final MediaAnnotationView mediaAnnotationView = new MediaAnnotationView(this.pageLayout.getContext(), this.document);
        mediaAnnotationView.setLayoutParams(new OverlayLayout.LayoutParams(mediaContent.annotation.getBoundingBox(), OverlayLayout.LayoutParams.ScreenUpdateMode.UPDATE_SCREEN_RECT));
        mediaAnnotationView.setOnMediaPlaybackChangeListener(this.playbackListener);
        mediaAnnotationView.setMediaContent(mediaContent);
        this.mediaViews.put(mediaContent, mediaAnnotationView);
        this.pageLayout.addView(mediaAnnotationView);
        return mediaAnnotationView;
    }

    public final int getMediaPosition(@NonNull MediaContent mediaContent) {
        MediaAnnotationView mediaView = getOrCreateMediaView(mediaContent);
        if (mediaView != null) {
            return mediaView.getPosition();
        }
        // Without a view, for example when playback is disabled, the position reads as 0.
        return 0;
    }

    public final void setDocument(@NonNull PdfDocument pdfDocument) {
        // Views for the previous document are released and all known media is forgotten before the
        // new load starts.
        releaseAllMediaViews();
        mediaViews.clear();
        annotationsLoaded = false;
        document = pdfDocument;
        // Requests media-type annotations starting at the layout's current page index with a count
        // of 1. Each emitted annotation is added without a view, and completion marks annotations
        // as loaded.
        annotationSubscription = pdfDocument.getAnnotationProvider().getAllAnnotationsOfType(MEDIA_ANNOTATION_TYPES, pageLayout.getState().pageIndex, 1).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> onAnnotationsLoaded()).subscribe(annotation -> addMediaContent(annotation), VideoAnnotationManager::logAnnotationLoadingError);
    }

    private void handleRenditionAction(RenditionAction renditionAction, ScreenAnnotation screenAnnotation) throws Exception {
        final MediaContent mediaContent = findMediaContent(screenAnnotation);
        if (mediaContent == null) {
            return;
        }
        switch (renditionAction.getRenditionActionType()) {
            case PLAY:
                playMedia(mediaContent);
                return;
            case PLAY_STOP: {
                // PLAY_STOP toggles playback: playing media is released, and anything else starts
                // playing. A view may be created just to check.
                final MediaAnnotationView mediaView = getOrCreateMediaView(mediaContent);
                if (mediaView != null) {
                    if (mediaView.player.isPlaying()) {
                        releaseMediaViews(mediaContent);
                        return;
                    }
                    playMedia(mediaContent);
                }
                return;
            }
            case PAUSE:
                pauseMedia(mediaContent);
                return;
            case RESUME:
                playMedia(mediaContent);
                return;
            case STOP:
                releaseMediaViews(mediaContent);
                // STOP releases the view entirely instead of pausing it; unrecognised types are
                // ignored.
                break;
            default:
                break;
        }
    }

    @Nullable
    private MediaContent addMediaContent(@NonNull Annotation annotation) {
        MediaContent mediaContent = MediaContent.fromAnnotation(annotation);
        // Media that is already known keeps its existing view rather than being reset to null.
        if (mediaContent != null && !mediaViews.containsKey(mediaContent)) {
            mediaViews.put(mediaContent, null);
        }
        return mediaContent;
    }

    private void handleRichMediaAction(@NonNull RichMediaExecuteAction richMediaExecuteAction, RichMediaAnnotation richMediaAnnotation) throws Exception {
        final MediaContent mediaContent = findMediaContent(richMediaAnnotation);
        if (mediaContent == null) {
            return;
        }
        final RichMediaExecuteAction.RichMediaExecuteActionType richMediaExecuteActionType = richMediaExecuteAction.getRichMediaExecuteActionType();
        if (richMediaExecuteActionType == RichMediaExecuteAction.RichMediaExecuteActionType.PAUSE) {
            pauseMedia(mediaContent);
        } else if (richMediaExecuteActionType == RichMediaExecuteAction.RichMediaExecuteActionType.SEEK) {
            // SEEK moves forward and REWIND moves back by 5000 of the view's position units. For
            // example, a position of 12000 becomes 17000 or 7000.
            seekMedia(mediaContent, this.getMediaPosition(mediaContent) + 5000);
        } else if (richMediaExecuteActionType == RichMediaExecuteAction.RichMediaExecuteActionType.REWIND) {
            seekMedia(mediaContent, this.getMediaPosition(mediaContent) - 5000);
        } else {
            // Every other action type plays the media.
            this.playMedia(mediaContent);
        }
    }

    public final void onRenditionAction(@NonNull final RenditionAction renditionAction) {
        // Without a document the screen annotation cannot be resolved, so the action is ignored.
        if (document == null) {
            return;
        }
        renditionAction.getScreenAnnotationAsync(this.document).observeOn(AndroidSchedulers.mainThread()).subscribe(annotation -> handleRenditionAction(renditionAction, annotation));
    }

    public final void onRichMediaAction(@NonNull final RichMediaExecuteAction richMediaExecuteAction) {
        if (document == null) {
            return;
        }
        // The annotation is resolved asynchronously, and the handler runs on the main thread like
        // the rest of the view work.
        richMediaExecuteAction.getRichMediaAnnotationAsync(this.document).observeOn(AndroidSchedulers.mainThread()).subscribe(annotation -> handleRichMediaAction(richMediaExecuteAction, annotation));
    }
}
