/*
 * Builds a vertical stamp-picking panel: a header above a frame container that holds either a
 * stamp creator form or a grid of stamps, chosen once by the createMode flag in the constructor.
 * Picks from either child go to one optional StampPickerListener. The creator always reports
 * isCustomStamp false, while the grid passes the item's own flag. The header back button and the
 * back key both call onBackPressed. Fullscreen state, switched on at construction, decides the
 * back button's visibility, whether the system top inset is applied and how backgrounds are
 * rounded. showView and hideView slide and fade extra views in and out of the same container.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * Lint's custom-view constructor check is suppressed because the only constructor takes a mode
 * flag and a listener rather than an attribute set.
 */
@SuppressLint("ViewConstructor")
public final class StampPickerView extends LinearLayout implements View.OnClickListener {
    // region - Static Field
    private static final int[] styleableAttrs = R.styleable.pspdf__StampPicker;
    /**
     * Theme attribute and fallback style, used both to theme the constructor's context and to
     * resolve attributes in obtainPickerAttributes.
     */
    private static final int styleAttr = R.attr.pspdf__stampPickerStyle;
    private static final int styleRes = R.style.PSPDFKit_StampPicker;
    // endregion

    public interface StampPickerListener {
        void onStampPicked(@NonNull StampPickerItem stampAnnotation, boolean isCustomStamp);

        void onBackPressed();
    }

    /**
     * SlideDirection for custom view transition.
     */
    public static final class SlideDirection {
        /**
         * showView and hideView test only for START, so any other value behaves like END.
         */
        public static final int START = 1;
        public static final int END = 2;
        private static final int[] values = new int[] { START, END };
    }

    private boolean createMode;
    /**
     * Package-private; read by fitSystemWindows and written by setFullscreen, which the
     * constructor calls with true.
     */
    boolean fullscreen = false;

    @ColorInt
    private int backgroundColor;
    private int cornerRadius;

    @Nullable private final StampPickerListener listener;

    @NonNull public StampPickerHeader header;
    @NonNull public StampCreatorView stampCreator;
    @NonNull public StampPickerGridView stampGrid;

    /**
     * Set only by the constructor to whichever child it added; isStampCreatorShown compares
     * against it, and showView and hideView leave it unchanged.
     */
    @NonNull public View currentView;
    @NonNull private FrameLayout contentContainer;

    public StampPickerView(@NonNull Context context, boolean createMode, @Nullable StampPickerListener listener) {
        // The themed wrapper must exist before any child is built, so that every getContext()
        // below inherits the picker style.
        super(new ContextThemeWrapper(context, StyleResolver.getStyleResId(context, styleAttr, styleRes)));

        this.listener = listener;
        this.createMode = createMode;

        RoundedStyle roundedStyle = new RoundedStyle(getContext());
        cornerRadius = roundedStyle.getCornerRadius();

        TypedArray array = obtainPickerAttributes(getContext());
        {
            // Falls back to white when the resolved style does not set the attribute; the array is
            // recycled right after this single read.
            backgroundColor = array.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        }
        array.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        contentContainer = new FrameLayout(getContext());
        contentContainer.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        header = new StampPickerHeader(getContext(), roundedStyle);
        header.setBackButtonOnClickListener(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Indexes 0 and 1 keep the header above the content in this vertical layout.
        addView(header, 0);

        // Both children are built in either mode, so the creator and grid getters and setters work
        // even for the child never added to the container.
        stampCreator = new StampCreatorView(getContext(),
                new StampCreatorView.CustomStampListener() {
                    @Override
                    public void onCustomStampChosen(@NonNull StampPickerItem stamp) {
                        if (listener != null) {
                            listener.onStampPicked(stamp, false);
                        }
                    }
                });

        stampGrid = new StampPickerGridView(getContext(),
                new StampPickerGridView.StampSelectionListener() {
                    @Override
                    public void onStampSelected(@NonNull StampPickerItem stampPickerItem) {
                        if (listener != null) {
                            listener.onStampPicked(stampPickerItem, stampPickerItem.isCustomStamp());
                        }
                    }
                });

        if (this.createMode) {
            header.setTitle(ResourceStrings.getString(getContext(), R.string.pspdf__create_stamp, this));
            header.setBackButtonVisible(true, false);

            contentContainer.addView(stampCreator);
            currentView = stampCreator;
        } else {
            header.setTitle(ResourceStrings.getString(getContext(), R.string.pspdf__annotation_type_stamp, this));

            contentContainer.addView(stampGrid);
            currentView = stampGrid;
        }

        addView(contentContainer, 1);
        // Starting in fullscreen shows the back button in both modes and sets the background
        // before the first layout; callers pass false for dialog mode.
        setFullscreen(true);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent keyEvent) {
        // Back-button event
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_DOWN notifies, so one press fires once, yet ACTION_UP is consumed too
            // and back never reaches the parent.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                listener.onBackPressed();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Add status bar inset, only in fullscreen mode.
        if (fullscreen) {
            // In dialog mode the inset is skipped, because setFullscreen(false) has already reset
            // it to 0.
            header.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    // region - Stamp picker attributes
    @NonNull
    static TypedArray obtainPickerAttributes(@NonNull Context context) {
        // With a null attribute set, values come only from the theme's stamp picker style
        // attribute or the default style.
        return context.getTheme().obtainStyledAttributes(null, styleableAttrs, styleAttr, styleRes);
    }
    // endregion

    public StampPickerItem getCustomStampAnnotation() {
        return stampCreator.getCustomStamp();
    }

    public boolean getDateSwitchState() {
        return stampCreator.getDateSwitchState();
    }

    public List<StampPickerItem> getItems() {
        return stampGrid.getItems();
    }

    public boolean getTimeSwitchState() {
        return stampCreator.getTimeSwitchState();
    }

    @Override
    public void onClick(View v) {
        // Other views that reach this listener are ignored.
        if (v == header.getBackButton()) {
            if (listener != null)
                listener.onBackPressed();
        }
    }

    public void setCustomStampAnnotation(StampPickerItem customStamp) {
        stampCreator.setCustomStamp(customStamp);
    }

    public void setDateSwitchState(boolean isChecked) {
        stampCreator.setDateSwitchState(isChecked);
    }

    /**
     * Enables or disables fullscreen mode for this layout.
     *
     * @param fullscreen True to use fullscreen mode, false for dialog mode.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Show / hide the back button depending on the mode.
        header.setBackButtonVisible(fullscreen || isStampCreatorShown(), false);
        // Clear top inset.
        if (!fullscreen) {
            header.setTopInset(0);
        }
        // Update the background drawable.
        RoundedStyle.setRoundedBackground(this, header, backgroundColor, cornerRadius, fullscreen);
        // Update the background color; in dialog mode only the bottom corners are rounded.
        if (fullscreen) {
            stampCreator.setBackgroundColor(stampCreator.backgroundColor);
            return;
        }
        float radius = cornerRadius;
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so a
        // radius of 8 gives {0,0,0,0,8,8,8,8}: square corners under the header, rounded ones at
        // the bottom.
        float[] radii = new float[] { 0f, 0f, 0f, 0f, radius, radius, radius, radius };
        ViewBackgroundUtils.setRoundedBackground(stampCreator, stampCreator.backgroundColor, radii);
    }

    public void setItems(List<StampPickerItem> items) {
        stampGrid.setItems(items);
    }

    public void setTimeSwitchState(boolean isChecked) {
        stampCreator.setTimeSwitchState(isChecked);
    }

    // region - Custom Transition
    public void showView(@NonNull final View view, @NonNull final int direction) {
        // Cancelling stops a running hideView animation, whose end action would otherwise remove
        // this view after it had been shown again.
        view.animate().cancel();
        // The view is added on top of whatever the container already holds, unless it is still
        // there; hideView removes it again when its animation ends.
        if (view.getParent() != contentContainer) {
            contentContainer.addView(view);
        }
        view.setVisibility(VISIBLE);

        // slide in animation
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        // Example: a 600 px panel gives 300, so START enters from -300 and END from +300 before
        // easing to 0. Before the first layout the width is 0, and only the fade shows.
        int halfWidth = getWidth() / 2;
        view.setTranslationX(direction == SlideDirection.START ? -halfWidth : halfWidth);
        ViewCompat.animate(view).translationX(0);

        // fade in animation
        view.setAlpha(0);
        // The fade runs over the same 200 ms as the slide.
        ViewCompat.animate(view).alpha(1f);
    }

    public void hideView(@NonNull final View view, @NonNull final int direction) {
        view.animate().cancel();

        // slide out animation
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        int halfWidth = getWidth() / 2;
        view.setTranslationX(0);
        // The mirror image of showView: START leaves toward the right, and any other value toward
        // the left.
        ViewCompat.animate(view).translationX(direction == SlideDirection.START ? halfWidth : -halfWidth);

        // fade out animation
        view.setAlpha(1f);
        ViewCompat.animate(view).alpha(0);

        // The end action runs only if the animation finishes; it then hides the view and removes
        // it from the container, so the next showView adds it back.
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                contentContainer.removeView(view);
            }
        });
    }

    public boolean isStampCreatorShown() {
        // True only when the constructor ran in create mode.
        return currentView == stampCreator;
    }
    // endregion
}
