/*
 * Builds the Android widgets for a text card element from values a presenter pushes in. setupView
 * hands the element's config to a TextElementPresenterImpl created with this view, and the
 * presenter calls the setters below to store text, size, color, style, alignment, margin and line
 * limit in fields. getView builds on its first call only: a vertical LinearLayout with converted
 * margins and, if text is enabled, one styled TextView inside it. setupView must run before that
 * first getView, because the build reads the style, alignment and margin fields without null
 * checks.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

public class TextElementViewImpl extends CardElementImpl<TextElementConfig> implements TextElementContract.TextElementView {

    // *************************************************
    //              variables
    // *************************************************
    private String text;

    /**
     * These primitive fields hold 0 until a setter runs, and a maxNumOfLines of 0 means no line
     * limit.
     */
    private int textSizeSp;
    private int textColor;
    private int backgroundColor;
    private int maxNumOfLines;

    /**
     * Defaults to false, so no TextView is built unless the presenter calls enableText.
     */
    private boolean isTextEnabled;

    private CardElementPosition textPosition;
    private TextElementStyleType textElementStyleType;
    private CardElementMargin cardElementMargin;
    private LinearLayout mainContainer;


    // *************************************************
    //              Helpers
    // *************************************************
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * The presenter is bound to this instance at construction and writes back only through the
     * view setters.
     */
    private TextElementPresenterImpl textPresenter = new TextElementPresenterImpl(this);


    // *************************************************
    //              internal methods
    // *************************************************
    private void removeViewFromParentEventually() {
        // Detaches the cached container from any earlier parent so it can be added to a new one.
        // Android refuses to add a view that already has a parent.
        if (mainContainer.getParent() != null) {
            ((ViewGroup)mainContainer.getParent()).removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void addTextEventually() {
        // When text is disabled the container is returned empty, and the style and alignment
        // fields are never read.
        if (isTextEnabled) {
            TextView textView = new TextView(prireRoApplication);
            textView.setId(R.id.cb_text_text);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);

            textView.setText(text);
            // The one-argument setTextSize takes scaled pixels, which matches the sp default from
            // the presenter.
            textView.setTextSize(textSizeSp);
            textView.setTextColor(textColor);

            // A positive limit also ellipsizes at the end. For example, 2 shows at most two lines
            // ending in an ellipsis, while 0 leaves the line count unlimited.
            if (maxNumOfLines > 0) {
                textView.setMaxLines(maxNumOfLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }

            int typefaceStyle;

            // Each case sets the matching Typeface style and then applies the theme's Regular font
            // file. Only the weight passed to setFont differs: Bold for BOLD and BOLD_ITALIC,
            // Italic for ITALIC, and Regular otherwise.
            switch (textElementStyleType) {
                case NORMAL:
                    typefaceStyle = Typeface.NORMAL;
                    textView.setTypeface(textView.getTypeface(), typefaceStyle);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), textView);
                    break;

                case BOLD:
                    typefaceStyle = Typeface.BOLD;
                    textView.setTypeface(textView.getTypeface(), typefaceStyle);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), textView);
                    break;

                case ITALIC:
                    typefaceStyle = Typeface.ITALIC;
                    textView.setTypeface(textView.getTypeface(), typefaceStyle);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Italic.getWeight(), textView);
                    break;

                case BOLD_ITALIC:
                    typefaceStyle = Typeface.BOLD_ITALIC;
                    textView.setTypeface(textView.getTypeface(), typefaceStyle);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(), textView);
                    break;

                default:
                    typefaceStyle = Typeface.NORMAL;
                    textView.setTypeface(textView.getTypeface(), typefaceStyle);
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(), textView);
                    break;
            }

            // LEFT maps to START and RIGHT to END, so right-to-left layouts mirror them. Any other
            // position falls back to START.
            switch (textPosition) {
                case LEFT:
                    textView.setGravity(Gravity.START);
                    break;

                case CENTER:
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;

                case RIGHT:
                    textView.setGravity(Gravity.END);
                    break;

                default:
                    textView.setGravity(Gravity.START);
                    break;
            }

            mainContainer.addView(textView);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        // Built with the application instance as its context and given a fixed id so it can be
        // found in the view hierarchy.
        mainContainer = new LinearLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_text_container);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        // Each side is converted from dp with ScreenUtils.pxFromDp. The presenter has already
        // replaced null sides with 8 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        mainContainer.setLayoutParams(layoutParams);
    }


    // *************************************************
    //              implemented methods
    // *************************************************
    @Override
    public void disableText() {
        isTextEnabled = false;
    }

    @Override
    public void enableText() {
        isTextEnabled = true;
    }

    @Override
    public View getView() {
        // After the first build the same container is returned, so setters called later do not
        // change what is shown.
        if (mainContainer != null) {
            removeViewFromParentEventually();
            return mainContainer;
        } else {
            initContainer();
            setContainerMarginEventually();
            addTextEventually();
            return mainContainer;
        }
    }

    @Override
    public void setAlignment(@NonNull CardElementPosition textPosition) {
        this.textPosition = textPosition;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }

    @Override
    public void setMaxNumOfLines(int maxNumOfLines) {
        this.maxNumOfLines = maxNumOfLines;
    }

    @Override
    public void setSize(int textSize) {
        this.textSizeSp = textSize;
    }

    @Override
    public void setStyle(@NonNull TextElementStyleType textElementStyleType) {
        this.textElementStyleType = textElementStyleType;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
    }

    @Override
    public void setupView() {
        // The config comes from CardElementImpl, and the presenter throws if it is null. This call
        // must precede the first getView.
        textPresenter.setup(getCardElementConfig());
    }
}
