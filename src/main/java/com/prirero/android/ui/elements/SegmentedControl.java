/*
 * Builds a horizontal row of toolbar-style buttons where only one is selected at a time. Callers
 * first add every button with addButton, which inflates, themes, records and attaches it, and then
 * call displayButtons once to set the edge padding and select the first button. Selection always
 * goes through the parent: a button's select asks its SegmentedControl to mark it selected and
 * clear every other button in mButtons. A button must already be attached to this control before
 * select or setTextDescription is called, because both reach the control through getParent.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout {

    /**
     * Buttons in the order they were added, which is also their order as child views and the order
     * displayButtons uses to pick first, middle and last.
     */
    private List<SegmentedButton> mButtons = new ArrayList<SegmentedButton>();

    public SegmentedControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedButton addButton(final String title, JsonNode title_style) {
        final SegmentedButton button = new SegmentedButton(getContext(), title);
        button.applyTheme(title_style);
        mButtons.add(button);
        addView(button);
        return button;
    }

    public void displayButtons() {
        // The dimension is added to the outer layout's padding and subtracted from the inner
        // button's padding on the same sides (see SegmentedButton.setPadding).
        final int negativePadding = (int)getResources().getDimension(R.dimen.segmented_control_negative_padding);
        int size = mButtons.size();
        for (int i = 0; i < size; i++) {
            final SegmentedButton button = mButtons.get(i);
            // border
            if (i == 0) {
                button.setPadding(0, 0, negativePadding, 0);
                // Selects the first button by default; this needs the button to be attached
                // already, which addButton ensures.
                button.select();
            } else if (i == mButtons.size() - 1){
                button.setPadding(negativePadding, 0, 0, 0);
            } else {
                button.setPadding(negativePadding, 0, negativePadding, 0);
            }
        }
    }

    public static class SegmentedButton extends LinearLayout {

        private final LinearLayout mContainer;
        private final Button mButton;
        private final String mTitle;

        /**
         * Inflates the toolbar button layout with no root and wraps it, so the themed Button sits
         * inside this outer LinearLayout.
         */
        public SegmentedButton(final Context context, final String title) {
            super(context);
            mTitle = title;
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final View view = inflater.inflate(R.layout.button_toolbar, null);
            mButton = (Button)view.findViewById(R.id.button);
            mContainer = (LinearLayout)view.findViewById(R.id.container);
            mButton.setText(title);
            mButton.setVisibility(View.VISIBLE);
            // The inner Button receives the touch, so the click is forwarded to the outer view;
            // listeners set on the SegmentedButton itself therefore still fire.
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            addView(view);
        }


        private void applyTheme(JsonNode title_style) {
            Themer.themeSegmentedControl(
                    "segmented_control",
                    mButton,
                    title_style);
        }

        public SegmentedControl getSegmentedControl() {
            // Returns null if the button is detached, and select or setTextDescription would then
            // fail with a null pointer; a parent of another type fails the cast.
            return (SegmentedControl)getParent();
        }

        public void select() {
            getSegmentedControl().selectButton(this);
        }

        public void setDefaultText() {
            mButton.setText(mTitle);
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            super.setPadding(left, top, right, bottom);
            // The inner padding is reduced by the outer amount, for example an inner left padding
            // of 20 with an outer left of 8 becomes 12. It reads the current inner padding, so
            // each further call subtracts again.
            mButton.setPadding(
                mButton.getPaddingLeft() - left,
                mButton.getPaddingTop() - top,
                mButton.getPaddingRight() - right,
                mButton.getPaddingBottom() - bottom);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Mirrors the state onto the inner Button so its selected drawable and text state
            // follow.
            mButton.setSelected(selected);
        }

        /**
         * Append an optional description to the button text
         * Resetting all button's text to default.
         *
         * @param description optional description
         */
        public void setTextDescription(String description) {
            SegmentedControl control = getSegmentedControl();
            control.resetButtonsDefaultText();
            // For example, a title "Sort" and description "Date" shows "Sort: Date".
            mButton.setText(mTitle + ": " + description);
        }
    }

    public void resetButtonsDefaultText() {
        for (SegmentedButton button : mButtons) {
            button.setDefaultText();
        }
    }

    public void selectButton(SegmentedButton button) {
        button.setSelected(true);
        // Comparison uses equals, which for views is identity unless overridden, so only the given
        // instance stays selected.
        unselectOthers(button);
    }

    public void unselectOthers(SegmentedButton selected) {
        for (SegmentedButton button : mButtons) {
            if (!button.equals(selected)) {
                button.setSelected(false);
            }
        }
    }

}
