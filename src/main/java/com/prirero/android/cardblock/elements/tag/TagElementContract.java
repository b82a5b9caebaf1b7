/*
 * Declares the three roles of the tag row: a tag item that exposes its label, action, colors and a
 * changeable selected flag; a presenter that is set up from a TagElementConfig; and a passive view
 * that only receives a title, the tag list and enable or disable switches, plus a margin through
 * its parent interface.
 */
package com.prirero.android.cardblock.elements.tag;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;

import java.util.List;

/**
 * This class holds contracts for classes related to TagElement.
 */

public interface TagElementContract {

    interface TagElement {
        String getLabel();

        ActionElementImpl getAction();

        String getBackgroundColor();

        String getTextDefaultColor();

        String getTextSelectedColor();

        boolean isSelected();

        void selected(boolean selected);
    }

    interface TagElementPresenter extends CardElement.ElementPresenter<TagElementConfig> {
    }

    interface TagElementView extends CardElement.ElementView {
        void setTitle(@NonNull String title);

        void setList(@NonNull List<TagElementImpl> tagElements);

        void enableTitle();

        void disableTitle();

        void enableList();

        void disableList();

        void enableSelectable();

        void disableSelectable();
    }
}
