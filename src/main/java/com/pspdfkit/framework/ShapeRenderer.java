/*
 * Draws a list of shapes into an off-screen bitmap on a background scheduler, then publishes that
 * bitmap and the area it covers on the main thread. Calling `render` only builds a `Completable`.
 * Each subscription first cancels the previous one, so at most one render is pending. Shape states
 * are updated around each render: after a success, `FINISHED` shapes become `CANCELLED`; after a
 * dispose, every shape that is not `CANCELLED` becomes `FINISHED`. `recycle` and `isBitmapValid`
 * let callers free the cached bitmap or check whether it can be drawn.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Renders shapes into a cached bitmap off the main thread.
 */
public final class ShapeRenderer implements Recyclable {
    /**
     * Background scheduler owned by this instance; it is released in `finalize`.
     */
    @NonNull
    final Scheduler2 scheduler;
    /**
     * Subscription of the latest render, kept so `cancelPending` can dispose it; it is cleared
     * when that render succeeds.
     */
    @Nullable
    Disposable pendingTask;

    /**
     * Copy of the matrix from the latest non-empty `render` call, passed to each shape's `draw`
     * during the background render.
     */
    @NonNull
    final Matrix matrix;
    @NonNull
    final Paint paint;
    @Nullable
    final Paint shadowPaint;

    /**
     * Set only when a render succeeds, and cleared by `cancelPending` and at the start of each
     * non-empty render, so `isBitmapValid` is false while a render is pending.
     */
    boolean hasBitmap;
    @Nullable
    public Bitmap bitmap;
    /**
     * Area covered by the bitmap, in the same coordinates as the `bounds` passed to `render`; the
     * bitmap's pixel size is these bounds divided by the subsample factor.
     */
    @NonNull
    public Rect bitmapBounds;
    /**
     * Reused across renders; it is attached to a new bitmap only when the required size changes.
     */
    @NonNull
    final Canvas canvas;

    public ShapeRenderer(@NonNull Paint paint, @Nullable Paint shadowPaint) {
        this.hasBitmap = false;
        this.bitmap = null;
        this.bitmapBounds = new Rect();
        this.canvas = new Canvas();
        this.matrix = new Matrix();
        // The paints are copied, so later changes to the caller's `Paint` objects do not affect
        // renders.
        this.paint = new Paint(paint);
        this.shadowPaint = shadowPaint == null ? null : new Paint(shadowPaint);
        Analytics.ensureInitialized();
        this.scheduler = ExecutorFactory.createScheduler("pspdfkit-shape-render");
    }

    /**
     * Nothing runs until the result is subscribed. It completes when a render succeeds and never
     * completes when `shapes` or `bounds` is empty.
     */
    @NonNull
    @MainThread
    public Completable render(@NonNull final Rect bounds, @NonNull final List<? extends BaseShape> shapes, @NonNull final Matrix matrix, final float rotationMatrixFactor, final long delay) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final CompletableEmitter emitter) throws Exception {
                // Cancel previous pending task.
                cancelPending();
                Single<Bitmap> single;
                if (shapes.size() == 0 || bounds.isEmpty()) {
                    // Empty input only records the bounds; the old bitmap stays, but `hasBitmap`
                    // was already cleared by `cancelPending`.
                    bitmapBounds = new Rect(bounds);
                    // We have no work and the render bitmap operation never ends.
                    single = Single.never();
                } else {
                    hasBitmap = false;

                    // Bounds to render.
                    final Rect boundsCopy = new Rect(bounds);

                    // Runs on the main thread.
                    final List<BaseShape> shapesCopy = new ArrayList<>(shapes);

                    ShapeRenderer.this.matrix.set(matrix);

                    // The callable runs on the background scheduler, starts `delay` milliseconds
                    // after subscription, and delivers its bitmap on the main thread.
                    single = Single.fromCallable(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() throws Exception {
                            // Holds the renderer's lock for the whole render, so `recycle` waits
                            // before freeing the bitmap.
                            synchronized (ShapeRenderer.this) {
                                return renderBitmap();
                            }
                        }

                        private Bitmap renderBitmap() throws Exception {
                            int maxSize = 2048;

                            // Subsample so that neither side of the bitmap exceeds maxSize.
                            final int width = Math.min(maxSize, boundsCopy.width());
                            final int height = Math.min(maxSize, boundsCopy.height());
                            // Both sides are capped at 2048. For bounds of 5000 by 1000 the ratio
                            // is ceil(5000 / 2048) = 3, which is then passed through
                            // nextPowerOfTwo.
                            final int subsample = MathUtils.nextPowerOfTwo((int) Math.max(Math.ceil(boundsCopy.width() / (float) width), Math.ceil(boundsCopy.height() / (float) height)));

                            // Integer division drops remainders; for example, with a subsample of
                            // 4, bounds of 5000 by 1000 give a 1250 by 250 bitmap.
                            int w = boundsCopy.width() / subsample;
                            int h = boundsCopy.height() / subsample;

                            Bitmap bitmap;
                            // Check bitmap reuse.
                            synchronized (ShapeRenderer.this) {
                                bitmap = ShapeRenderer.this.bitmap;
                            }
                            // A bitmap is reused only if it is still alive and exactly the needed
                            // size; it is then cleared to fully transparent pixels instead of
                            // being reallocated.
                            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == w && bitmap.getHeight() == h) {
                                // reuse bitmap
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                canvas.setMatrix(null);
                            } else {
                                // A size mismatch recycles the old bitmap before a new one is
                                // allocated.
                                if (bitmap != null) bitmap.recycle();

                                // create new bitmap
                                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                canvas.setBitmap(bitmap);
                                canvas.setMatrix(null);
                            }

                            // The save/restore pair keeps this render's scale and translation from
                            // leaking into the next render on the shared canvas.
                            canvas.save();
                            if (subsample != 1)
                                canvas.scale(1f / subsample, 1f / subsample);
                            // Moves the top-left of the bounds to the bitmap origin before
                            // scaling; for example, a point at `left + 100` maps to x = `100 /
                            // subsample`.
                            canvas.translate(-boundsCopy.left, -boundsCopy.top);

                            for (BaseShape shape : shapesCopy) {
                                // Draw every shape that is not active.
                                if (shape.state != BaseShape.ShapeState.ACTIVE)
                                    shape.draw(ShapeRenderer.this.canvas, paint, shadowPaint, ShapeRenderer.this.matrix, rotationMatrixFactor);
                            }
                            canvas.restore();

                            // The bitmap is not stored here; `doOnSuccess` publishes it on the
                            // main thread.
                            return bitmap;

                        }
                    })
                            .subscribeOn(scheduler.getScheduler(5))
                            .delaySubscription(delay, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(new Consumer<Bitmap>() {
                                // Runs on the main thread after a successful render and publishes
                                // the bitmap, its bounds and the valid flag together.
                                @Override
                                public void accept(@io.reactivex.annotations.NonNull Bitmap newBitmap) throws Exception {
                                    // Update the state of the rendered shapes.
                                    for (BaseShape shape : shapesCopy)
                                        if (shape.state == BaseShape.ShapeState.FINISHED)
                                            shape.state = BaseShape.ShapeState.CANCELLED;

                                    ShapeRenderer.this.bitmap = newBitmap;
                                    ShapeRenderer.this.bitmapBounds = boundsCopy;
                                    ShapeRenderer.this.hasBitmap = true;
                                }
                            })
                            .doOnDispose(new Action() {
                                // Runs when the render is disposed, for example by the next
                                // `render` call or by `recycle`.
                                @Override
                                public void run() throws Exception {
                                    for (BaseShape shape : shapesCopy)
                                        if (shape.state != BaseShape.ShapeState.CANCELLED)
                                            shape.state = BaseShape.ShapeState.FINISHED;
                                }
                            });

                }

                // The subscription is stored so a later call can cancel it; on success it clears
                // itself and completes the returned `Completable`.
                pendingTask = single.subscribeWith(new SuccessObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        pendingTask = null;
                        emitter.onComplete();
                    }
                });
            }
        });

    }


    /**
     * Clears `hasBitmap` even when nothing is pending; disposing a pending render triggers its
     * `doOnDispose` state reset.
     */
    public void cancelPending() {
        hasBitmap = false;
        if (pendingTask == null) return;
        pendingTask.dispose();
        pendingTask = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Free the scheduler.
        scheduler.release();
        super.finalize();
    }

    @Override
    public void recycle() {
        // Cancels first so no pending render can publish a bitmap afterwards, then frees the
        // bitmap under the lock that the background render also holds.
        cancelPending();
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * True only after a successful render that has not been cancelled, and only while that bitmap
     * is not recycled.
     */
    public boolean isBitmapValid() {
        return hasBitmap && (bitmap != null) && !bitmap.isRecycled();
    }
}
