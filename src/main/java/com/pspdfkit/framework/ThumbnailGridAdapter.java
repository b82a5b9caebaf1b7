/*
 * Feeds a RecyclerView grid of page thumbnails for the document, or for the document editor's
 * pages when documentEditor is set. Binding a cell sets its label, highlight, size and a
 * plain-color placeholder, then queues a render request. A handler fires 100 ms after the last
 * bind and renders queued pages one at a time, lowest page index first, with each finished render
 * starting the next. Rendering runs on the computation scheduler into a pooled bitmap, and the
 * result is shown on the main thread only if the cell still shows the same page.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;

public final class ThumbnailGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @ColorInt
    final int backgroundColor;
    @NonNull
    final InternalDocument document;
    /**
     * When set, item count, page sizes and rendering come from the editor, and page labels and
     * highlighting are turned off.
     */
    @Nullable
    public NativeDocumentEditor documentEditor;
    @Nullable
    private final ThumbnailGridRecyclerView.ItemClickListener itemClickListener;
    private final AnnotationStyleResources holderSettings;
    @ColorInt
    final int invertedBackgroundColor;
    public boolean renderAnnotations;
    @NonNull
    private final ThumbnailGridPageSelectionManager selectionManager;
    private final int thumbnailSize;
    public boolean showPageLabels = false;
    public List<PdfDrawableProvider> drawableProviders = new ArrayList();
    @ColorInt
    final Integer highlightColor;
    /**
     * -1 matches no page index, so no cell is highlighted.
     */
    public int highlightedPage = -1;
    @NonNull
    final Context context;
    /**
     * Ordered by page index, so lower pages render first; 15 is only the initial capacity.
     */
    @NonNull
    final PriorityQueue<PendingThumbnail> pendingQueue = new PriorityQueue<>(15, new Comparator<PendingThumbnail>() {
        @Override
        public final int compare(PendingThumbnail left, PendingThumbnail right) {
            return left.pageIndex < right.pageIndex ? -1 : left.pageIndex == right.pageIndex ? 0 : 1;
        }
    });
    /**
     * Uses the Looper of the thread that builds the adapter, and runs the delayed
     * renderNextRunnable on it.
     */
    @NonNull
    private final Handler handler = new Handler();
    @NonNull
    private final Runnable renderNextRunnable = new Runnable() {
        @Override
        public final void run() {
            ThumbnailGridAdapter.this.renderNextThumbnail();
        }
    };
    final boolean invertColors;
    final boolean toGrayscale;
    final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * One queued render: the holder to fill, its page, and the fitted bitmap size in pixels.
     */
    static final class PendingThumbnail {
        final ThumbnailViewHolder holder;
        final int pageIndex;
        final int width;
        final int height;

        PendingThumbnail(ThumbnailViewHolder item, int pageIndex, int width, int height) {
            this.holder = item;
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Colors, inversion, grayscale and excluded types are read from the configuration once, into
     * final fields.
     */
    public ThumbnailGridAdapter(@NonNull Context context, @NonNull InternalDocument document, @NonNull AnnotationStyleResources holderSettings, @Nullable ThumbnailGridRecyclerView.ItemClickListener itemClickListener, @NonNull ThumbnailGridPageSelectionManager selectionManager, @NonNull PdfConfiguration configuration, int thumbnailSize, boolean showPageLabels, boolean renderAnnotations) {
        this.context = context;
        this.document = document;
        this.holderSettings = holderSettings;
        this.backgroundColor = configuration.getBackgroundColor();
        this.invertedBackgroundColor = AnnotationConfigUtils.getAnnotationThemeColor(configuration, this.document);
        this.highlightColor = AnnotationConfigUtils.getFormHighlightColor();
        this.invertColors = configuration.isInvertColors();
        this.toGrayscale = configuration.isToGrayscale();
        this.showPageLabels = showPageLabels;
        this.itemClickListener = itemClickListener;
        this.selectionManager = selectionManager;
        this.thumbnailSize = thumbnailSize;
        this.excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();
        this.renderAnnotations = renderAnnotations;
    }

    @Override
    public final int getItemCount() {
        if (this.documentEditor == null) {
            return this.document.getPageCount();
        }
        return this.documentEditor.getPageCount();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pageIndex) {
        boolean hasEditor;
        boolean usePageLabel;
        final ThumbnailViewHolder item = (ThumbnailViewHolder) holder;
        // Drops queued requests for this holder, because a recycled holder now shows another page
        // and its old request would render the wrong page into it.
        Iterator<PendingThumbnail> it = this.pendingQueue.iterator();
        while (it.hasNext()) {
            PendingThumbnail next = it.next();
            if (next.holder == item) {
                it.remove();
            }
        }
        // Disposing an in-flight render also stops the chain it would have continued; the delayed
        // post at the end of this method restarts rendering.
        if (item.updateDisposable != null) {
            item.updateDisposable.dispose();
            item.updateDisposable = null;
        }
        boolean highlighted = false;
        ThumbnailItemView itemView = (ThumbnailItemView) item.itemView;
        if (this.documentEditor != null) {
            hasEditor = true;
        } else {
            hasEditor = false;
        }
        // Page labels are used only with no editor and showPageLabels on; otherwise the label is
        // the 1-based index, so page index 0 shows "1".
        if (hasEditor || !this.showPageLabels) {
            usePageLabel = false;
        } else {
            usePageLabel = true;
        }
        if (usePageLabel) {
            itemView.setItemLabelText(this.document.getPageLabel(pageIndex, true));
        } else {
            itemView.setItemLabelText(String.valueOf(pageIndex + 1));
        }
        itemView.setItemLabelStyle(this.holderSettings.styleResId);
        itemView.setItemLabelBackground(this.holderSettings.drawableResId);
        if (!hasEditor && pageIndex == this.highlightedPage) {
            highlighted = true;
        }
        itemView.setHighlighted(highlighted);
        Size pageSize = hasEditor ? this.documentEditor.getRotatedPageSize(pageIndex) : this.document.getPageSize(pageIndex);
        float pageWidth = pageSize.width;
        float pageHeight = pageSize.height;
        // A zero dimension would break the aspect ratio below, so the cell gets a white
        // placeholder and no render is queued.
        if (pageWidth == 0.0f || pageHeight == 0.0f) {
            itemView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
            return;
        }
        int width = this.thumbnailSize;
        // Worked case with thumbnailSize 200 and a 612×792 page: height = (int)(200 × 792 / 612) =
        // 258.
        int height = (int) (width * (pageHeight / pageWidth));
        int cellWidth = width;
        int cellHeight = height;
        // Fits the cell inside width × height while keeping the page ratio. In the worked case
        // 258/792 ≈ 0.3258 is below 200/612 ≈ 0.3268, so cellWidth becomes (int)(612 × 258 / 792)
        // = 199 and the bitmap is 199×258.
        if (cellHeight / pageHeight < cellWidth / pageWidth) {
            cellWidth = (int) (pageWidth * ((double) cellHeight / pageHeight));
        } else {
            cellHeight = (int) (pageHeight * ((double) cellWidth / pageWidth));
        }
        ViewGroup.LayoutParams params = itemView.getThumbnailView().getLayoutParams();
        // The thumbnail view is laid out at thumbnailSize × height, 200×258 in the worked case,
        // while the queued render uses the fitted cell size.
        if (params.width != cellWidth || params.height != cellHeight) {
            params.width = this.thumbnailSize;
            params.height = height;
            itemView.getThumbnailView().setLayoutParams(params);
        }
        // XOR with 0xffffff flips the RGB bits and keeps alpha, so opaque white 0xFFFFFFFF becomes
        // opaque black 0xFF000000 when colors are inverted.
        itemView.setThumbnailDrawable(new FixedSizeColorDrawable(this.invertColors ? this.backgroundColor ^ 0xffffff : this.backgroundColor, this.thumbnailSize, height));
        itemView.setContentDescription(ResourceStrings.getLocalizedStringWithArgs(this.context, R.string.pspdf__page_with_number, itemView, Integer.valueOf(pageIndex + 1)));
        // The tag records the page this holder now shows; onSuccess compares against it to ignore
        // a result that arrives after the holder was rebound.
        itemView.setTag(Integer.valueOf(pageIndex));
        this.pendingQueue.add(new PendingThumbnail(item, pageIndex, cellWidth, cellHeight));
        // Removing and then re-posting restarts the 100 ms delay on every bind, so during fast
        // scrolling rendering starts only once binds pause.
        this.handler.removeCallbacks(this.renderNextRunnable);
        this.handler.postDelayed(this.renderNextRunnable, 100L);
    }

    @Override
    public final long getItemId(int position) {
        // The position itself is the id, so an id follows the slot, not a particular page.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailItemView itemView = new ThumbnailItemView(this.context);
        return new ThumbnailViewHolder(itemView, this.itemClickListener, this.selectionManager);
    }

    /**
     * Stops any running animation on a cell as it leaves the window.
     */
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ThumbnailViewHolder) holder).itemView.clearAnimation();
    }

    private void renderNextThumbnail() {
        // An empty queue ends the chain until the next bind posts the runnable again.
        PendingThumbnail pending = this.pendingQueue.poll();
        if (pending != null) {
            final ThumbnailViewHolder holder = pending.holder;
            final int pageIndex = pending.pageIndex;
            final int width = pending.width;
            final int height = pending.height;
            // The current placeholder is captured as the starting image for the fade-in.
            final Drawable progressDrawable = ((ThumbnailItemView) holder.itemView).getThumbnailDrawable();
            final long startTime = SystemClock.uptimeMillis();
            // defer postpones the work until subscription, so bitmap handling and rendering run on
            // the computation scheduler chosen below.
            Single<FadeInBitmapDrawable> thumbnailSingle = Single.defer(new Callable<Single<Bitmap>>() {
                @Override
                public final Single<Bitmap> call() throws Exception {
                    // The holder's previous bitmap goes back to the shared pool before a bitmap of
                    // the fitted cell size is taken for this page.
                    Analytics.getBitmapPool().recycle(holder.thumbnail);
                    holder.thumbnail = Analytics.getBitmapPool().obtain(width, height);
                    // Without an editor, the full page is rendered with the configured colors,
                    // excluded types and provider drawables; with an editor, the editor's page is
                    // rendered instead.
                    if (ThumbnailGridAdapter.this.documentEditor == null) {
                        FullPageRenderRequest.Builder builder = new FullPageRenderRequest.Builder(ThumbnailGridAdapter.this.document, pageIndex).setRenderType(5).setBitmap(holder.thumbnail).setWidth(holder.thumbnail.getWidth()).setHeight(holder.thumbnail.getHeight()).setBackgroundColor(ThumbnailGridAdapter.this.backgroundColor).setInvertedBackgroundColor(Integer.valueOf(ThumbnailGridAdapter.this.invertedBackgroundColor));
                        builder.highlightColor = ThumbnailGridAdapter.this.highlightColor;
                        return PageRenderer.renderFullPage(builder.setRotation(0).setToGrayscale(ThumbnailGridAdapter.this.toGrayscale).setInvertColors(ThumbnailGridAdapter.this.invertColors).setExcludedAnnotationTypes(ThumbnailGridAdapter.this.excludedAnnotationTypes).setAnnotations(getDrawablesForPage(ThumbnailGridAdapter.this.context, pageIndex)).setRenderAnnotations(ThumbnailGridAdapter.this.renderAnnotations).build());
                    }
                    return PageRenderer.renderDocumentEditorPage(new DocumentEditorPageRenderRequest.Builder(ThumbnailGridAdapter.this.document, pageIndex, ThumbnailGridAdapter.this.documentEditor).setDefaults().setBitmap(holder.thumbnail).setWidth(holder.thumbnail.getWidth()).setHeight(holder.thumbnail.getHeight()).setBackgroundColor(ThumbnailGridAdapter.this.backgroundColor).setInvertedBackgroundColor(Integer.valueOf(ThumbnailGridAdapter.this.invertedBackgroundColor)).setHighlightColor(ThumbnailGridAdapter.this.highlightColor).setToGrayscale(ThumbnailGridAdapter.this.toGrayscale).setInvertColors(ThumbnailGridAdapter.this.invertColors).setExcludedAnnotationTypes(ThumbnailGridAdapter.this.excludedAnnotationTypes).setRenderAnnotations(ThumbnailGridAdapter.this.renderAnnotations).build());
                }
            }).map(new Function<Bitmap, FadeInBitmapDrawable>() {
                @Override
                public final FadeInBitmapDrawable apply(Bitmap bitmap) throws Exception {
                    // Fade in only when rendering took noticeably long.
                    boolean animate = SystemClock.uptimeMillis() - startTime > 50L;
                    // startTime is taken before subscription, so the elapsed time also counts any
                    // wait for a computation thread; for example, 80 ms in total exceeds 50, and
                    // the bitmap fades in from the placeholder.
                    return new FadeInBitmapDrawable(ThumbnailGridAdapter.this.context.getResources(), bitmap, progressDrawable, animate);
                }
            });
            Analytics.onThumbnailRequested();
            // The disposable is stored on the holder so that a rebind can cancel this render.
            holder.updateDisposable = thumbnailSingle.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new SuccessObserver<FadeInBitmapDrawable>() {
                @Override
                public final void onSuccess(FadeInBitmapDrawable drawable) {
                    // A holder rebound to another page keeps its new content, but the next render
                    // starts either way so the chain continues.
                    if (((Integer) ((ThumbnailItemView) holder.itemView).getTag()).intValue() == pageIndex) {
                        ((ThumbnailItemView) holder.itemView).setThumbnailDrawable(drawable);
                    }
                    renderNextThumbnail();
                }
            });
        }
    }

    /**
     * Collects drawables from every provider for the page in provider order, skipping null or
     * empty lists; an empty list is returned when none apply.
     */
    private List<Drawable> getDrawablesForPage(Context context, int pageIndex) {
        List<Drawable> drawables = new ArrayList<>();
        if (this.document != null) {
            for (PdfDrawableProvider drawableProvider : this.drawableProviders) {
                List<? extends Drawable> pageDrawables = drawableProvider.getDrawablesForPage(context, this.document, pageIndex);
                if (pageDrawables != null && !pageDrawables.isEmpty()) {
                    drawables.addAll(pageDrawables);
                }
            }
        }
        return drawables;
    }
}
