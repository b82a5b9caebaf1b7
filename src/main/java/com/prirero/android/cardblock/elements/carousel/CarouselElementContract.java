/*
 * Declares the calls the carousel presenter makes on its view and the read-only accessors for the
 * optional detail section and its action. The presenter reads a parsed config and drives the view
 * only through the methods here. Sections are switched with enable/disable pairs, and values are
 * pushed with setters. The detail and its action are reached through CarouselDetail and
 * CarouselDetailAction, which Jackson-bound classes implement, so the presenter never touches raw
 * JSON fields.
 */
package com.prirero.android.cardblock.elements.carousel;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

/** Carousel element contract. Defines interfaces for View and Presenter. */
public class CarouselElementContract {

    /**
     * Colors arrive as already resolved int values and font styles as enum values, so the view
     * does no parsing of config strings.
     */
    interface CarouselElementView extends CardElement.ElementView {
        void setTitle(@NonNull String title);
        void setTitleColor(int color);
        void setTitleFontSize(int sp);
        void setTitleFontStyle(@NonNull TextElementStyleType fontStyle);
        void setChilds(@NonNull List<CardBlockInfo> cardBlockInfos);
        void setChildHeight(int height);
        void setChildWeight(double weight);
        void enablePagerContainer();
        void disablePagerContainer();
        void enableTitle();
        void disableTitle();
        void enableDetail();
        void disableDetail();
        void disableDetailAction();
        void enableDetailAction();
        /**
         * The presenter calls this only after enableDetailAction, and only when an action exists.
         */
        void setDetailAction(@NonNull CarouselDetailAction action);
        void setDetailLabel(@NonNull String label);
        void setDetailLabelColor(int color);
        void setDetailLabelFontSize(int fontSize);
        void setDetailLabelFontStyle(@NonNull TextElementStyleType fontStyle);
    }

    /**
     * Adds no methods of its own; the carousel presenter's entry point is the inherited setup with
     * a CarouselElementConfig.
     */
    interface CarouselElementPresenter extends CardElement.ElementPresenter<CarouselElementConfig> {}

    interface CarouselDetail {
        String getLabel();
        String getLabelColor();
        int getLabelSize();
        TextElementStyleType getLabelStyle();
        CarouselDetailAction getDetailAction();
        /**
         * The presenter treats the detail as present only when this returns true; otherwise the
         * other getters are never read.
         */
        boolean isSet();
    }

    /**
     * A path plus a free-form JSON tree of parameters, handed to the view unchanged.
     */
    interface CarouselDetailAction {
        String getActionPath();
        JsonNode getActionParams();
    }
}
