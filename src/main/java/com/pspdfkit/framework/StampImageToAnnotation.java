/*
 * An Rx mapping step that turns an EncodedImage into a StampAnnotation on one page. The size
 * starts as the config's maximum box. With keepAspectRatio set and a ratio that differs from the
 * box, the size becomes the image fitted into that box. Each side is then clamped between the
 * config's minimum and the page size. The rect is built at the given point, moved to lie within
 * the page, and the stamp carries the image's encoded data.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import io.reactivex.functions.Function;

/**
 * Turns an encoded image into a stamp annotation sized to the config and placed at the given point
 * on the page.
 */
public final class StampImageToAnnotation implements Function {
    final StampPlacementConfig config;
    final PdfDocument document;
    final int pageIndex;
    final PointF point;

    public StampImageToAnnotation(StampPlacementConfig config, PdfDocument document, int pageIndex, PointF point) {
        this.config = config;
        this.document = document;
        this.pageIndex = pageIndex;
        this.point = point;
    }

    @Override
    public final Object apply(@NonNull Object obj) throws Exception {
        // Any other input type throws ClassCastException here, which fails the stream.
        EncodedImage encodedImage = (EncodedImage) obj;
        Size pageSize = document.getPageSize(pageIndex);
        float width = config.maxWidth;
        float height = config.maxHeight;
        if (config.keepAspectRatio) {
            int imageWidth = encodedImage.width;
            int imageHeight = encodedImage.height;
            float imageWidthF = imageWidth;
            float imageHeightF = imageHeight;
            // Fitting only runs when the image ratio differs from the max-box ratio; otherwise the
            // full max size is used, even for smaller images.
            if (!MathUtils.almostEqual(width / height, imageWidthF / imageHeightF)) {
                // Fit the image into the maximum bounds while keeping its aspect ratio.
                RectF bounds = new RectF(0.0f, 0.0f, width, height);
                RectF imageRect = new RectF(0.0f, 0.0f, imageWidthF, imageHeightF);
                RectF fittedRect;
                // Images smaller than the box on both sides keep their own size and are never
                // enlarged.
                if (imageRect.width() < bounds.width() && imageRect.height() < bounds.height()) {
                    // Example: 100x50 in a 250x250 box stays 100x50, while a 100x100 image skips
                    // fitting because its ratio matches and takes the full 250x250.
                    fittedRect = new RectF(imageRect);
                } else {
                    float boundsSide;
                    float imageSide;
                    // The side that limits the fit drives the scale; e.g. 1000x500 into 250x250
                    // scales by 0.25 to 250x125.
                    if (imageRect.width() / imageRect.height() >= bounds.width() / bounds.height()) {
                        boundsSide = bounds.width();
                        imageSide = imageRect.width();
                    } else {
                        boundsSide = bounds.height();
                        imageSide = imageRect.height();
                    }
                    // Example with a tall image: 300x600 into 250x250 has ratio 0.5, below 1, so
                    // height drives the scale. The scale is 250/600, about 0.4167, giving 125x250.
                    float scale = boundsSide / imageSide;
                    float scaledWidth = imageRect.width() * scale;
                    float scaledHeight = imageRect.height() * scale;
                    float left = bounds.left + (bounds.width() - scaledWidth) / 2.0f;
                    float top = bounds.top + (bounds.height() - scaledHeight) / 2.0f;
                    fittedRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
                }
                // Only the fitted size is kept, so the centering offsets computed above have no
                // effect on the stamp.
                width = fittedRect.width();
                height = fittedRect.height();
            }
        }
        // Clamped to at least the minimum and at most the page; a side may then break the aspect
        // ratio.
        float clampedWidth = MathUtils.clamp(width, config.minWidth, pageSize.width);
        // Example: a fitted 250x125 with minimums of 32x32 on a 612x792 page stays 250x125, while
        // a width of 1000 on that page becomes 612.
        float clampedHeight = MathUtils.clamp(height, config.minHeight, pageSize.height);
        RectF createRect = RectUtils.createRect(point.x, point.y, clampedWidth, clampedHeight);
        // The bounds rect has top at page height and bottom at 0, matching PDF's upward y-axis,
        // and the stamp is moved to lie within the page.
        RectUtils.fitInside(createRect, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
        // The stamp holds the encoded image bytes, not a decoded bitmap.
        return new StampAnnotation(pageIndex, createRect, encodedImage.data);
    }
}
