/*
 * Tracks, for one page, which annotations are drawn as views in an annotation layer and which are
 * left to the page bitmap render, and keeps the page layout state's exclusion lists in step with
 * that choice. shouldRenderInLayer makes the per-annotation decision from the renderedAnnotations
 * list, the bounding box, the visible types and the per-source lists. updateRenderState and
 * updateVisibleTypes turn that decision into include and exclude calls on the page state. Most
 * changes end in refreshPage, which chains a layer update, a page render, a listener notice and a
 * render refresh into one Completable, then clears pending removals and unhides views. pageState
 * must be set before most methods run, because requireState throws while it is null.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Decides which annotations of a page are drawn in the annotation layer and which are left to the page render.
   Annotations reach the layer through:
   * Annotations of visible types.
   * Annotations added through one of the annotation sources (user or internal).
  */
public final class AnnotationPageController implements Recyclable {

    /**
     * Annotations pinned through attachAnnotation, which ignores duplicates; isPinned counts them,
     * so updateRenderState keeps them excluded from the page render.
     */
    @NonNull
    private final List<Annotation> attachedAnnotations = new ArrayList<>();

    /**
     * Views handed out by obtainAnnotationView; findAnnotationView searches them after the layer,
     * and recycle returns each one to the manager.
     */
    @NonNull
    private List<AnnotationView> annotationViews = new ArrayList<>();

    /**
     * Types whose annotations are drawn in the layer; both the constructor and recycle seed it
     * with AnnotationTypeFilter.forcedTypes.
     */
    @NonNull
    private final EnumSet<AnnotationType> visibleTypes = EnumSet.noneOf(AnnotationType.class);

    /**
     * Per-source lists, created lazily by getSourceList; an annotation in any of them is drawn in
     * the layer even when its type is not visible.
     */
    @NonNull
    private final Map<AnnotationSource, List<Annotation>> annotationsBySource = new HashMap<>();

    /**
     * Assigned from outside once the page is bound; requireState throws IllegalStateException
     * while it is null.
     */
    @Nullable
    public PageLayout.PageLayoutState pageState;

    @NonNull
    private final AnnotationViewManager annotationViewFactory;

    @NonNull
    @VisibleForTesting
    public final AnnotationLayer annotationLayer;

    /**
     * Read by notifyPageChanged, so it must be set before a refresh that notifies with a true
     * flag.
     */
    public PageIndexListener pageRenderer;

    @NonNull
    public final PageLayout pageLayout;

    /**
     * Subscription of the latest reloadAnnotations call; refreshAnnotation starts a new load while
     * this one is still undisposed.
     */
    @Nullable
    private Disposable pendingLoad;

    /**
     * Annotations moved out of the layer to the page render; shouldRenderInLayer returns false for
     * each of them. obtainAnnotationView moves an entry to index 0, and recycleAnnotationView
     * scans the list from the front.
     */
    @NonNull
    private final List<Annotation> renderedAnnotations = new ArrayList<>();

    @NonNull private final CompositeDisposable disposables = new CompositeDisposable();

    public boolean needsRefresh;

    /**
     * Annotations of these types count as pinned, and updateVisibleTypes excludes these types from
     * the page render whatever else holds.
     */
    @NonNull
    private final EnumSet<AnnotationType> configuredTypes;

    /**
     * Set by showAnnotation and forceRefresh and cleared only by recycle. While it is true,
     * setAnnotations and updateAnnotationsInLayer request a layer-updating render and stop forcing
     * annotations into the layer.
     */
    private boolean refreshPending = false;

    public AnnotationPageController(@NonNull PageLayout pageLayout,
                                    @NonNull PdfConfiguration configuration,
                                    @NonNull AnnotationViewManager annotationViewManager) {
        this.pageLayout = pageLayout;

        configuredTypes = AnnotationConfigUtils.getExcludedAnnotationTypes(configuration);
        annotationViewFactory = annotationViewManager;

        // These types should always be visible.
        visibleTypes.addAll(AnnotationTypeFilter.forcedTypes);

        annotationLayer = new AnnotationLayer(pageLayout, this);
    }

    /**
     * Completion step of a forced render: annotations that addAnnotationsToLayer pushed into the
     * layer are removed once the page render shows them, and then the caller's callback runs.
     */
    private void finishRender(final List renderedAnnotations, @Nullable final RenderCallback callback) {
        annotationLayer.removeAnnotations(renderedAnnotations, true);
        if (callback != null) {
            callback.onPageRendered();
        }
    }

    /**
     * Moves an annotation from the layer to the page render. It returns at once when
     * shouldRenderInLayer is already false, which covers annotations already in
     * renderedAnnotations, so repeated calls do nothing.
     */
    private void showAnnotation(@NonNull final Annotation annotation) {
        if (!shouldRenderInLayer(annotation)) {
            return;
        }

        // From now on this annotation is rendered outside of the layer.
        if (!renderedAnnotations.contains(annotation)) {
            renderedAnnotations.add(annotation);
        }

        // For a visible type the whole type's exclusion changes: updateVisibleTypes includes a
        // visible type in the page render only once one of its annotations is in
        // renderedAnnotations, so a full reload runs. Any other type only needs this annotation
        // removed from the layer.
        if (visibleTypes.contains(annotation.getType())) {
            // Reload all annotations in the layer.
            refreshPending = true;
            reloadAnnotations();
        } else {
            // Take the individual annotation out of the layer.
            annotationLayer.removeAnnotations(Collections.singletonList(annotation), false);
            // updateRenderState returns true only when it changed this annotation's exclusion, and
            // only then is the page re-rendered.
            if (updateRenderState(annotation)) {
                refreshPage(true, false, true, null);
            }
        }
    }

    /**
     * Reverse of showAnnotation. shouldRenderInLayer is false for every annotation in
     * renderedAnnotations, so the guard lets any listed annotation through. After removal from the
     * list, updateRenderState sees it as a layer annotation again.
     */
    private void hideAnnotation(@NonNull final Annotation annotation) {
        if (shouldRenderInLayer(annotation) || !renderedAnnotations.contains(annotation)) {
            return;
        }

        renderedAnnotations.remove(annotation);

        // Move the annotation back to the layer.
        annotationLayer.addAnnotations(Collections.singletonList(annotation), false);
        if (updateRenderState(annotation)) {
            refreshPage(true, false, true, null);
        }
    }

    /**
     * Pinned annotations are kept out of the page render and never get a standalone view (see
     * needsStandaloneView).
     */
    private boolean isPinned(@NonNull final Annotation annotation) {
        return configuredTypes.contains(annotation.getType()) || attachedAnnotations.contains(annotation);
    }

    /**
     * Makes the page state's per-annotation exclusion match the current decision: excluded when
     * pinned or drawn in the layer, included otherwise. It returns true only on a change. For
     * example, an included annotation that becomes pinned is excluded and true is returned; an
     * immediate second call returns false.
     */
    private boolean updateRenderState(@NonNull final Annotation annotation) {
        final PageLayout.PageLayoutState state = requireState();

        if (isPinned(annotation) || shouldRenderInLayer(annotation)) {
            if (!state.isAnnotationExcluded(annotation)) {
                state.excludeAnnotation(annotation);
                return true;
            }
        } else {
            if (state.isAnnotationExcluded(annotation)) {
                state.includeAnnotation(annotation);
                return true;
            }
        }

        return false;
    }

    public final void setVisibleTypes(@NonNull final EnumSet<AnnotationType> newVisibleTypes) {
        // Equality is checked against the filtered set, so a request that differs only in
        // unsupported types skips the reload.
        final EnumSet<AnnotationType> filteredTypes = AnnotationTypeFilter.filterSupportedTypes(newVisibleTypes);

        if (visibleTypes.equals(filteredTypes)) {
            return;
        }

        // clear also drops the forced types unless filteredTypes contains them.
        visibleTypes.clear();
        visibleTypes.addAll(filteredTypes);

        reloadAnnotations();
    }

    /**
     * If the annotation is drawn in the layer, its removal is queued in pendingRemovals, and
     * handleRenderFinished carries it out after the next render. Otherwise it is excluded from the
     * page render at once.
     */
    public final void attachAnnotation(@NonNull final Annotation annotation) {
        if (attachedAnnotations.contains(annotation)) {
            return;
        }

        attachedAnnotations.add(annotation);

        if (shouldRenderInLayer(annotation)) {
            annotationLayer.pendingRemovals.add(annotation);
        } else {
            requireState().excludeAnnotation(annotation);
        }
    }

    /**
     * Undoes attachAnnotation: a layer annotation is taken off the removal queue and redrawn in
     * the layer, and any other annotation is included in the page render again. Annotations that
     * were never attached are ignored.
     */
    public final void detachAnnotation(@NonNull final Annotation annotation) {
        if (!attachedAnnotations.contains(annotation)) {
            return;
        }

        attachedAnnotations.remove(annotation);

        if (shouldRenderInLayer(annotation)) {
            annotationLayer.pendingRemovals.remove(annotation);
            annotationLayer.refreshAnnotation(annotation, false);
        } else {
            requireState().includeAnnotation(annotation);
        }
    }

    /**
     * Reuses the layer's view for the annotation, detaching it from its current parent so the
     * caller can place it elsewhere. If there is none, the manager creates a new view. Either way
     * the view is recorded so that recycle returns it.
     */
    @NonNull
    public final AnnotationView obtainAnnotationView(@NonNull final Annotation annotation) {
        // Take the view out of the layer, or create a new one.
        AnnotationView view = annotationLayer.getAnnotationView(annotation);
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getView().getParent();
            if (parentView != null) {
                parentView.removeView(view.getView());
            }
        } else {
            view = annotationViewFactory.obtainView(annotation);
        }

        if (!annotationViews.contains(view)) {
            annotationViews.add(view);
        }

        // Move the annotation to the front of the rendered annotations list.
        if (renderedAnnotations.contains(annotation)) {
            renderedAnnotations.remove(annotation);
            renderedAnnotations.add(0, annotation);
        }

        return view;
    }


    /**
     * Matches with annotation.equals against handed-out views only after the layer lookup fails;
     * returns null when neither has a view.
     */
    @Nullable
    public final AnnotationView findAnnotationView(@NonNull final Annotation annotation) {
        AnnotationView view = annotationLayer.getAnnotationView(annotation);
        if (view != null) {
            return view;
        }

        // Fall back to views handed out through obtainAnnotationView().
        for (AnnotationView annotationView : annotationViews) {
            if (annotation.equals(annotationView.getAnnotation())) {
                return annotationView;
            }
        }

        return null;
    }

    /**
     * When the manager cannot create a view, the annotation is moved to the page render through
     * showAnnotation and null is returned, so callers must handle null.
     */
    @Nullable
    final AnnotationView getViewOrRequest(@NonNull Annotation annotation) {
        if (annotationViewFactory.canCreateView(annotation)) {
            return annotationViewFactory.obtainView(annotation);
        } else {
            showAnnotation(annotation);
            return null;
        }
    }

    /**
     * The checks run in order: already moved to the page render, zero-size box, visible type,
     * membership in any source list. For example, a visible-type annotation with a 10 by 0 box
     * returns false at the size check before its type is looked at.
     */
    public final boolean shouldRenderInLayer(@NonNull final Annotation annotation) {
        // We excluded this annotation from the layer already, don't bother rendering it again.
        if (renderedAnnotations.contains(annotation)) {
            return false;
        }

        // Empty annotations should never be present on the layer.
        final RectF boundingBox = annotation.getBoundingBox();
        if (boundingBox.width() == 0.0f || boundingBox.height() == 0.0f) {
            return false;
        }

        // Render annotations if their type is marked as visible.
        if (isTypeVisible(annotation.getType())) {
            return true;
        }

        // Annotations added through one of the sources are rendered in the layer.
        for (List<Annotation> annotations : annotationsBySource.values()) {
            if (annotations != null && annotations.contains(annotation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A standalone view is wanted only for unpinned annotations that AnnotationUtils reports as
     * visible.
     */
    public final boolean needsStandaloneView(@NonNull final Annotation annotation) {
        return !isPinned(annotation) && AnnotationUtils.isVisible(annotation);
    }

    /**
     * Resets the controller to its constructed state so it can be bound to another page. Clearing
     * the CompositeDisposable disposes any running load or render chain. pageState is left as it
     * is.
     */
    @Override
    public final void recycle() {
        refreshPending = false;
        disposables.clear();
        attachedAnnotations.clear();
        renderedAnnotations.clear();

        visibleTypes.clear();
        visibleTypes.addAll(AnnotationTypeFilter.forcedTypes);

        annotationsBySource.clear();

        annotationLayer.recycle();
        // The layer is detached from the page layout here, so whoever binds the next page has to
        // add it back.
        pageLayout.removeView(annotationLayer);

        // Return annotation views to the manager's recycle pool.
        for (AnnotationView annotationView : annotationViews) {
            annotationViewFactory.recycleView(annotationView);
        }

        annotationViews.clear();
    }

    public final void refreshAnnotation(@NonNull final Annotation annotation) {
        // Annotations that belong to another page are ignored.
        if (annotation.getPageIndex() != requireState().pageIndex) {
            // The annotation is not on this page.
            return;
        }

        // A selected, editable annotation is redrawn only through the page editor, and neither the
        // layer nor the page render is touched.
        if (Collections.unmodifiableList(pageLayout.getPageEditor().selectedAnnotations).contains(annotation) &&
                AnnotationPolicy.isEditable(annotation)) {
            pageLayout.getPageEditor().refreshSelection(annotation);
            return;
        }

        if (shouldRenderInLayer(annotation)) {
            if (!requireState().isAnnotationExcluded(annotation)) {
                requireState().excludeAnnotation(annotation);
            }

            // The page state stops drawing the annotation before the layer redraws it, so it does
            // not appear twice.
            annotationLayer.refreshAnnotation(annotation, true);

            // Restart a load that is still running so it picks up the refreshed annotation.
            if (pendingLoad != null && !pendingLoad.isDisposed()) {
                reloadAnnotations();
            }
        } else {
            // The annotation is not a layer annotation, so only the page bitmap can show the
            // change.
            pageLayout.refreshRender(false, null);
        }
    }

    /**
     * Replaces the USER source with the supported subset of the list, returning early when that
     * subset equals the current contents.
     */
    public final void setAnnotations(@NonNull List<Annotation> annotations, boolean addAnnotationsToLayer) {
        List<Annotation> currentAnnotations = getSourceList(AnnotationSource.USER);
        final List<Annotation> supportedAnnotations = AnnotationTypeFilter.filterSupportedAnnotations(annotations);
        if (currentAnnotations.equals(supportedAnnotations)) {
            return;
        }

        // Remove current annotations in layer.
        if (!currentAnnotations.isEmpty()) {
            // currentAnnotations is the live source list itself, so removeFromSource takes its
            // identity branch. notifyRemoval is false, so any render is left to the refreshPage
            // call below.
            removeFromSource(AnnotationPageController.AnnotationSource.USER, currentAnnotations, false);
        }

        // Add annotations to this page.
        addToSource(AnnotationPageController.AnnotationSource.USER, supportedAnnotations, !refreshPending, false);

        if (addAnnotationsToLayer) {
            refreshPage(refreshPending, false, true, null);
        }
    }

    /**
     * Pins each annotation and then renders without forcing and without the notifyAnnotationView
     * check.
     */
    public final void addAnnotations(@NonNull List<? extends Annotation> annotations,
                                     @Nullable RenderCallback callback) {
        for (Annotation annotation : annotations) {
            attachAnnotation(annotation);
        }
        renderAnnotations(annotations, callback);
    }

    /**
     * Unpins each annotation and then renders the same way as addAnnotations.
     */
    public final void removeAnnotations(@NonNull List<? extends Annotation> annotations,
                                        @Nullable RenderCallback callback) {
        for (Annotation annotation : annotations) {
            detachAnnotation(annotation);
        }
        renderAnnotations(annotations, callback);
    }

    /**
     * With notifyAnnotationView true, any attached annotation whose type is not in
     * PageRenderer.excludedAnnotationTypes triggers a page refresh. force shows non-layer
     * annotations in the layer until the render finishes.
     */
    public final void addAnnotationsAndRender(@NonNull List<? extends Annotation> annotations, boolean force,
                                              @Nullable RenderCallback callback) {
        addAnnotationsToLayer(annotations, force, true, callback);
    }

    /**
     * Each view is detached from its parent and forgotten. It goes back into the layer only if its
     * annotation is attached, needs a standalone view, belongs in the layer and has no layer view
     * yet, and only when reasignAnnotation is false. Every other view is recycled.
     */
    public final void recycleAnnotationViews(@NonNull List<AnnotationView> views, boolean reasignAnnotation) {
        boolean reloadRequired = false;
        for (AnnotationView view : views) {
            ViewGroup parentView = (ViewGroup) view.getView().getParent();
            if (parentView != null) {
                parentView.removeView(view.getView());
            }

            annotationViews.remove(view);

            final Annotation annotation = view.getAnnotation();

            boolean inflatedStandaloneForAnnotation = false;

            // If we were able to identify the drawn annotation we should move it back to the layer.
            if (annotation != null &&
                    annotation.isAttached() &&
                    needsStandaloneView(annotation) &&
                    shouldRenderInLayer(annotation) &&
                    !reasignAnnotation && annotationLayer.getAnnotationView(view.getAnnotation()) == null) {
                annotationLayer.addView(view.getView());
                inflatedStandaloneForAnnotation = true;
            }

            reloadRequired |= inflatedStandaloneForAnnotation;

            if (!inflatedStandaloneForAnnotation) {
                // If this view does not have to be added to the layer, recycle it.
                recycleAnnotationView(view);
            }
        }

        // After views return to the layer, annotations are reloaded and layer views are brought to
        // front in provider order, so the last listed ends up on top.
        if (reloadRequired) {
            disposables.add(loadAnnotationsAsync()
                    .doOnNext(this::bringAnnotationsToFront)
                    .subscribe());
        }
    }

    /**
     * Renders without forcing and without marking a page refresh from the annotation view check.
     */
    private void renderAnnotations(@NonNull List<? extends Annotation> annotationsToRender,
                                           @Nullable RenderCallback callBack) {
        addAnnotationsToLayer(annotationsToRender, false, false, callBack);
    }

    // Utility methods:

    @NonNull
    private Completable createRenderCompletable() {
        final io.reactivex.Completable renderCompletable = Analytics.getInstance().renderPage(requireState().document, requireState().pageIndex);
        Analytics.ensureInitialized();

        // Render off the UI thread and deliver the result on the UI thread.
        return renderCompletable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private PageLayout.PageLayoutState requireState() {
        if (pageState == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return pageState;
    }

    /**
     * Adds to the INTERNAL source with force set to the opposite of refresh: with refresh false,
     * new layer annotations are forced in and no render follows; with refresh true they are added
     * without force and a render follows.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void addAnnotationWithRefresh(@NonNull Annotation annotation, boolean refresh) {
        addToSource(AnnotationPageController.AnnotationSource.INTERNAL, Collections.singletonList(annotation), !refresh, refresh);
    }

    /**
     * Removes the annotation from the INTERNAL source and re-renders.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void removeAnnotationWithRefresh(@NonNull Annotation annotation) {
        // Re-rendering happens only if some annotation actually left the layer.
        removeFromSource(AnnotationPageController.AnnotationSource.INTERNAL, Collections.singletonList(annotation), true);
    }

    /**
     * Main render path. requireLayerUpdate becomes true if any annotation is not in the layer.
     * With force, those that are supported are shown in the layer until the render ends. For
     * example, with [A in layer, B not] and force true, B is added to the layer, and finishRender
     * removes B after the render and then calls the callback.
     */
    private void addAnnotationsToLayer(@NonNull final List<? extends Annotation> annotations,
                                       final boolean force, boolean notifyAnnotationView,
                                       final @Nullable RenderCallback callback) {
        boolean requireLayerUpdate = false;
        final List<Annotation> layerAnnotations = new ArrayList<>();

        // Check if we need to re-render the page view in the layer.
        boolean refreshRequired = false;
        for (final Annotation annotation : annotations) {
            // Make sure the native annotation object reflects the latest changes.
            annotation.getInternal().synchronizeToNativeObjectIfAttached();

            if (notifyAnnotationView && !PageRenderer.excludedAnnotationTypes.contains(annotation.getType()) && annotation.isAttached()) {
                // If at least one of the annotations is re-rendered, we will re-render the page view.
                refreshRequired = true;
            }

            final boolean shouldRender = shouldRenderInLayer(annotation);
            // Any annotation in the list that is not drawn in the layer requires the page to be
            // re-rendered.
            requireLayerUpdate |= !shouldRender;
            if (force && !shouldRender) {
                // We will force showing this annotation on the layer.
                if (AnnotationTypeFilter.isSupportedAnnotation(annotation)) {
                    layerAnnotations.add(annotation);
                }
            }
        }

        if (!layerAnnotations.isEmpty()) {
            annotationLayer.addAnnotations(layerAnnotations, true);
        }

        RenderCallback finishCallback;

        if (layerAnnotations.isEmpty()) {
            finishCallback = callback;
        } else {
            finishCallback = () -> finishRender(layerAnnotations, callback);
        }

        refreshPage(requireLayerUpdate, refreshRequired, false, finishCallback);
    }

    /**
     * Adds only entries not already in the source. Those not drawn in the layer before joining it
     * become layer annotations by joining, so each is excluded from the page render and added to
     * the layer.
     */
    private void addToSource(@NonNull AnnotationPageController.AnnotationSource annotationSource, @NonNull List<? extends Annotation> annotations, final boolean force, boolean notifyRefresh) {
        List<Annotation> sourceAnnotationList = getSourceList(annotationSource);

        // Passing the live source list back is a no-op, because every entry is already present.
        if (sourceAnnotationList == annotations) {
            return;
        }

        final List<Annotation> layerAnnotations = new ArrayList<>();

        for (Annotation annotation : annotations) {
            if (!sourceAnnotationList.contains(annotation)) {
                if (!shouldRenderInLayer(annotation)) {
                    layerAnnotations.add(annotation);
                }

                sourceAnnotationList.add(annotation);
            }
        }

        if (!layerAnnotations.isEmpty()) {
            for (Annotation annotation : layerAnnotations) {
                requireState().excludeAnnotation(annotation);
            }

            annotationLayer.addAnnotations(layerAnnotations, force);

            if (notifyRefresh) {
                // The render also updates the layer only while no refresh is pending.
                refreshPage(!refreshPending, false, true, null);
            }
        }
    }

    /**
     * Annotations are removed from the source before shouldRenderInLayer is asked, so the check
     * reflects the annotation without this source. Those that stop being layer annotations return
     * to the page render and leave the layer.
     */
    private void removeFromSource(@NonNull AnnotationPageController.AnnotationSource annotationSource, @NonNull List<? extends Annotation> annotations, boolean notifyRemoval) {
        final List<Annotation> sourceAnnotationList = getSourceList(annotationSource);
        final List<Annotation> layerAnnotations = new ArrayList<>();

        if (sourceAnnotationList == annotations) {
            // The copy is needed because the source list is cleared before the loop reads its
            // former entries.
            final ArrayList<Annotation> workingArray = new ArrayList<>(sourceAnnotationList);
            sourceAnnotationList.clear();
            for (Annotation annotation : workingArray) {
                if (!shouldRenderInLayer(annotation)) {
                    layerAnnotations.add(annotation);
                }
            }
        } else {
            for (Annotation annotation : annotations) {
                if (sourceAnnotationList.contains(annotation)) {
                    sourceAnnotationList.remove(annotation);

                    if (!shouldRenderInLayer(annotation)) {
                        layerAnnotations.add(annotation);
                    }
                }
            }
        }

        if (!layerAnnotations.isEmpty()) {
            for (Annotation annotation : layerAnnotations) {
                requireState().includeAnnotation(annotation);
            }
            annotationLayer.removeAnnotations(layerAnnotations, false);

            if (notifyRemoval) {
                refreshPage(true, false, true, null);
            }
        }
    }

    /**
     * Provider errors become an empty stream, so a failed load emits nothing and doOnNext handlers
     * never run. Results arrive on the main thread.
     */
    @NonNull
    private Observable<List<Annotation>> loadAnnotationsAsync() {
        return requireState().document.getAnnotationProvider()
                .getAnnotationsAsync(requireState().pageIndex)
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Raises each layer view in list order; views of the NonMovableAnnotationView kind keep their
     * position.
     */
    private void bringAnnotationsToFront(final List annotations) throws Exception {
        for (Object o : annotations) {
            Annotation annotation = (Annotation) o;
            if (shouldRenderInLayer(annotation)) {
                AnnotationView annotationView = annotationLayer.getAnnotationView(annotation);

                if (annotationView instanceof NonMovableAnnotationView) {
                    continue;
                }

                if (annotationView != null) {
                    annotationView.getView().bringToFront();
                }
            }
        }
    }

    /**
     * CompositeDisposable.remove disposes the previous load, so its results never reach the layer.
     * Type exclusions are updated synchronously before the new load starts.
     */
    public final void reloadAnnotations() {
        if (pendingLoad != null) {
            disposables.remove(pendingLoad);
        }

        updateVisibleTypes();

        pendingLoad = loadAnnotationsAsync().doOnNext(this::updateAnnotationsInLayer).subscribe();
        disposables.add(pendingLoad);
    }

    /**
     * The layer update always runs. If either flag is set, the page render and
     * notifyPageChanged(requirePageRefresh) follow. If requireLayerUpdate is set, the chain also
     * waits for refreshPageRender. For example, (true, false, true, cb) runs update, render, no
     * listener call, render refresh, then cb.
     */
    private void refreshPage(final boolean requireLayerUpdate, final boolean requirePageRefresh,
                                           final boolean notifyViewChange, @Nullable RenderCallback callback) {

        Completable updateAnnotationLayerCompletable = annotationLayer.updateAsync().subscribeOn(AndroidSchedulers.mainThread());

        if (requireLayerUpdate || requirePageRefresh) {
            updateAnnotationLayerCompletable = updateAnnotationLayerCompletable.subscribeOn(AndroidSchedulers.mainThread())
                    .andThen(createRenderCompletable()).andThen(io.reactivex.Completable.fromAction(() -> notifyPageChanged(requirePageRefresh)));
        }

        if (requireLayerUpdate) {
            updateAnnotationLayerCompletable =
                    updateAnnotationLayerCompletable.andThen(io.reactivex.Completable.create(emitter -> refreshPageRender(notifyViewChange, emitter)));
        }

        // handleRenderFinished runs only when the whole chain completes, so pending removals wait
        // until the page render has caught up.
        disposables.add(updateAnnotationLayerCompletable.subscribe(() -> handleRenderFinished(callback)));
    }

    private void notifyPageChanged(boolean notifyViewChange) throws Exception {
        // The listener gets the bound page index only when the flag is true.
        if (notifyViewChange) {
            pageRenderer.onPageIndexChanged(requireState().pageIndex);
        }

    }

    // Page refresh.
    private void refreshPageRender(boolean requirePageRefresh, final CompletableEmitter emitter) throws Exception {
        try {
            if (pageLayout.isPageRendered()) {
                // Complete once the page render has been refreshed.
                pageLayout.refreshRender(false, (pageView, renderQuality) ->  onPageRefreshed(emitter, pageView, renderQuality));
            } else {

                if (requirePageRefresh) {
                    pageLayout.refreshRender(true, null);
                }
                emitter.onComplete();
            }
        } catch (IllegalStateException e) {
            // Gracefully handle a possible crash when we attempt refreshing the page render
            // after rebinding the page.
            PdfLogger.log(2, "PSPDFKit.PageLayout", "Attempted to refresh page render after rebinding...", new Object[0]);
            emitter.onComplete();
        }
    }

    /**
     * Adapter for the refresh callback; it ignores the page view and quality and only completes
     * the chain.
     */
    @SuppressWarnings("UnusedParameters")
    private static void onPageRefreshed(final CompletableEmitter emitter, final PageView pageView,
                                        final PageView.RenderQuality renderQuality) {
        emitter.onComplete();
    }

    /**
     * Once the page render shows them, queued removals from attachAnnotation leave the layer and
     * hidden views become visible. Then the callback runs.
     */
    private void handleRenderFinished(RenderCallback callback) throws Exception {
        annotationLayer.removeAnnotations(annotationLayer.pendingRemovals, true);
        annotationLayer.pendingRemovals.clear();

        for (Object annotation : annotationLayer.hiddenAnnotations) {
            final AnnotationView view = annotationLayer.getAnnotationView((Annotation) annotation);
            if (view != null) {
                view.getView().setVisibility(View.VISIBLE);
            }
        }
        annotationLayer.hiddenAnnotations.clear();

        if (callback != null) {
            callback.onPageRendered();
        }
    }

    /**
     * refreshPending stays set until recycle, changing how later loads and setAnnotations render.
     */
    public final void forceRefresh() {
        refreshPending = true;

        annotationLayer.setVisibility(View.VISIBLE);
        annotationLayer.requestLayout();
    }

    /**
     * Returns the live list stored in the map, creating and storing an empty one on first use, so
     * callers' changes modify the source directly.
     */
    @NonNull
    private List<Annotation> getSourceList(@NonNull AnnotationSource annotationSource) {
        List<Annotation> sourceList = annotationsBySource.get(annotationSource);

        if (sourceList == null) {
            sourceList = new ArrayList<>();
            annotationsBySource.put(annotationSource, sourceList);
        }

        return sourceList;
    }

    public interface RenderCallback {

        void onPageRendered();
    }

    /**
     * A view became free, so the first rendered annotation the manager can draw is moved back to
     * the layer through hideAnnotation. Annotations the manager cannot draw stay with the page
     * render.
     */
    final void recycleAnnotationView(@NonNull AnnotationView view) {
        // Recycle annotation view and pull it from the layer.
        annotationViewFactory.recycleView(view);
        annotationViews.remove(view);

        // A view became free: move the first rendered annotation the manager can handle back to the layer.
        if (!renderedAnnotations.isEmpty()) {

            final List<Annotation> annotations = renderedAnnotations;
            Annotation annotation = null;
            for (Annotation supportedAnnotation : annotations) {
                if (annotationViewFactory.canCreateView(supportedAnnotation)) {
                    annotation = supportedAnnotation;
                    break;
                }
            }

            if (annotation != null) {
                hideAnnotation(annotation);
            }
        }
    }

    public final boolean isTypeVisible(@NonNull AnnotationType annotationType) {
        return visibleTypes.contains(annotationType);
    }

    /**
     * For each type, the page render excludes it when the type is configured as excluded, or when
     * it is visible and none of its annotations was moved to the page render; otherwise the type
     * is included. For example, a visible type T with no entry in renderedAnnotations is excluded;
     * once showAnnotation adds one T annotation, T is included.
     */
    private void updateVisibleTypes() {
        EnumSet<AnnotationType> annotationTypeSet = EnumSet.noneOf(AnnotationType.class);
        for (Annotation annotation : renderedAnnotations) {
            annotationTypeSet.add(annotation.getType());
        }

        final PageLayout.PageLayoutState state = requireState();
        for (AnnotationType annotationType : EnumSet.allOf(AnnotationType.class)) {
            if (configuredTypes.contains(annotationType) || (isTypeVisible(annotationType) && !annotationTypeSet.contains(annotationType))) {
                state.excludeAnnotationType(annotationType);
            } else {
                state.includeAnnotationType(annotationType);
            }
        }
    }

    /**
     * First refreshes each loaded annotation's exclusion, then collects those that belong in the
     * layer.
     */
    private void updateAnnotationsInLayer(final List annotations) throws Exception {
        for (Object oAnnotation : annotations) {
            // We need to preserve the state for each annotation.
            Annotation annotation = (Annotation) oAnnotation;
            updateRenderState(annotation);
        }

        List<Annotation> bind = annotationLayer.getAnnotations();
        final List<Annotation> newList = new ArrayList<>();

        boolean forceUpdate = false;

        for (Object oAnnotation : annotations) {
            Annotation dispatchedAnnotation = (Annotation) oAnnotation;
            if (shouldRenderInLayer(dispatchedAnnotation)) {
                newList.add(dispatchedAnnotation);
                forceUpdate |= !bind.contains(dispatchedAnnotation);
            }
        }

        // The layer only needs an update if an annotation is new or the number of annotations changed.
        if (!forceUpdate && newList.size() == bind.size()) {
            pageLayout.notifyAnnotationsRendered();
            return;
        }

        annotationLayer.setAnnotations(newList, !refreshPending);
        // The layer-updating render runs only while a refresh is pending, and the page layout is
        // told annotations are rendered when the chain completes.
        refreshPage(refreshPending, false, true, pageLayout::notifyAnnotationsRendered);
    }

    /**
     * USER entries come from setAnnotations; INTERNAL entries come from addAnnotationWithRefresh
     * and removeAnnotationWithRefresh.
     */
    enum AnnotationSource {
        USER,
        INTERNAL
    }
}
