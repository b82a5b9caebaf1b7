/*
 * Draws one tag as a text chip: a centered 13 sp label in the theme's regular font, on this chip's
 * own mutated copy of the chip drawable, with layout params for a horizontal LinearLayout. The
 * owning view recolors the chip through the two setters, which change the drawable's fill and its
 * 2 dp stroke.
 */
package com.prirero.android.cardblock.elements.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

/**
 * This class is responsible for showing tags
 */

public class TagView extends AppCompatTextView {
    public static final int TAG_LEFT_MARGIN_DP = 0;
    private static final int TAG_TOP_MARGIN_DP = 0;
    /**
     * The 5 dp right margin spaces neighbouring chips; on the last chip it adds to the row's
     * trailing spacer.
     */
    public static final int TAG_RIGHT_MARGIN_DP = 5;
    private static final int TAG_BOTTOM_MARGIN_DP = 0;
    private static final int TEXT_SIZE_SP = 13;
    private static final int SHAPE_STROKE_DP = 2;

    private ThemeHelper themeHelper;

    public TagView(Context context) {
        super(context);
        themeHelper = ThemeHelper.getInstance();
        init();
    }

    private void init() {
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(
                ScreenUtils.pxFromDp(getContext(), TAG_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(getContext(), TAG_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(getContext(), TAG_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(getContext(), TAG_BOTTOM_MARGIN_DP));
        setLayoutParams(textViewParams);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // mutate gives this chip its own drawable state, so recoloring one chip does not change
        // others loaded from the same resource. The setters below cast this background to
        // GradientDrawable and depend on it being one.
        setBackground(getContext().getDrawable(R.drawable.shape_chip).mutate());
        // White is only the starting text color; the owning view sets the real one from the tag
        // item.
        setTextColor(Color.WHITE);
        setTextSize(TEXT_SIZE_SP);
        setThemeFont();
    }

    private void setThemeFont() {
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), this);
    }

    public void setTagBackgroundColor(int color) {
        ((GradientDrawable) getBackground()).setColor(color);
    }

    public void setTagStrokeColor(int color) {
        ((GradientDrawable) getBackground()).setStroke(ScreenUtils.pxFromDp(getContext(), SHAPE_STROKE_DP), color);
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }
}
