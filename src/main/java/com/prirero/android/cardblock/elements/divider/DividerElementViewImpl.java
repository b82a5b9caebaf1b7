/*
 * Builds and caches the single Android View that draws a divider line, acting as the passive side
 * of the presenter pair. setupView hands the card config to the presenter, which calls back
 * setBackgroundColor, setThickness and setMargin to fill the fields here. The first getView then
 * creates the view from those fields. Later calls return the same instance, so values set
 * afterwards never reach it, and setupView must run before the first getView.
 */
package com.prirero.android.cardblock.elements.divider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.utils.ScreenUtils;

public class DividerElementViewImpl extends CardElementImpl<DividerElementConfig> implements DividerElementContract.DividerElementView {

    /**
     * Serves as the context for creating the view and for dp-to-pixel conversion; it can be
     * replaced through setPrireRoApplication.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private int backgroundColor;
    private LinearLayout.LayoutParams dividerLayoutParams;
    private DividerElementContract.DividerPresenter dividerPresenter;
    private CardElementMargin cardElementMargin;
    private int thickness;
    private View dividerView;

    public DividerElementViewImpl() {
        // Passing this lets the presenter write its resolved values back into the fields below.
        this.dividerPresenter = new DividerElementPresenterImpl(this);
    }

    private void removeViewFromParentEventually() {
        if (dividerView.getParent() != null) {
            ((ViewGroup) dividerView.getParent()).removeView(dividerView);
        }
    }

    @Override
    public View getView() {

        // A cached view may still sit in a previous parent, and Android lets a view have only one
        // parent, so it is detached before being returned for re-adding.
        if (dividerView != null) {
            removeViewFromParentEventually();
        } else {
            // Order matters: the container must exist before layout params are attached, and the
            // margin step edits the params created by the call before it.
            initContainer();
            initDividerLayoutAndSetTickness();
            useDefaultMarginEventually();
            setDividerColor();
        }

        return dividerView;
    }

    @VisibleForTesting
    public void initContainer() {
        dividerView = new View(prireRoApplication);
        dividerView.setId(R.id.cb_divider_view);
    }

    @VisibleForTesting
    public void initDividerLayoutAndSetTickness() {
        // Full width, with a height equal to the thickness converted from dp to pixels.
        dividerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.pxFromDp(prireRoApplication, thickness));
        dividerView.setLayoutParams(dividerLayoutParams);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @VisibleForTesting
    public void setDividerColor() {
        dividerView.setBackgroundColor(backgroundColor);
    }

    @VisibleForTesting
    public void setDividerPresenter(DividerElementContract.DividerPresenter dividerPresenter) {
        this.dividerPresenter = dividerPresenter;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin margin) {
        this.cardElementMargin = margin;
    }

    @JsonIgnore
    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @Override
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    @Override
    public void setupView() {
        dividerPresenter.setup(getCardElementConfig());
    }

    /**
     * Needs cardElementMargin from setMargin, whose sides are all non-null once the presenter has
     * run because it fills missing sides with defaults. The params are set on the view again so it
     * picks up the changed margins.
     */
    @VisibleForTesting
    public void useDefaultMarginEventually() {
        dividerLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
        dividerView.setLayoutParams(dividerLayoutParams);
    }
}
