// Stand-in for the PDF SDK's PageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/** A request to render a page (or part of it) into a bitmap. */
public class PageRenderRequest extends BaseRenderOptions {
    public int priority;
    @Nullable public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    @Nullable public Integer textColor;
    @Nullable public Integer tintColor;
    @Nullable public Integer highlightColor;
    @Nullable public Integer invertedBackgroundColor;
    public boolean toGrayscale;
    public boolean redactionPreviewEnabled;
    public int renderFlags;
    public int renderType;
    public int rotation;
    public boolean renderAnnotations = true;
    public boolean useRenderCache;
    @NonNull public List<PdfDrawable> drawables = new ArrayList<>();
    @NonNull public List<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
    @Nullable public PageRenderOptions renderOptions;
    @Nullable public PageLayout.RenderSettings renderSettings;
    @Nullable public AnnotationRenderConfiguration renderConfiguration;

    protected PageRenderRequest(@NonNull Builder<?> builder) {
        super(builder.document, builder.pageIndex);
        this.priority = builder.priority;
        this.bitmap = builder.bitmap;
        this.bitmapWidth = builder.bitmapWidth;
        this.bitmapHeight = builder.bitmapHeight;
        this.backgroundColor = builder.backgroundColor;
        this.textColor = builder.textColor;
        this.tintColor = builder.tintColor;
        this.highlightColor = builder.highlightColor;
        this.invertedBackgroundColor = builder.invertedBackgroundColor;
        this.toGrayscale = builder.toGrayscale;
        this.grayscale = builder.toGrayscale;
        this.redactionPreview = builder.redactionPreviewEnabled;
        this.invertColors = builder.invertColors;
        this.redactionPreviewEnabled = builder.redactionPreviewEnabled;
        this.renderFlags = builder.renderFlags;
        this.renderType = builder.renderType;
        this.rotation = builder.rotation;
        this.renderAnnotations = builder.renderAnnotations;
        this.drawables = new ArrayList<>(builder.drawables);
        this.excludedAnnotationTypes = new ArrayList<>(builder.excludedAnnotationTypes);
        this.renderOptions = builder.renderOptions;
        this.renderSettings = builder.renderSettings;
        this.renderConfiguration = builder.renderConfiguration;
    }

    /** Builds render requests; the setters return the builder. */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        @NonNull final InternalDocument document;
        final int pageIndex;
        int priority = 10;
        @Nullable Bitmap bitmap;
        int bitmapWidth;
        int bitmapHeight;
        int backgroundColor = 0xFFFFFFFF;
        @Nullable Integer textColor;
        @Nullable public Integer tintColor;
        @Nullable public Integer highlightColor;
        @Nullable Integer invertedBackgroundColor;
        boolean toGrayscale;
        boolean invertColors;
        boolean redactionPreviewEnabled;
        int renderFlags;
        int renderType;
        int rotation;
        boolean renderAnnotations = true;
        @NonNull final List<PdfDrawable> drawables = new ArrayList<>();
        @NonNull final List<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        @Nullable PageRenderOptions renderOptions;
        @Nullable PageLayout.RenderSettings renderSettings;
        @Nullable AnnotationRenderConfiguration renderConfiguration;

        public Builder(@NonNull InternalDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public B priority(int priority) { this.priority = priority; return (B) this; }
        public B bitmap(@Nullable Bitmap bitmap) { this.bitmap = bitmap; return (B) this; }
        public B bitmapWidth(int width) { this.bitmapWidth = width; return (B) this; }
        public B bitmapHeight(int height) { this.bitmapHeight = height; return (B) this; }
        public B backgroundColor(int color) { this.backgroundColor = color; return (B) this; }
        public B textColor(@Nullable Integer color) { this.textColor = color; return (B) this; }
        public B highlightColor(@Nullable Integer color) { this.highlightColor = color; return (B) this; }
        public B toGrayscale(boolean toGrayscale) { this.toGrayscale = toGrayscale; return (B) this; }
        public B invertColors(boolean invertColors) { this.invertColors = invertColors; return (B) this; }
        public B redactionPreviewEnabled(boolean enabled) { this.redactionPreviewEnabled = enabled; return (B) this; }
        public B renderFlags(int renderFlags) { this.renderFlags = renderFlags; return (B) this; }
        public B renderOptions(@Nullable PageRenderOptions options) { this.renderOptions = options; return (B) this; }
        public B renderSettings(@Nullable PageLayout.RenderSettings settings) { this.renderSettings = settings; return (B) this; }
        public B renderConfiguration(@Nullable AnnotationRenderConfiguration configuration) { this.renderConfiguration = configuration; return (B) this; }
        public B setDefaults() { return (B) this; }
        public B setRenderType(int renderType) { this.renderType = renderType; return (B) this; }
        public B setBitmap(@Nullable Bitmap bitmap) { return bitmap(bitmap); }
        public B setWidth(int width) { return bitmapWidth(width); }
        public B setHeight(int height) { return bitmapHeight(height); }
        public B setBackgroundColor(int color) { return backgroundColor(color); }
        public B setInvertedBackgroundColor(@Nullable Integer color) { this.invertedBackgroundColor = color; return (B) this; }
        public B setHighlightColor(@Nullable Integer color) { return highlightColor(color); }
        public B setRotation(int rotation) { this.rotation = rotation; return (B) this; }
        public B setToGrayscale(boolean toGrayscale) { return toGrayscale(toGrayscale); }
        public B setInvertColors(boolean invertColors) { return invertColors(invertColors); }
        public B setRenderAnnotations(boolean renderAnnotations) { this.renderAnnotations = renderAnnotations; return (B) this; }

        public B setExcludedAnnotationTypes(@Nullable List<AnnotationType> types) {
            this.excludedAnnotationTypes.clear();
            if (types != null) {
                this.excludedAnnotationTypes.addAll(types);
            }
            return (B) this;
        }

        /** The drawables drawn over the page; only PDF drawables are kept. */
        public B setAnnotations(@Nullable List<? extends Drawable> drawables) {
            this.drawables.clear();
            if (drawables != null) {
                for (Drawable drawable : drawables) {
                    if (drawable instanceof PdfDrawable) {
                        this.drawables.add((PdfDrawable) drawable);
                    }
                }
            }
            return (B) this;
        }

        @NonNull
        public PageRenderRequest build() {
            return new PageRenderRequest(this);
        }
    }
}
