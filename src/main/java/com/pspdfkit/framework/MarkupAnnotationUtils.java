package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.List;

/**
 * Utility class for markup annotations.
 */
public final class MarkupAnnotationUtils {

    /**
     * Only these types pass the check in findMatchingAnnotation; the filter there casts every
     * annotation of a matching type to BaseRectsAnnotation.
     */
    private static final EnumSet<AnnotationType> MARKUP_ANNOTATION_TYPES = EnumSet.of(AnnotationType.REDACT,
            AnnotationType.HIGHLIGHT, AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE);

    /**
     * Finds a matching markup annotation on a page. Matching annotations need to have the same type, color, and need to have
     * a bounding box that intersects with one of the rectangles specified in the {@code matchRects} parameter.
     *
     * @param pdfDocument The document to process.
     * @param pageIndex The page to process.
     * @param matchType The annotation type to search for.
     * @param matchColor The annotation color to search for.
     * @param matchRects Rectangles of which at least one needs to intersect with the annotation's bounding box.
     * @return The annotation or {@code null} if none was found matching the properties.
     */
    public static BaseRectsAnnotation findMatchingAnnotation(@NonNull PdfDocument pdfDocument, @IntRange(from = 0) int pageIndex,
            @NonNull AnnotationType matchType, @ColorInt int matchColor, @NonNull List<RectF> matchRects) {
        // Rejects non-markup types up front, so the cast below only ever sees one of the listed
        // types.
        if (!MARKUP_ANNOTATION_TYPES.contains(matchType)) {
            throw new IllegalArgumentException(String.format("The passed annotation type (%s) is not a markup annotation (%s)",
                    matchType.toString(), MARKUP_ANNOTATION_TYPES.toString()));
        }

        //noinspection ConstantConditions
        return pdfDocument.getAnnotationProvider().getAnnotationsAsync(pageIndex).flatMap(Observable::fromIterable)
                .filter(annotation -> {
                    if (annotation.getType() != matchType) {
                        return false;
                    }
                    // Safe to cast only because the type equals matchType, which is known to be a
                    // markup type.
                    BaseRectsAnnotation markupAnnotation = (BaseRectsAnnotation) annotation;
                    if (markupAnnotation.getColor() != matchColor) {
                        return false;
                    }

                    // Check if any of the passed rectangles intersects the bounding box.
                    RectF bounding = markupAnnotation.getBoundingBox();
                    // The rectangles are sorted before RectF.intersects because it expects left <=
                    // right and top <= bottom. An inverted rectangle would never report an
                    // intersection.
                    bounding.sort();
                    // One scratch rectangle is reused for every match rectangle, so the caller's
                    // rectangles are never sorted in place.
                    RectF tempRect = new RectF();
                    for (RectF rect : matchRects) {
                        tempRect.set(rect);
                        tempRect.sort();
                        if (RectF.intersects(tempRect, bounding)) {
                            return true;
                        }
                    }
                    // The annotation is dropped when matchRects is empty or none of its rectangles
                    // overlaps the bounding box.
                    return false;
                }).cast(BaseRectsAnnotation.class).blockingFirst(null);
    }

    /**
     * This will merge the passed in rects into the ones of the markup annotation.
     *
     * @param annotation The annotation to merge the rects into.
     * @param rects List of rectangles to add to the markup annotation.
     */
    public static void mergeRects(@NonNull BaseRectsAnnotation annotation, @NonNull List<RectF> rects) {
        List<RectF> previousRects = annotation.getRects();
        // When the annotation has no rects, nothing is merged and the annotation is left
        // unchanged.
        if (previousRects == null) {
            return;
        }

        // Remove duplicates.
        List<RectF> mergedRects = RectUtils.copyRects(previousRects);
        // Both lists are copied, so the in-place sort and the removals below never touch the
        // annotation's or the caller's rectangles.
        mergedRects.addAll(RectUtils.copyRects(rects));
        for (RectF rect : mergedRects) {
            rect.sort();
        }
        // Each rectangle that is fully contained in a later one is dropped. Identical rectangles
        // contain each other, so only the last copy survives.
        for (int i = 0; i < mergedRects.size(); i++) {
            RectF rect = mergedRects.get(i);
            for (int j = i + 1; j < mergedRects.size(); j++) {
                RectF other = mergedRects.get(j);
                if (other.contains(rect)) {
                    // Other contains rect, delete rect.
                    mergedRects.remove(i);
                    // Removing index i shifts the next rectangle into slot i. Decrementing makes
                    // the outer loop revisit that slot.
                    i--;
                    break;
                }
                if (rect.contains(other)) {
                    // Rect contains other, delete other.
                    mergedRects.remove(j);
                    // Compensates for the shift after removing index j, so the rectangle that
                    // moved into slot j is still checked.
                    j--;
                }
            }
        }
        // Sort all rectangles.
        for (RectF rect : mergedRects) {
            // Swaps left and right so that left <= right.
            if (rect.left > rect.right) {
                float tmp = rect.left;
                rect.left = rect.right;
                rect.right = tmp;
            }
            // Puts the larger value in top, so every rectangle stored on the annotation has bottom
            // <= top.
            if (rect.bottom > rect.top) {
                float tmp = rect.bottom;
                rect.bottom = rect.top;
                rect.top = tmp;
            }
        }
        // Replaces the annotation's rects with the merged list.
        annotation.setRects(mergedRects);
    }
}
