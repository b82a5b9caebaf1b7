/*
 * Builds a row of tappable action views for a card element. The setters fill in the margin, the
 * left and right action lists and the two enable flags; then getView builds a RelativeLayout that
 * holds a left-aligned and a right-aligned horizontal LinearLayout of icon, label or
 * icon-plus-label views. The tree is built only on the first getView call. Later calls return the
 * same container, only detached from its old parent, so setter changes after the first build do
 * not reach the screen. Clicking any action turns its path and params into a runscript URI and
 * passes it to NavEventsUtils.runActions.
 */
package com.prirero.android.cardblock.elements.actions;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ActionsElementViewImpl extends CardElementImpl<ActionsElementConfig>
        implements ActionsElementContract.ActionsElementView {

    /**
     * Action spacing in dp, turned into pixels with ScreenUtils.pxFromDp at each use. The left and
     * right values are dropped for the first and last action of a row so the row sits flush with
     * its container edges.
     */
    public static final int ACTION_ICON_BOTTOM_MARGIN_DP = 5;
    public static final int ACTION_ICON_HEIGHT_DP = 30;
    public static final int ACTION_ICON_LEFT_MARGIN_DP = 8;
    public static final int ACTION_ICON_RIGHT_MARGIN_DP = 8;
    public static final int ACTION_ICON_TOP_MARGIN_DP = 5;
    public static final int ACTION_ICON_WIDTH_DP = 30;
    public static final int ACTION_LABEL_BOTTOM_MARGIN_DP = 5;
    public static final int ACTION_LABEL_LEFT_MARGIN_DP = 8;
    public static final int ACTION_LABEL_RIGHT_MARGIN_DP = 8;
    public static final int ACTION_LABEL_TOP_MARGIN_DP = 5;
    /**
     * Used as is, not passed through pxFromDp, wherever a side margin is dropped.
     */
    public static final int ZERO_MARGIN = 0;

    /**
     * The application, image loader and theme helper are fetched once here. The application also
     * serves as the Context for every view this class creates.
     */
    private PrireRoApplication prireRoApplication;
    private ImageLoader imageLoader;
    private ThemeHelper themeHelper;
    /**
     * Created with this view as its argument, so the presenter can call back into the setters
     * below.
     */
    private ActionsElementContract.ActionsElementPresenter actionsElementPresenter;
    private CardElementMargin cardElementMargin;
    /**
     * Null until the first getView call. Once set, it means the whole view tree already exists and
     * will be reused.
     */
    private RelativeLayout mainContainer;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private int backgroundColor;
    /**
     * Read only when the matching enable flag is true, so a list can stay unset while its side is
     * disabled.
     */
    private List<ActionElementImpl> leftActions;
    private List<ActionElementImpl> rightActions;
    /**
     * Both flags start false, so a side appears only after its enable method has been called
     * before the first getView.
     */
    private boolean isLeftActionsEnabled;
    private boolean isRightActionsEnabled;

    public ActionsElementViewImpl() {
        prireRoApplication = PrireRoApplication.getInstance();
        imageLoader = ImageLoader.getInstance();
        themeHelper = ThemeHelper.getInstance();
        actionsElementPresenter = new ActionsElementPresenterImpl(this);
    }

    @Override
    public void setupView() {
        // Hands the element's config to the presenter, which is expected to drive the setters
        // below; they must all run before the first getView.
        actionsElementPresenter.setup(getCardElementConfig());
    }

    @Override
    public View getView() {

        // Reuse path: a built tree is only detached from its previous parent so the caller can add
        // it to a new one.
        if (mainContainer != null) {
            ActionsElementViewImpl.this.removeViewFromParentEventually();
        } else {
            // The order matters: the container must exist before setMargins gives it layout params
            // and before either side adds its child container.
            ActionsElementViewImpl.this.initContainer();

            ActionsElementViewImpl.this.setMargins();

            ActionsElementViewImpl.this.setLefActionsEventually();

            ActionsElementViewImpl.this.setRightActionsEventually();
        }

        return mainContainer;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setLeftActions(@NonNull List<ActionElementImpl> leftActions) {
        this.leftActions = leftActions;
    }

    @Override
    public void setRightActions(@NonNull List<ActionElementImpl> rightActions) {
        this.rightActions = rightActions;
    }

    @Override
    public void enableLeftActions() {
        isLeftActionsEnabled = true;
    }

    @Override
    public void enableRightActions() {
        isRightActionsEnabled = true;
    }

    @Override
    public void disableLeftActions() {
        isLeftActionsEnabled = false;
    }

    @Override
    public void disableRightActions() {
        isRightActionsEnabled = false;
    }

    /**
     * Picks the builder for the action's type. UNKNOWN and any other value throw. Both callers
     * catch the exception, so one bad action stops the whole side it belongs to from being added.
     */
    @VisibleForTesting
    public View getActionView(ActionsElementContract.ActionElement actionElement, boolean isFirst, boolean isLast)
            throws Exception {
        View actionView;
        switch (actionElement.getActionType()) {
            case LABEL:
                actionView = ActionsElementViewImpl.this.getLabelActionView(actionElement, isFirst, isLast);
                break;
            case ICON:
                actionView = ActionsElementViewImpl.this.getIconActionView(actionElement, isFirst, isLast);
                break;
            case ICON_WITH_LABEL:
                actionView = ActionsElementViewImpl.this.getIconWithLabelActionView(actionElement, isFirst, isLast);
                break;
            case UNKNOWN:
                throw new Exception("Invalid ActionType: UNKNOWN");
            default:
                throw new Exception("Invalid ActionType: UNKNOWN");
        }

        return actionView;
    }

    @VisibleForTesting
    public View getIconActionView(ActionsElementContract.ActionElement actionElement, boolean isFirst, boolean isLast) {
        // Every icon has a fixed size of 30x30 dp, converted to pixels for the current screen.
        ImageView icon = new ImageView(prireRoApplication);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_WIDTH_DP),
                ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_HEIGHT_DP));

        // With three actions, the first gets 0 left and 8 dp right, the middle gets 8 dp on both
        // sides, and the last gets 8 dp left and 0 right, leaving 16 dp between neighbours. A
        // single action is both first and last, so it gets no side margins.
        if (isFirst && isLast) {
            // No left and right margins
            layoutParams.setMargins(ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP));
        } else if (isFirst) {
            // No left margin
            layoutParams.setMargins(ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP));
        } else if (isLast) {
            // No right margin
            layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP));
        } else {
            // All margins
            layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_ICON_BOTTOM_MARGIN_DP));
        }
        icon.setLayoutParams(layoutParams);

        // Built fresh for each icon with disk and memory caching turned off, so the image is
        // fetched again every time a view is built.
        DisplayImageOptions options = prireRoApplication.getImageOptionBuilder()
                .cacheOnDisk(false).cacheInMemory(false).build();

        // Loads the image asynchronously into the view, so the icon may appear empty until the
        // image arrives.
        imageLoader.displayImage(actionElement.getActionIconUrl(), icon, options);

        setActionClickListener(icon, actionElement);

        return icon;
    }

    @VisibleForTesting
    public View getIconWithLabelActionView(ActionsElementContract.ActionElement actionElement,
                                           boolean isFirst,
                                           boolean isLast) {
        // Wraps an icon and a label side by side, centered vertically. The wrapper has no listener
        // of its own; each child gets its own click listener from its builder.
        LinearLayout layout = new LinearLayout(prireRoApplication);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(layoutParams);

        // Get the icon view
        View iconActionView = getIconActionView(actionElement, isFirst, isLast);

        // Get the label view
        View labelActionView = getLabelActionView(actionElement, isFirst, isLast);

        // Add the icon and the label to the layout
        layout.addView(iconActionView);
        layout.addView(labelActionView);

        return layout;
    }

    @VisibleForTesting
    public View getLabelActionView(ActionsElementContract.ActionElement actionElement,
                                   boolean isFirst,
                                   boolean isLast) {
        TextView labelView = new TextView(prireRoApplication);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Same margin cases as the icon, using the label constants.
        if (isFirst && isLast) {
            // No left and right margins
            layoutParams.setMargins(ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP));
        } else if (isFirst) {
            // No left margin
            layoutParams.setMargins(ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP));
        } else if (isLast) {
            // No right margin
            layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ZERO_MARGIN,
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP));
        } else {
            // All margins
            layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, ACTION_LABEL_BOTTOM_MARGIN_DP));
        }

        labelView.setLayoutParams(layoutParams);

        // Each case sets the Android typeface style, then applies the theme font from the Regular
        // font path with a weight taken from a selector. BOLD_ITALIC uses the Bold weight. Any
        // other style value falls back to BOLD style with the Regular weight.
        switch (actionElement.getActionLabelFontStyle()) {
            case NORMAL:
                labelView.setTypeface(labelView.getTypeface(), Typeface.NORMAL);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), labelView);
                break;
            case BOLD:
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), labelView);
                break;
            case ITALIC:
                labelView.setTypeface(labelView.getTypeface(), Typeface.ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Italic.getWeight(), labelView);
                break;
            case BOLD_ITALIC:
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD_ITALIC);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(), labelView);
                break;
            default:
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Regular.getWeight(), labelView);
                break;
        }

        labelView.setText(actionElement.getActionLabelText());
        // The one-argument setTextSize takes scaled pixels (sp), so the configured font size
        // follows the user's text scale.
        labelView.setTextSize(actionElement.getActionLabelFontSize());
        // Keeps every label on one line, so long text does not grow the row's height.
        labelView.setSingleLine(true);
        labelView.setTextColor(actionElement.getActionLabelColor());

        setActionClickListener(labelView, actionElement);

        return labelView;
    }

    @VisibleForTesting
    public void setActionClickListener(View actionView, ActionsElementContract.ActionElement actionElement) {
        // Each click wraps the action's URI in a one-element list, because runActions takes a
        // list.
        actionView.setOnClickListener((view) -> {
            List<String> actions;
            actions = new ArrayList<>();
            actions.add(getActionPath(actionElement));
            NavEventsUtils.runActions(actions);
        });
    }

    @VisibleForTesting
    public void initContainer() {
        // The id lets the tree be found by id. The child containers use their own ids for relative
        // positioning.
        ActionsElementViewImpl.this.mainContainer = new RelativeLayout(prireRoApplication);

        ActionsElementViewImpl.this.mainContainer.setId(R.id.cb_actions_container);
    }

    @VisibleForTesting
    public void initLeftContainer() {
        leftContainer = new LinearLayout(prireRoApplication);

        leftContainer.setId(R.id.cb_left_actions_container);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pins the left container to the parent's start and left edges and centers it vertically.
        // The LEFT_OF and START_OF rules name the right container's id so the left group stays
        // beside it and does not run underneath it.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_right_actions_container);
        layoutParams.addRule(RelativeLayout.START_OF, R.id.cb_right_actions_container);

        leftContainer.setLayoutParams(layoutParams);

        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    @VisibleForTesting
    public void initRightContainer() {
        rightContainer = new LinearLayout(prireRoApplication);

        rightContainer.setId(R.id.cb_right_actions_container);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pins the right container to the parent's end and right edges, in both the LTR-aware and
        // the absolute forms, so the same rules hold on every layout direction.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rightContainer.setLayoutParams(layoutParams);

        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    private void removeViewFromParentEventually() {
        // Android refuses to add a view that already has a parent, so the container is removed
        // from its old one before it is returned again.
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent())
                    .removeView(mainContainer);
        }
    }

    @VisibleForTesting
    public void setCardElementMargin(CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }

    @VisibleForTesting
    public void setMainContainer(RelativeLayout mainContainer) {
        this.mainContainer = mainContainer;
    }

    @VisibleForTesting
    public void setLefActionsEventually() {
        try {
            if (isLeftActionsEnabled) {
                // Inits the left container
                initLeftContainer();

                // The counter is incremented before each check. With three actions, isFirst is
                // true at count 1 and isLast at count 3; with one action, both are true.
                final int actionsListSize = leftActions.size();
                int actionsCounter = 0;

                for (ActionsElementContract.ActionElement actionElement : leftActions) {
                    final boolean isFirst = (++actionsCounter == 1);
                    final boolean isLast = actionsListSize == actionsCounter;

                    // Children are added in list order, so the list order is the left-to-right
                    // order on screen.
                    leftContainer.addView(getActionView(actionElement, isFirst, isLast));
                }

                // Added only after every action has been built. An exception from getActionView
                // skips this line, so that side is left out completely.
                mainContainer.addView(leftContainer);
            }
        } catch (Exception e) {
            // Only the exception's message is logged and getView still returns the container, so a
            // failed side shows up as an empty area, not a crash.
            Timber.e(e.getMessage());
        }
    }

    @VisibleForTesting
    public void setMargins() {
        // LinearLayout params with full width, so the container is meant to sit in a LinearLayout
        // parent. The card margin values are in dp and are converted to pixels below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        ActionsElementViewImpl.this.mainContainer.setLayoutParams(layoutParams);
    }

    @VisibleForTesting
    public void setRightActionsEventually() {
        try {
            if (isRightActionsEnabled) {
                // Inits the right container
                initRightContainer();

                // Reads the list only when the right side is enabled; a null list here would throw
                // and be caught below.
                final int actionsListSize = rightActions.size();
                int actionsCounter = 0;

                for (ActionsElementContract.ActionElement actionElement : rightActions) {
                    final boolean isFirst = (++actionsCounter == 1);
                    final boolean isLast = actionsListSize == actionsCounter;

                    rightContainer.addView(getActionView(actionElement, isFirst, isLast));
                }

                mainContainer.addView(rightContainer);
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    private String getActionPath(ActionsElementContract.ActionElement actionElement) {
        return "prirero://runscript?{\"path\":\"" + actionElement.getActionPath() +
                "\",\"params\":" + actionElement.getActionParams() + "}";
    }
}
