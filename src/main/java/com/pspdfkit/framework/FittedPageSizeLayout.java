/*
 * Precomputes a display size for each page and turns off page pairing. Each page is scaled to the
 * view width or, with fitWithinBounds, by the smaller of the width and height ratios so it fits
 * entirely. The results are truncated to whole pixels and stored in scaledPageSizes by page index.
 */
package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class FittedPageSizeLayout extends AbstractPageLayout {
    protected boolean fitWithinBounds;
    protected List<Size> scaledPageSizes;

    public FittedPageSizeLayout(@NonNull DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom, int pageSpacing, boolean fitWithinBounds) {
        super(view, viewWidth, viewHeight, 1.0f, minZoom, maxZoom, pageSpacing);
        this.fitWithinBounds = fitWithinBounds;
        final int pageCount = document.getPageCount();
        scaledPageSizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            Size docSize = document.getPageSize(i);
            final float docWidth = docSize.width;
            final float docHeight = docSize.height;

            float scale;
            // For a 1000x1000 view and a 500x1000 page, fitting gives scale min(2, 1) = 1 and a
            // size of 500x1000; width-only scaling gives 2 and a size of 1000x2000.
            if (this.fitWithinBounds) {
                scale = Math.min(this.viewWidth / docWidth, this.viewHeight / docHeight);
            } else {
                scale = this.viewWidth / docWidth;
            }
            int pageWidth = (int) (docWidth * scale);
            int pageHeight = (int) (docHeight * scale);
            scaledPageSizes.add(new Size(pageWidth, pageHeight));
        }
    }

    /**
     * No page has a partner, whatever index is passed.
     */
    @Override
    public final int getPairedPage(@IntRange(from = -1) int page) {
        return -1;
    }
}
