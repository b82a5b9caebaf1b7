/*
 * Builds a card element that shows an optional image, an optional side title and an optional
 * stacked title and subtitle inside one RelativeLayout, and serves as the view side of the
 * media-text contract. setupView hands the element config to the presenter built around this view,
 * and the enable, disable and setter methods store flags and values in fields. getView builds the
 * view tree from those fields on its first call only and caches it, so every field must be set
 * before that first call. Later calls return the same container after detaching it from its
 * previous parent.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class MediaTextElementViewImpl extends CardElementImpl<MediaTextElementConfig> implements MediaTextElementContract.MediaTextView {

    /**
     * Spacing constants are in dp and are converted to pixels with ScreenUtils.pxFromDp when views
     * are built. Only the image's right margin is non-zero, which puts an 8dp gap between the
     * image and the text block.
     */
    private static final int SIDETEXT_LEFT_MARGIN_DP = 0;
    private static final int SIDETEXT_RIGHT_MARGIN_DP = 0;
    private static final int SIDETEXT_TOP_MARGIN_DP = 0;
    private static final int SIDETEXT_BOTTOM_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_LEFT_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_RIGHT_MARGIN_DP = 8;
    private static final int LEFT_IMAGE_TOP_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_BOTTOM_MARGIN_DP = 0;
    private static final int TEXT_LEFT_MARGIN_DP = 0;
    private static final int TEXT_RIGHT_MARGIN_DP = 0;
    private static final int TEXT_TOP_MARGIN_DP = 0;
    private static final int TEXT_BOTTOM_MARGIN_DP = 0;

    /**
     * A max-lines value of 0 means no limit. Any other value sets maxLines and adds an end
     * ellipsis.
     */
    private static final int SUBTITLE_TEXT_MAX_LINES_UNLIMITED = 0;
    private static final int TITLE_TEXT_MAX_LINES_UNLIMITED = 0;

    /**
     * Must be set through setMargin before the first getView, because setContainerMarginEventually
     * dereferences it with no null check.
     */
    private CardElementMargin cardElementMargin;
    private String imageSrc;
    /**
     * Defaults: a square image on the left and a side title on the right. These apply when the
     * matching setters are never called.
     */
    private CardElementShape imageShape = CardElementShape.SQUARE;
    private int imageWidth;
    private int imageHeight;
    private int imageCornerRadius;
    private CardElementPosition imagePosition = CardElementPosition.LEFT;
    private CardElementPosition sideTitlePosition = CardElementPosition.RIGHT;
    private String sideTitle;
    private int sideTitleColor;
    private int sideTitleFontSize;
    private TextElementStyleType sideTitleStyleType;
    private String subTitle;
    private int subTitleColor;
    private int subTitleFontSize;
    private int subTitleMaxNumOfLines;
    private String title;
    private int titleColor;
    private int titleFontSize;
    private int titleMaxNumOfLines;
    private TextElementStyleType titleStyleType;
    private TextElementStyleType subTitleStyleType;
    /**
     * All enable flags start false, so a part is built only if its enable method ran before the
     * first getView.
     */
    private boolean isTitleEnabled;
    private boolean isSideTitleEnabled;
    private boolean isSubtitleEnabled;
    private boolean isImageEnabled;
    private boolean isSideTitleActionEnabled;
    /**
     * Created lazily by getView and reused for every later call. Its non-null state is what tells
     * getView the tree is already built.
     */
    private RelativeLayout mainContainer;
    private PrireRoApplication prireRoApplication;
    private ImageLoader imageLoader;
    private ThemeHelper themeHelper;
    private MediaTextElementContract.MediaTextSideTitleAction sideTitleAction;
    private MediaTextElementPresenterImpl mediaTextPresenter;
    private int backgroundColor;

    /**
     * Takes the application, image loader and theme helper singletons once. It creates the
     * presenter with this view, so the presenter can call back into the setters.
     */
    public MediaTextElementViewImpl() throws JSONException {
        super();
        this.prireRoApplication = PrireRoApplication.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        this.themeHelper = ThemeHelper.getInstance();
        this.mediaTextPresenter = new MediaTextElementPresenterImpl(this);
    }

    /**
     * When the image is disabled, no view carries the image id, which is why
     * addTitleAndSubtitleEventually checks isImageEnabled before adding RIGHT_OF.
     */
    private void addImageEventually() {
        if (isImageEnabled){
            ImageView image = initImage();
            mainContainer.addView(image);
        }
    }

    /**
     * The side title view carries the id that the text block's LEFT_OF rule points to.
     */
    private void addSideTitleEventually() {
        if (isSideTitleEnabled){
            TextView sideTitle = initSideTitle();
            mainContainer.addView(sideTitle);
        }
    }

    /**
     * Uses LinearLayout params, so these margins take effect when the container is placed in a
     * LinearLayout parent. Width matches the parent and height wraps the children.
     */
    @VisibleForTesting
    public void setContainerMarginEventually() {

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        mainContainer.setLayoutParams(mainLayoutParams);
    }

    /**
     * A view can have only one parent, and adding the cached container to a new parent while it is
     * still attached throws IllegalStateException. Detaching it here lets callers reuse the same
     * instance.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    private void addTitleAndSubtitleEventually() {

        // The vertical text block is created only when at least one of title or subtitle is
        // enabled. Otherwise nothing is added for text.
        if (isTitleEnabled || isSubtitleEnabled) {
            LinearLayout secondaryLayout = new LinearLayout(prireRoApplication);
            secondaryLayout.setId(R.id.cb_media_text_secondary_layout);
            RelativeLayout.LayoutParams secondarylayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The text block sits to the right of the image whenever an image exists. Otherwise it
            // aligns to the parent's start. It is vertically centred in both cases.
            if (isImageEnabled) {
                secondarylayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cb_media_text_image);
                secondarylayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                secondarylayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                secondarylayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // LEFT_OF bounds the text block on the right by the side title, so long text wraps
            // before reaching it instead of overlapping it.
            if (isSideTitleEnabled) {
                secondarylayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_media_text_sidetitle);
            }

            secondaryLayout.setOrientation(LinearLayout.VERTICAL);
            secondarylayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, TEXT_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_BOTTOM_MARGIN_DP));
            secondaryLayout.setLayoutParams(secondarylayoutParams);

            // Title is added before subtitle, so in the vertical LinearLayout the title is always
            // shown above the subtitle.
            if (isTitleEnabled) {
                TextView titleView = initTitle();
                secondaryLayout.addView(titleView);
            }

            if (isSubtitleEnabled) {
                TextView subTitleView = initSubtitle();
                secondaryLayout.addView(subTitleView);
            }
            mainContainer.addView(secondaryLayout);
        }
    }

    /**
     * Creates the image view at imageWidth by imageHeight dp and starts the asynchronous load. The
     * loader fills the view later, after this method has returned it.
     */
    private ImageView initImage() {

        ImageView image = new ImageView(prireRoApplication);
        image.setId(R.id.cb_media_text_image);
        image.setAdjustViewBounds(true);
        image.setCropToPadding(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Starts from the application's shared option builder and adds disk caching for this load.
        DisplayImageOptions options = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(true)
                .build();

        // The loader puts the plain bitmap into the view itself. The listener only swaps in a
        // rounded drawable when loading completes, and the failure and cancel callbacks leave the
        // view as the loader set it.
        imageLoader.displayImage(imageSrc, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                // CIRCLE takes precedence over the corner radius. For example, shape CIRCLE with
                // radius 12 gives a circle, while SQUARE with radius 12 gives rounded corners of
                // 12.
                if (imageShape == CardElementShape.CIRCLE) {
                    RoundedBitmapDrawable cBitmapDrawable = RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(),
                            loadedImage);
                    cBitmapDrawable.setCircular(true);
                    ((ImageView) view).setImageDrawable(cBitmapDrawable);
                }
                else if (imageCornerRadius > 0){
                    RoundedBitmapDrawable rBitmapDrawable = RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(),
                            loadedImage);
                    rBitmapDrawable.setCornerRadius(imageCornerRadius);
                    // Uses the captured image variable. It is the same view the loader passes as
                    // view, since displayImage targeted it.
                    image.setImageDrawable(rBitmapDrawable);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.pxFromDp(prireRoApplication, imageWidth),
                ScreenUtils.pxFromDp(prireRoApplication, imageHeight)
        );

        // RelativeLayout places a child with no horizontal rule at the left edge. So CENTER adds
        // nothing and ends up on the left, just like LEFT, UNKNOWN and any other value.
        switch (imagePosition) {
            case LEFT:
                imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case CENTER:
                break;
            case UNKNOWN:
            default:
                imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }
        // The image is always pinned to the top of the container, whatever its horizontal
        // position.
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_BOTTOM_MARGIN_DP));

        image.setLayoutParams(imageLayoutParams);
        return image;
    }

    /**
     * Builds the side title from its stored text, colour and size. The font size goes through
     * TextView.setTextSize, so it is read as sp.
     */
    private TextView initSideTitle() {

        TextView sideTitle = new TextView(prireRoApplication);
        sideTitle.setId(R.id.cb_media_text_sidetitle);
        sideTitle.setText(this.sideTitle);
        sideTitle.setTextColor(sideTitleColor);
        sideTitle.setTextSize(sideTitleFontSize);
        RelativeLayout.LayoutParams sideTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Same position mapping as the image. CENTER adds no rule and falls back to
        // RelativeLayout's default left placement.
        switch (sideTitlePosition) {
            case LEFT:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case CENTER:
                break;
            case UNKNOWN:
            default:
                sideTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }

        // The numbers passed to setTypeface are the Typeface style constants: 0 NORMAL, 1 BOLD, 2
        // ITALIC, 3 BOLD_ITALIC. The theme font path is always the Regular file, and only the
        // weight changes: Bold for BOLD and BOLD_ITALIC, Italic for ITALIC, Regular otherwise. The
        // style field has no default, so it must be set before getView, or switching on null
        // throws NullPointerException.
        switch (sideTitleStyleType) {

            case BOLD_ITALIC:
                sideTitle.setTypeface(sideTitle.getTypeface(), 3);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        sideTitle);
                break;
            case ITALIC:
                sideTitle.setTypeface(sideTitle.getTypeface(), 2);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(),
                        sideTitle);
                break;
            case BOLD:
                sideTitle.setTypeface(sideTitle.getTypeface(), 1);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        sideTitle);
                break;
            case NORMAL:
            default:
                sideTitle.setTypeface(sideTitle.getTypeface(), 0);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(),
                        sideTitle);
                break;
        }


        // All side title margins are 0dp, so the side title sits flush against the container
        // edges.
        sideTitleLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_BOTTOM_MARGIN_DP));

        sideTitle.setLayoutParams(sideTitleLayoutParams);

        // The click handler is attached only when the action is enabled. In that case
        // sideTitleAction must also have been set, because the lambda dereferences it when
        // clicked.
        if (isSideTitleActionEnabled){
            setActionClickListener(sideTitle, sideTitleAction);
        }
        return sideTitle;
    }

    /**
     * Builds the subtitle, which the caller adds below the title in the vertical text block.
     */
    private TextView initSubtitle() {

        TextView subtitleTextView = new TextView(prireRoApplication);
        subtitleTextView.setId(R.id.cb_media_text_subtitle);
        subtitleTextView.setText(subTitle);
        subtitleTextView.setTextColor(subTitleColor);
        subtitleTextView.setTextSize(subTitleFontSize);
        if (subTitleMaxNumOfLines != SUBTITLE_TEXT_MAX_LINES_UNLIMITED) {
            subtitleTextView.setMaxLines(subTitleMaxNumOfLines);
            subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Same style mapping as the side title. An unrecognised subtitle style falls to NORMAL,
        // and a null style throws NullPointerException.
        switch (subTitleStyleType) {
            case BOLD_ITALIC:
                subtitleTextView.setTypeface(subtitleTextView.getTypeface(), 3);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        subtitleTextView);
                break;
            case ITALIC:
                subtitleTextView.setTypeface(subtitleTextView.getTypeface(), 2);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(),
                        subtitleTextView);
                break;
            case BOLD:
                subtitleTextView.setTypeface(subtitleTextView.getTypeface(), 1);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        subtitleTextView);
                break;
            case NORMAL:
            default:
                subtitleTextView.setTypeface(subtitleTextView.getTypeface(), 0);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(),
                        subtitleTextView);
                break;
        }
        LinearLayout.LayoutParams subtitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleTextView.setLayoutParams(subtitleLayoutParams);
        return subtitleTextView;
    }

    /**
     * Built like the subtitle but with its own line limit and style. Note that the title's default
     * style is BOLD.
     */
    private TextView initTitle() {

        TextView titleTextView = new TextView(prireRoApplication);
        titleTextView.setId(R.id.cb_media_text_title);
        titleTextView.setText(title);
        titleTextView.setTextSize(titleFontSize);
        titleTextView.setTextColor(titleColor);
        if (titleMaxNumOfLines != TITLE_TEXT_MAX_LINES_UNLIMITED) {
            titleTextView.setMaxLines(titleMaxNumOfLines);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Unlike the subtitle and side title, an unrecognised title style falls into the BOLD
        // branch, so titles default to bold weight.
        switch (titleStyleType) {
            case BOLD_ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), 3);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        titleTextView);
                break;
            case ITALIC:
                titleTextView.setTypeface(titleTextView.getTypeface(), 2);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Italic.getWeight(),
                        titleTextView);
                break;
            case NORMAL:
                titleTextView.setTypeface(titleTextView.getTypeface(), 0);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(),
                        titleTextView);
                break;
            case BOLD:
            default:
                titleTextView.setTypeface(titleTextView.getTypeface(), 1);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),
                        titleTextView);
                break;
        }
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(titleLayoutParams);
        return titleTextView;
    }

    private void setActionClickListener(View widget, MediaTextElementContract.MediaTextSideTitleAction sideTitleAction) {
        widget.setOnClickListener(v -> {
            ArrayList<String> actionList = new ArrayList<>();

            String command = "prirero://runscript?{\"path\":\"" + sideTitleAction.getActionPath() + "\",\"params\":" + sideTitleAction.getActionParams() + "}";
            actionList.add(command);
            NavEventsUtils.runActions(actionList);
        });
    }

    /**
     * Creates a new empty container with the main layout id, replacing any earlier one. Margins
     * and children are added separately by getView.
     */
    @VisibleForTesting
    public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_media_text_main_layout);
    }

    @Override
    public CardElementType getElementType() {
        return CardElementType.MEDIATEXT;
    }

    // Render.
    @Override
    public View getView() {
        // Builds the tree only on the first call. Later calls skip every build step, so setter
        // changes made after the first getView never reach the screen. The margin is applied
        // before children are added, and the side title is added before the text block whose
        // LEFT_OF rule refers to it.
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            initContainer();
            setContainerMarginEventually();
            addImageEventually();
            addSideTitleEventually();
            addTitleAndSubtitleEventually();
        }
        return mainContainer;
    }

    // Setter methods.
    @Override
    public void disableImage() {
        this.isImageEnabled = false;
    }

    @Override
    public void disableSideTitle() {
        this.isSideTitleEnabled = false;
    }

    @Override
    public void disableSubtitle() {
        this.isSubtitleEnabled = false;
    }

    @Override
    public void disableTitle() {
        this.isTitleEnabled = false;
    }

    @Override
    public void enableImage() {
        this.isImageEnabled = true;
    }

    @Override
    public void enableSideTitle() {
        this.isSideTitleEnabled = true;
    }

    @Override
    public void enableSubtitle() {
        this.isSubtitleEnabled = true;
    }

    @Override
    public void enableTitle() {
        this.isTitleEnabled = true;
    }

    /**
     * Stored as raw pixels and used only when the image shape is not CIRCLE and the value is above
     * zero.
     */
    @Override
    public void setImageCornerRadius(int imageCornerRadius) {
        this.imageCornerRadius = imageCornerRadius;
    }

    /**
     * Width and height are dp values, converted to pixels when the image's layout params are
     * built.
     */
    @Override
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * CENTER is accepted but produces no horizontal rule, so the image is drawn at the left.
     */
    @Override
    public void setImagePosition(@NonNull CardElementPosition imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override
    public void setImageShape(@NonNull CardElementShape imageShape) {
        this.imageShape = imageShape;
    }

    /**
     * Passed unchanged to ImageLoader.displayImage as the image URI.
     */
    @Override
    public void setImageSrc(@NonNull String imageSrc) {
        this.imageSrc = imageSrc;
    }

    @Override
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        // Guava's checkNotNull throws NullPointerException with this message, so a null margin
        // fails here instead of later inside getView.
        Preconditions.checkNotNull(cardElementMargin, "CardElementMargin is NULL!");
        this.cardElementMargin = cardElementMargin;
    }

    /**
     * Text shown in the side title view, which is created only if the side title is enabled.
     */
    @Override
    public void setSideTitle(@NonNull String sideTitle) {
        this.sideTitle = sideTitle;
    }

    /**
     * Read only when the side title is clicked, and only if the side title action was enabled
     * before the first getView.
     */
    @Override
    public void setSideTitleAction(@NonNull MediaTextElementContract.MediaTextSideTitleAction sideTitleAction) {
        this.sideTitleAction = sideTitleAction;
    }

    @Override
    public void enableSideTitleAction() {
        this.isSideTitleActionEnabled = true;
    }

    @Override
    public void disableSideTitleAction() {
        this.isSideTitleActionEnabled = false;
    }

    /**
     * Colour and font size are applied directly through setTextColor and setTextSize when the side
     * title is built.
     */
    @Override
    public void setSideTitleColor(int sideTitleColor) {
        this.sideTitleColor = sideTitleColor;

    }

    @Override
    public void setSideTitleFontSize(int sideTitleFontSize) {
        this.sideTitleFontSize = sideTitleFontSize;

    }

    @Override
    public void setSideTitleFontStyle(@NonNull TextElementStyleType sideTitleStyleType) {
        this.sideTitleStyleType = sideTitleStyleType;
    }

    /**
     * Defaults to RIGHT, which pins the side title to the container's right edge.
     */
    @Override
    public void setSideTitlePosition(@NonNull CardElementPosition sideTitlePosition) {
        this.sideTitlePosition = sideTitlePosition;
    }

    @Override
    public void setSubTitle(@NonNull String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public void setSubTitleColor(int subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    @Override
    public void setSubTitleFontSize(int subTitleFontSize) {
        this.subTitleFontSize = subTitleFontSize;
    }

    @Override
    public void setSubTitleFontStyle(@NonNull TextElementStyleType subTitleStyleType) {
        this.subTitleStyleType = subTitleStyleType;
    }

    /**
     * 0 leaves the subtitle unlimited. A positive value caps the line count and ends the last
     * visible line with an ellipsis.
     */
    @Override
    public void setSubTitleMaxNumOfLines(int subTitleMaxNumOfLines) {
        this.subTitleMaxNumOfLines = subTitleMaxNumOfLines;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public void setTitleFontStyle(@NonNull TextElementStyleType titleStyleType) {
        this.titleStyleType = titleStyleType;
    }

    /**
     * Same rule as the subtitle: 0 means unlimited, and any other value sets maxLines with an end
     * ellipsis.
     */
    @Override
    public void setTitleMaxNumOfLines(int titleMaxNumOfLines) {
        this.titleMaxNumOfLines = titleMaxNumOfLines;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setupView() {
        // Must run before the first getView so the presenter can fill the fields that the build
        // reads.
        mediaTextPresenter.setup(getCardElementConfig());
    }
}
