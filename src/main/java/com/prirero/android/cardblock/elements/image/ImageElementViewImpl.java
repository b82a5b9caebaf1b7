/*
 * Builds a card's image element as a single FrameLayout. The presenter created with this view
 * receives the element config in setupView and calls the setters and enable/disable methods below,
 * which only store fields. The first getView reads those fields to build the container, its layout
 * params, the image, the overlay and the text block, in that order. Later calls return the same
 * container after detaching it from its previous parent. The bitmap arrives asynchronously from
 * the shared image loader, and corner rounding is applied only when it does.
 */
package com.prirero.android.cardblock.elements.image;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

/**
 * Image element of a card: an image with a coloured overlay and an optional title and subtitle
 * drawn over it. The presenter pushes every value first (setupView); the widgets are built on the
 * first getView and reused afterwards, like the other card elements.
 */
public class ImageElementViewImpl extends CardElementImpl<ImageElementConfig> implements ImageElementContract.ImageElementView {

    /**
     * Padding in dp on all four sides of the title/subtitle block; it is converted to pixels once
     * per build.
     */
    private static final int OVERLAY_TEXT_PADDING_DP = 8;

    // *************************************************
    //              variables
    // *************************************************
    private boolean isImageEnabled;
    /**
     * Like the image flag, these default to false, so a part the presenter never enables is not
     * built at all.
     */
    private boolean isOverlayTitleEnabled;
    private boolean isOverlaySubtitleEnabled;

    private String imageSrc;
    private int imageWidth;
    private int imageHeight;
    /**
     * 0 (the default) or a negative value means no cap, because the cap is applied only when it is
     * positive.
     */
    private int imageMaxWidth;
    /**
     * In dp. 0 leaves the bitmap exactly as the loader displays it.
     */
    private int imageCornerRadius;
    private int overlayColor;
    private int backgroundColor;

    private String overlayTitle;
    private int overlayTitleColor;
    private int overlayTitleSize;
    private int overlayTitleMaxNumOfLines;
    /**
     * Kept as BOLD when the presenter never sets a title style; the subtitle falls back to NORMAL
     * instead.
     */
    private TextElementStyleType overlayTitleStyle = TextElementStyleType.BOLD;

    private String overlaySubtitle;
    private int overlaySubtitleColor;
    private int overlaySubtitleSize;
    private TextElementStyleType overlaySubtitleStyle = TextElementStyleType.NORMAL;

    private CardElementMargin cardElementMargin;
    /**
     * Stays null until the first getView; its being non-null is what makes getView reuse it rather
     * than rebuild.
     */
    private FrameLayout mainContainer;

    // *************************************************
    //              Helpers
    // *************************************************
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created together with the element and holding a reference to it, so setupView can drive this
     * view directly.
     */
    private final ImageElementPresenterImpl imagePresenter = new ImageElementPresenterImpl(this);

    // *************************************************
    //              internal methods
    // *************************************************
    private void removeViewFromParentEventually() {
        // An Android View can have only one parent, so a reused container must be detached before
        // the caller adds it elsewhere.
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        mainContainer = new FrameLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_image_container);
        // The background shows through wherever no bitmap is drawn, for example while the image is
        // still loading or when the image is disabled.
        mainContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * Width and height are dp. The max width caps the width when one is configured.
     */
    @VisibleForTesting
    public void setContainerLayoutParams() {
        // Example: width 400 dp and max width 320 dp give min(px(400), px(320)) = px(320); with
        // max width 0 the width stays px(400).
        int width = ScreenUtils.pxFromDp(prireRoApplication, imageWidth);
        if (imageMaxWidth > 0) {
            width = Math.min(width, ScreenUtils.pxFromDp(prireRoApplication, imageMaxWidth));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                ScreenUtils.pxFromDp(prireRoApplication, imageHeight));
        // Centres the container horizontally inside a parent LinearLayout that is wider than it,
        // for example after the max width has capped it.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // setMargin must have run first; a null side would throw when unboxed.
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
        mainContainer.setLayoutParams(layoutParams);
    }

    /**
     * Starts an asynchronous load; a positive corner radius rounds the bitmap once it arrives.
     */
    @VisibleForTesting
    public void addImageEventually() {
        // With the image disabled, the overlay and any texts are still drawn over the plain
        // background colour.
        if (!isImageEnabled) {
            return;
        }
        ImageView image = new ImageView(prireRoApplication);
        image.setId(R.id.cb_image_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts from the application's shared option builder and only adds disk caching for card
        // images.
        DisplayImageOptions options = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(true)
                .build();

        imageLoader.displayImage(imageSrc, image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // imageCornerRadius is read when the load completes, so the value stored at that
                // moment is the one applied. A null bitmap is left untouched.
                if (imageCornerRadius > 0 && loadedImage != null) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(), loadedImage);
                    roundedDrawable.setCornerRadius(ScreenUtils.pxFromDp(prireRoApplication, imageCornerRadius));
                    ((ImageView) view).setImageDrawable(roundedDrawable);
                }
            }
        });

        // FrameLayout draws later children on top, so the image must be added before the overlay
        // and the texts.
        mainContainer.addView(image);
    }

    /**
     * The overlay covers the whole image; its colour already carries the opacity.
     */
    @VisibleForTesting
    public void addOverlay() {
        // The overlay is added even when the image is disabled; in that case it tints the
        // background colour.
        View overlay = new View(prireRoApplication);
        overlay.setId(R.id.cb_image_overlay);
        overlay.setBackgroundColor(overlayColor);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainContainer.addView(overlay);
    }

    /**
     * Title above subtitle, both at the bottom left of the image.
     */
    @VisibleForTesting
    public void addOverlayTextsEventually() {
        // With both texts disabled, no text container is added at all.
        if (!isOverlayTitleEnabled && !isOverlaySubtitleEnabled) {
            return;
        }
        LinearLayout textContainer = new LinearLayout(prireRoApplication);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        int padding = ScreenUtils.pxFromDp(prireRoApplication, OVERLAY_TEXT_PADDING_DP);
        textContainer.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The container spans the full width and only its own height, and is pinned to the bottom
        // so the texts sit over the lower part of the image.
        textParams.gravity = Gravity.BOTTOM | Gravity.START;
        textContainer.setLayoutParams(textParams);

        if (isOverlayTitleEnabled) {
            TextView title = createText(R.id.cb_image_title, overlayTitle, overlayTitleColor, overlayTitleSize, overlayTitleStyle);
            // 0 means no line limit.
            if (overlayTitleMaxNumOfLines > 0) {
                // Example: with 2 lines, a longer title is cut after the second line and ends with
                // an ellipsis.
                title.setMaxLines(overlayTitleMaxNumOfLines);
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
            textContainer.addView(title);
        }
        if (isOverlaySubtitleEnabled) {
            // The subtitle has no line limit and wraps for as long as it needs.
            textContainer.addView(createText(R.id.cb_image_subtitle, overlaySubtitle, overlaySubtitleColor, overlaySubtitleSize, overlaySubtitleStyle));
        }
        mainContainer.addView(textContainer);
    }

    private TextView createText(int id, String text, int color, int sizeSp, TextElementStyleType style) {
        TextView textView = new TextView(prireRoApplication);
        textView.setId(id);
        textView.setText(text);
        textView.setTextColor(color);
        // TextView.setTextSize(float) interprets the value in scaled pixels (sp).
        textView.setTextSize(sizeSp);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Same font handling as the text element: the Regular font file with the style's weight.
        switch (style) {
            case BOLD:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), textView);
                break;
            case ITALIC:
                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Italic.getWeight(), textView);
                break;
            // The Bold weight is passed to setFont here. The italic part comes only from the
            // typeface style set on the line above.
            case BOLD_ITALIC:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), textView);
                break;
            case NORMAL:
            // Any style not listed above is rendered as regular text.
            default:
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), textView);
                break;
        }
        return textView;
    }

    // *************************************************
    //              implemented methods
    // *************************************************
    @Override
    public View getView() {
        // Values pushed after the first build are not applied, because the cached container is
        // returned unchanged.
        if (mainContainer != null) {
            removeViewFromParentEventually();
            return mainContainer;
        }
        // The container must exist before its params and children are set, and the call order
        // below fixes the drawing order: image, then overlay, then texts.
        initContainer();
        setContainerLayoutParams();
        addImageEventually();
        addOverlay();
        addOverlayTextsEventually();
        return mainContainer;
    }

    @Override
    public void setupView() {
        // Must run before getView, which builds the widgets from the values pushed here.
        imagePresenter.setup(getCardElementConfig());
    }

    /**
     * These toggles are read only during the first build, so they must be called before getView.
     */
    @Override
    public void disableImage() {
        isImageEnabled = false;
    }

    @Override
    public void disableOverlaySubtitle() {
        isOverlaySubtitleEnabled = false;
    }

    @Override
    public void disableOverlayTitle() {
        isOverlayTitleEnabled = false;
    }

    @Override
    public void enableImage() {
        isImageEnabled = true;
    }

    @Override
    public void enableOverlaySubtitle() {
        isOverlaySubtitleEnabled = true;
    }

    @Override
    public void enableOverlayTitle() {
        isOverlayTitleEnabled = true;
    }

    @Override
    public void setImageCornerRadius(int cornerRadius) {
        this.imageCornerRadius = cornerRadius;
    }

    @Override
    public void setImageHeight(int height) {
        this.imageHeight = height;
    }

    @Override
    public void setImageMaxWidth(int maxWidth) {
        this.imageMaxWidth = maxWidth;
    }

    @Override
    public void setImageSrc(@NonNull String imageUrl) {
        this.imageSrc = imageUrl;
    }

    @Override
    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    @Override
    public void setOverlayColorAndOpacity(int color) {
        this.overlayColor = color;
    }

    @Override
    public void setOverlaySubtitle(@NonNull String subtitle) {
        this.overlaySubtitle = subtitle;
    }

    @Override
    public void setOverlaySubtitleFontColor(int color) {
        this.overlaySubtitleColor = color;
    }

    @Override
    public void setOverlaySubtitleFontSize(int size) {
        this.overlaySubtitleSize = size;
    }

    @Override
    public void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType textElementStyleType) {
        this.overlaySubtitleStyle = textElementStyleType;
    }

    @Override
    public void setOverlayTitle(@NonNull String title) {
        this.overlayTitle = title;
    }

    @Override
    public void setOverlayTitleFontColor(int color) {
        this.overlayTitleColor = color;
    }

    @Override
    public void setOverlayTitleFontSize(int size) {
        this.overlayTitleSize = size;
    }

    @Override
    public void setOverlayTitleFontStyle(@NonNull TextElementStyleType textElementStyleType) {
        this.overlayTitleStyle = textElementStyleType;
    }

    @Override
    public void setOverlayTitleMaxNumOfLines(int maxNumOfLines) {
        this.overlayTitleMaxNumOfLines = maxNumOfLines;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin margin) {
        this.cardElementMargin = margin;
    }

    /**
     * Used only when the container is created, so a later change has no effect on an already built
     * view.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }
}
