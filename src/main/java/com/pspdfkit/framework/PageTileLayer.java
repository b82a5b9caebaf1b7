/*
 * Draws a zoomed page as a grid of bitmap tiles, each half the display's width and height, and
 * creates tiles only for grid cells that overlap the view's visible rect. updateTiles uses the
 * zoom scale, visibility and whether the parent layout is changing to decide whether to keep,
 * extend, rebuild or drop the tiles. rebuildTiles lays out a new grid through computeTileRects and
 * starts a render for each tile. Tiles take bitmaps from a shared pool and return them on release,
 * and render results arrive on the main thread through TileBitmapConsumer. On a scale change the
 * fully rendered old tiles stay in previousTiles until every new tile has rendered.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PageTileLayer extends PageView.PageRenderState implements Recyclable {

    @NonNull public final Paint paint = new Paint();

    private final int tileWidth;

    private final int tileHeight;

    @NonNull public final Rect visibleRect = new Rect();

    /**
     * The zoom scale the current tiles were built for; 0 means there are none.
     */
    public float lastScale = 0f;

    /**
     * The scale of previousTiles; it is 0 when there is no previous layer.
     */
    public float previousScale = 0f;

    /**
     * Replaced by a new list on each rebuild, so the old list can live on as previousTiles.
     */
    @NonNull public List<Tile> tiles = new ArrayList<>(9);
    @Nullable public List<Tile> previousTiles;

    /**
     * The whole grid over the page, in the same coordinates as visibleRect. Tile bounds are taken
     * from these Rect objects.
     */
    @NonNull private final List<Rect> tileRects = new ArrayList<>(18);

    public PageTileLayer(@NonNull final PageView pageView, @NonNull final PageLayout.PageLayoutState pageState) {
        super(pageView, pageState);
        pageView.getLocalVisibleRect(visibleRect);
        final WindowManager win = (WindowManager)pageView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        win.getDefaultDisplay().getMetrics(dm);
        // On a 1080x1920 display, tiles are 540x960, so about 3x3 tiles cover a full screen.
        tileWidth = dm.widthPixels / 2;
        tileHeight = dm.heightPixels / 2;

        // Pooled tile bitmaps use the tile size.
        Analytics.getBitmapPool().setBitmapSize(tileWidth, tileHeight);
    }

    /**
     * The grid origin is set half a tile before the visible rect's left/top edge and, if that is
     * positive, moved back past 0 in whole tiles. For example, with visible left 1000 and tile
     * width 540: 730 - (1 + 1) * 540 = -350. A page 2000 px wide then gets (350 + 2000) / 540 + 1
     * = 5 columns, covering -350 to 2350.
     */
    private void computeTileRects() {
        tileRects.clear();
        int offsetX = visibleRect.left - tileWidth / 2;
        int offsetY = visibleRect.top - tileHeight / 2;
        if (offsetX > 0) {
            offsetX = offsetX - ((offsetX / tileWidth + 1) * tileWidth);
        }
        if (offsetY > 0) {
            offsetY = offsetY - ((offsetY / tileHeight + 1) * tileHeight);
        }
        final float scale = pageState.zoomScale;
        final int pageWidthPx = (int)(pageState.pageSize.width * scale);
        final int pageHeightPx = (int)(pageState.pageSize.height * scale);
        final int tilesX = (Math.abs(offsetX) + pageWidthPx) / tileWidth + 1;
        final int tilesY = (Math.abs(offsetY) + pageHeightPx) / tileHeight + 1;
        for (int ix = 0; ix < tilesX; ix++) {
            for (int iy = 0; iy < tilesY; iy++) {
                final int x = ix * tileWidth + offsetX;
                final int y = iy * tileHeight + offsetY;
                tileRects.add(new Rect(x, y, x + tileWidth, y + tileHeight));
            }
        }
    }

    public final void updateTiles(boolean forceRebuild) {
        // If the view is hidden, or the zoom is at most 1.1 while the layout is changing,
        // everything is dropped. If the zoom is at most 0.9 and the layout is steady, the tiles
        // are left as they are.
        final boolean viewVisible = owner.getLocalVisibleRect(visibleRect);
        final boolean isScaledUpViewer = pageState.zoomScale > 0.9f;
        final boolean isSuperScaledUpViewer = pageState.zoomScale > 1.1f;
        final boolean layoutChanging = owner.getParentView().getParentView().isLayoutChanging();
        // False while lastScale is 0, so the first build goes through the empty-tiles branch.
        final boolean scaleChanged = lastScale != pageState.zoomScale && lastScale != 0f;

        if (viewVisible) {
            if (isSuperScaledUpViewer || (isScaledUpViewer && !layoutChanging)) {
                // If the scale changed, keep the current tiles until all of them are rendered
                // before creating new ones.
                if (scaleChanged) {
                    // Skip creating new tiles, unless a rebuild is forced.
                    if (forceRebuild) {
                        // Without a forced rebuild nothing changes, and lastScale keeps its old
                        // value, so the scale counts as changed until a forced call.
                        rebuildTiles();
                    }
                } else if (tiles.isEmpty()) {
                    // There are no tiles yet, so build them for the current scale.
                    rebuildTiles();
                } else {
                    // Same scale, so the grid is unchanged: tiles still overlapping the view are
                    // kept, and those that no longer overlap are released.
                    lastScale = pageState.zoomScale;

                    // In case of a simple scroll only remove tiles that lost visibility.
                    final Iterator<Tile> tileIterator = tiles.iterator();
                    final List<Rect> toBeReused = new ArrayList<>();
                    boolean tileInvalidated = false;
                    while (tileIterator.hasNext()) {
                        final Tile tile = tileIterator.next();
                        if (!Rect.intersects(tile.bounds, visibleRect)) {
                            tile.release();
                            tileIterator.remove();
                            tileInvalidated = true;
                        } else {
                            toBeReused.add(tile.bounds);
                        }
                    }

                    // Add new tiles for visible areas that no remaining tile covers.
                    for (final Rect tileRect : tileRects) {
                        // contains compares Rects by value, which matches here because kept tiles
                        // and grid cells come from the same grid built at the last rebuild.
                        if (Rect.intersects(tileRect, visibleRect) && !toBeReused.contains(tileRect)) {
                            final Tile tile = new Tile(tileRect);
                            tiles.add(tile);
                            tile.render();
                        }
                    }

                    // Invalidate the view, in case tiles were removed.
                    if (tileInvalidated) {
                        ViewCompat.postInvalidateOnAnimation(owner);
                    }
                }
                return;
            } else if (!layoutChanging) {
                return;
            }
        }
        // Releases both layers when the view is hidden or, during a layout change, the zoom is at
        // most 1.1.
        recycle();
    }

    public final void rebuildTiles() {
        // If all of the tiles are rendered, we keep the previous layer around and get rid of it, when
        // the new layer is fully rendered. Otherwise, if not all tiles are rendered we clear the current
        // layer.
        if (areAllTilesRendered()) {
            // An older previous layer is released first, so at most one earlier layer is kept. An
            // unfinished layer is dropped at once instead of kept.
            recyclePreviousTiles();
            previousTiles = tiles;
            previousScale = lastScale;
        } else {
            for (Tile tile : tiles) {
                tile.release();
            }
            tiles.clear();
        }

        tiles = new ArrayList<>(9);
        computeTileRects();
        // Set before rendering because Tile.render computes the page size from lastScale.
        lastScale = pageState.zoomScale;

        // Add new tiles to cover the current visible area.
        for (final Rect tileRect : tileRects) {
            if (Rect.intersects(tileRect, visibleRect)) {
                final Tile tile = new Tile(tileRect);
                tiles.add(tile);
                tile.render();
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    boolean areAllTilesRendered() {
        boolean allRendered = true;
        for (Tile tile : tiles) {
            if (!tile.rendered) {
                allRendered = false;
                break;
            }
        }
        return allRendered;
    }

    /**
     * Releases both layers and the grid, and resets lastScale so that the next updateTiles builds
     * from scratch. It redraws only if there were current tiles to erase.
     */
    @Override
    public final void recycle() {
        recyclePreviousTiles();
        final boolean shouldInvalidate = !tiles.isEmpty();
        for (Tile tile : tiles) {
            tile.release();
        }
        tiles.clear();
        tileRects.clear();
        lastScale = 0f;

        if (shouldInvalidate) {
            ViewCompat.postInvalidateOnAnimation(owner);
        }
    }

    /**
     * Removes all the previous tiles from the page.
     */
    void recyclePreviousTiles() {
        if (previousTiles == null) {
            return;
        }

        for (Tile tile : previousTiles) {
            tile.release();
        }
        previousTiles.clear();
        previousScale = 0f;
    }

    /**
     * One grid cell. It takes a pooled bitmap when created, which is replaced by the render
     * result. rendered turns true when that result arrives and false again while it re-renders.
     */
    public final class Tile {
        @NonNull public final Rect bounds;
        public Bitmap bitmap;
        public boolean rendered = false;

        @NonNull private final Consumer<Bitmap> successConsumer;
        @NonNull private final Consumer<Throwable> errorConsumer;
        @Nullable private Disposable subscription;

        private Tile(@NonNull Rect bounds) {
            this.bounds = bounds;
            this.bitmap = Analytics.getBitmapPool().obtainBitmap();

            errorConsumer = new TileErrorConsumer(bounds);
            // The consumer holds only weak references, so a render still in flight does not keep
            // the tile or the layer alive.
            successConsumer = new TileBitmapConsumer(PageTileLayer.this, Tile.this);
        }

        /**
         * Renders this cell of the whole page at lastScale. The negative tile origin as region
         * offset puts the tile's top-left corner at the bitmap's (0,0); a tile at (540,960) uses
         * offsets (-540,-960).
         */
        private void render() {
            cancelRender();

            final int pageWidth = (int)(pageState.pageSize.width * lastScale);
            final int pageHeight = (int)(pageState.pageSize.height * lastScale);

            // Picked by whether the visible rect, enlarged 1.2 times, exceeds the page in either
            // dimension. For example, a visible width of 1000 gives 1200 > 1100, the page width,
            // so 3 is used.
            final boolean fullPageRenderPriority = visibleRect.width() * 1.2f > pageWidth || visibleRect.height() * 1.2f > pageHeight;
            ImageRequest.ImageRequestBuilder imageRequestBuilder = new ImageRequest.ImageRequestBuilder(pageState.document, pageIndex)
                    .priority(fullPageRenderPriority ? 3 : 10)
                    .bitmap(bitmap)
                    .bitmapWidth(bitmap.getWidth())
                    .bitmapHeight(bitmap.getHeight());
            imageRequestBuilder.fullPageWidth = pageWidth;
            imageRequestBuilder.fullPageHeight = pageHeight;
            imageRequestBuilder = imageRequestBuilder
                    .backgroundColor(backgroundColor)
                    .textColor(textColor);
            imageRequestBuilder.tintColor = tintColor;
            imageRequestBuilder = imageRequestBuilder
                    .highlightColor(highlightColor)
                    .toGrayscale(toGrayscale)
                    .invertColors(invertColors)
                    .renderConfiguration(pageState.getRenderConfiguration());
            imageRequestBuilder.regionOffsetX = -bounds.left;
            imageRequestBuilder.regionOffsetY = -bounds.top;
            // Each request waits 100 ms before it subscribes. Disposing it within that time,
            // through cancelRender, means the render is never started.
            subscription = PageRenderer.renderFullPage(imageRequestBuilder
                            .renderFlags(pageState.renderFlags)
                            .redactionPreviewEnabled(redactionPreviewEnabled)
                            .build())
                    // Delay the render request slightly.
                    .delaySubscription(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(successConsumer, errorConsumer);
        }

        /**
         * Disposing the subscription keeps a stale result from being delivered later.
         */
        private void cancelRender() {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
            rendered = false;
        }

        /**
         * Cancels the render, then returns the bitmap to the pool only if the pool is active and
         * the bitmap matches the pool's size. This is done on the computation scheduler or in a
         * blocking call, depending on recycleAsync. The bitmap field is cleared in every case.
         */
        void release() {
            cancelRender();
            final BitmapPool bitmapPool = Analytics.getBitmapPool();
            final Bitmap bitmap = this.bitmap;
            // Only bitmaps matching the pool's bitmap size go back to the pool.
            if (bitmap != null && !bitmap.isRecycled() && bitmapPool.poolHandle != 0L && BitmapPool.enabled
                    && bitmap.getHeight() == BitmapPool.bitmapHeight && bitmap.getWidth() == BitmapPool.bitmapWidth) {
                final Completable recycleAction = Completable.fromAction(new BitmapPool$2(bitmapPool, bitmap));
                if (bitmapPool.recycleAsync) {
                    recycleAction.subscribeOn(Schedulers.computation()).subscribe();
                } else {
                    recycleAction.blockingAwait();
                }
            }
            this.bitmap = null;
        }

    }

    /**
     * Only logs the failure. The tile stays unrendered, so areAllTilesRendered stays false and the
     * previous layer is kept.
     */
    static final class TileErrorConsumer implements Consumer<Throwable> {

        private final Rect bounds;

        TileErrorConsumer(Rect bounds) {
            this.bounds = bounds;
        }

        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
            Logger2.log(1, "TileSubview.Tile", "Failed when trying to render a tile at position " + bounds.toString() + ", reason: " + throwable.getMessage());
        }

    }

    static final class TileBitmapConsumer implements Consumer<Bitmap> {

        WeakReference<PageTileLayer> tiledRef;
        WeakReference<Tile> tileRef;

        TileBitmapConsumer(@NonNull PageTileLayer tiled, @NonNull Tile tile) {
            this.tiledRef = new WeakReference<>(tiled);
            this.tileRef = new WeakReference<>(tile);
        }

        @Override
        public void accept(@NonNull final Bitmap bitmap) throws Exception {
            final Tile tile = tileRef.get();
            final PageTileLayer tiled = tiledRef.get();

            // If either object has been garbage collected, the result is dropped.
            if (tile == null || tiled == null) {
                return;
            }

            tile.bitmap = bitmap;
            tile.rendered = true;
            // When this was the last tile still pending, the old layer is released and the page is
            // reported as rendered at Detail quality.
            if (tiled.areAllTilesRendered()) {
                // If we rendered all the tiles, we can now release the old layer.
                tiled.recyclePreviousTiles();

                tiled.owner.notifyPageRendered(PageView.RenderQuality.Detail);
                ViewCompat.postInvalidateOnAnimation(tiled.owner);
            }
            // Redraws after every result so each tile shows as soon as it is ready.
            ViewCompat.postInvalidateOnAnimation(tiled.owner);
        }
    }

}
