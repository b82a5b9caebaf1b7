/*
 * Builds and owns the Android widgets for a tag row: a relative layout with an optional bold title
 * above a horizontal scroll view, which holds a horizontal line of TagView chips framed by
 * spacers. setupView runs the presenter, which fills the title, list, flag and margin fields
 * through the setters below. getView then builds the widgets once from those fields and returns
 * the same container on every later call. Clicking a tag that has an action runs its script, moves
 * the selection when the row is selectable and recolors every tag from its selected flag.
 */
package com.prirero.android.cardblock.elements.tag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The implementation of TagElement's view
 */

public class TagElementViewImpl extends CardElementImpl<TagElementConfig> implements TagElementContract.TagElementView {
    private static final int HORIZONTAL_LIST_LEFT_PADDING = 0;
    private static final int HORIZONTAL_LIST_TOP_PADDING = 0;
    private static final int HORIZONTAL_LIST_RIGHT_PADDING = 0;
    private static final int HORIZONTAL_LIST_BOTTOM_PADDING = 0;
    /**
     * Scroll view margins in dp. The top gap of 8 separates the tags from the title; when no title
     * is shown, the no-title value of 0 takes its place.
     */
    private static final int HORIZONTAL_SCROLL_LEFT_MARGIN_DP = 0;
    private static final int HORIZONTAL_SCROLL_TOP_MARGIN_DP = 8;
    private static final int HORIZONTAL_SCROLL_RIGHT_MARGIN_DP = 0;
    private static final int HORIZONTAL_SCROLL_BOTTOM_MARGIN_DP = 0;
    private static final int HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP = 0;
    /**
     * Title margins in dp. The left inset of 8 lines the title up with the first chip, which
     * starts after the 8 dp leading spacer.
     */
    private static final int TITLE_TEXT_LEFT_MARGIN_DP = 8;
    private static final int TITLE_TEXT_TOP_MARGIN_DP = 0;
    private static final int TITLE_TEXT_RIGHT_MARGIN_DP = 0;
    private static final int TITLE_TEXT_BOTTOM_MARGIN_DP = 8;
    private static final int TAGS_LIST_HORIZONTAL_PADDING = 8;
    /**
     * Transparent fill for unselected tags, so that only their stroke shows.
     */
    private static final String TRANSPARENT_COLOR = "#00000000";
    private static final String DEFAULT_TAG_BACKGROUND_COLOR = "#f4511e";
    private static final String DEFAULT_TAG_STROKE_COLOR = "#f4511e";
    public static final String DEFAULT_TITLE_COLOR = "#808080";

    /**
     * Created in the constructor with this view, so the presenter and the view refer to each other
     * for the object's whole life.
     */
    private TagElementPresenterImpl tagElementPresenter;
    /**
     * Set by the presenter during setupView and read by setContainerMarginEventually, which
     * expects it to be non-null.
     */
    private CardElementMargin cardElementMargin;

    /**
     * Root widget. It is non-null once getView has built it, which is how getView tells the first
     * call from later ones.
     */
    private RelativeLayout mainContainer;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Maps each tag item to its chip, in list order. TagElementImpl keeps Object equality, so keys
     * match by identity and two items with equal contents still get separate chips.
     */
    private LinkedHashMap<TagElementImpl, TagView> tagsMap = new LinkedHashMap<>();

    private String title;
    private List<TagElementImpl> tagElements;
    private boolean isTitleEnabled;
    private boolean isListEnabled;
    private boolean isSelectable;

    private PrireRoApplication prireRoApplication;
    private ThemeHelper themeHelper;

    public TagElementViewImpl() throws JSONException {
        super();
        prireRoApplication = PrireRoApplication.getInstance();
        themeHelper = ThemeHelper.getInstance();
        tagElementPresenter = new TagElementPresenterImpl(this);
    }

    @Override
    public CardElementType getElementType() {
        return CardElementType.TAG;
    }

    /**
     * Left empty, so any background color passed in here is ignored by the tag row.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // No need it explicitly for now
    }

    /**
     * Must run before getView, because the presenter fills the fields that getView builds from.
     */
    @Override
    public void setupView() {
        tagElementPresenter.setup(getCardElementConfig());
    }

    /**
     * The first call builds everything from the fields the presenter set. Later calls detach the
     * existing container from its parent and return it without rebuilding, so fields changed after
     * the first call do not reach the widgets.
     */
    @Override
    public View getView() {
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            // The order matters: the scroll view must exist before the title step can replace its
            // layout params and before the tag line is added into it.
            initContainer();
            setContainerMarginEventually();
            addTitleEventually();
            addElementsEventually();
        }
        return mainContainer;
    }

    @VisibleForTesting
    public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_tag_list_main_layout);

        horizontalScrollView = new HorizontalScrollView(prireRoApplication);
        RelativeLayout.LayoutParams horizontalScrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the tags under the view that carries the title id; addTitleEventually removes
        // this rule when there is no title.
        horizontalScrollViewParams.addRule(RelativeLayout.BELOW, R.id.cb_tag_list_title);
        horizontalScrollViewParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_BOTTOM_MARGIN_DP));
        horizontalScrollView.setLayoutParams(horizontalScrollViewParams);

        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        horizontalScrollView.setFocusable(true);
        horizontalScrollView.setFocusableInTouchMode(true);
        mainContainer.addView(horizontalScrollView);
    }

    /**
     * This method sets the margin of the TagList.
     * LinearLayout is used for that.
     */
    @VisibleForTesting
    public void setContainerMarginEventually() {
        // Each side is the presenter-filled value in dp; the default margin of 0, 8, 0, 8 gives 8
        // dp above and below the row.
        LinearLayout.LayoutParams containerMainParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerMainParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
        mainContainer.setLayoutParams(containerMainParams);
    }

    @VisibleForTesting
    public void addTitleEventually() {
        // With no title, the scroll view's params are swapped, so it no longer sits below a title
        // and loses its 8 dp top gap.
        if (isTitleEnabled) {
            TextView title = initTitle();
            mainContainer.addView(title);
        } else {
            updateHorizontalScrollViewMargin();
        }
    }

    @VisibleForTesting
    public void addElementsEventually() {
        // When the list is disabled, the scroll view stays empty and initList is not called.
        if (isListEnabled) {
            LinearLayout tagsList = initList();
            horizontalScrollView.addView(tagsList);
        }
    }

    private TextView initTitle() {
        TextView listTitle = new TextView(prireRoApplication);
        // The scroll view's BELOW rule refers to this id.
        listTitle.setId(R.id.cb_tag_list_title);
        listTitle.setText(title);
        listTitle.setTextColor(themeHelper.parseColor(DEFAULT_TITLE_COLOR));
        listTitle.setTypeface(listTitle.getTypeface(), Typeface.BOLD);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_BOTTOM_MARGIN_DP));
        listTitle.setLayoutParams(titleParams);

        return listTitle;
    }

    private LinearLayout initList() {
        LinearLayout tagsList = new LinearLayout(prireRoApplication);
        tagsList.setOrientation(LinearLayout.HORIZONTAL);
        tagsList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tagsList.setPadding(
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_LEFT_PADDING),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_TOP_PADDING),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_RIGHT_PADDING),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_LIST_BOTTOM_PADDING));
        // Builds the chips first, so they can be added in list order between the two spacers.
        initTagsMap();

        // Leading spacer of 8dp at the start of the row, before the tags.
        View tagsListLeadingSpacer = new View(prireRoApplication);
        tagsListLeadingSpacer.setLayoutParams(
                new LinearLayout.LayoutParams(ScreenUtils.pxFromDp(prireRoApplication, TAGS_LIST_HORIZONTAL_PADDING),
                        LinearLayout.LayoutParams.MATCH_PARENT));
        tagsList.addView(tagsListLeadingSpacer);

        for (TagView tagTextView : tagsMap.values()) {
            tagsList.addView(tagTextView);
        }

        // Trailing 3dp spacer after the last tag.
        View tagsListTrailingSpacer = new View(prireRoApplication);
        // With the 5 dp right margin of the last chip, this 3 dp spacer leaves 8 dp after the row,
        // the same width as the leading spacer.
        tagsListTrailingSpacer.setLayoutParams(
                new LinearLayout.LayoutParams(ScreenUtils.pxFromDp(prireRoApplication, 3),
                        LinearLayout.LayoutParams.MATCH_PARENT));
        tagsList.addView(tagsListTrailingSpacer);

        return tagsList;
    }

    @VisibleForTesting
    public void setActionClickListener(TagView tagTextView, TagElementImpl tagElement, ActionElementImpl actionElement) {
        // On a click the action runs first, then the selection moves if the row is selectable,
        // then every chip is recolored; the recoloring happens even when nothing changed.
        tagTextView.setOnClickListener(v -> {
            runScript(actionElement);
            changeSelectableStatus(tagElement);
            updateTagsBackgroundColor();
        });
    }

    /**
     * A view can have only one parent, so the container is detached before being returned; without
     * this, adding it to a new parent would fail.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup)mainContainer.getParent()).removeView(mainContainer);
        }
    }

    private void initTagsMap() {
        // Iterates the list the presenter handed over, so chips follow the item order from JSON;
        // only items with an action get a click listener.
        for (TagElementImpl tag : tagElements) {
            TagView tagTextView = new TagView(prireRoApplication);
            tagTextView.setText(tag.getLabel());
            setTagBackgroundAndStrokeColor(tagTextView, tag);
            setTagAction(tagTextView, tag);
            tagsMap.put(tag, tagTextView);
        }
    }

    private void setTagBackgroundAndStrokeColor(TagView tagTextView, TagElementImpl tagElement) {
        String tagColor = tagElement.getBackgroundColor();

        // Selected tags are filled: the text takes the selected text color, and both fill and
        // stroke take the tag color.
        if (tagElement.isSelected()) {
            tagTextView.setTextColor(themeHelper.parseColor(tagElement.getTextSelectedColor()));

            // A null or empty color falls back to the default for both fill and stroke; any other
            // value is parsed with the default passed alongside it.
            if (tagColor == null || tagColor.isEmpty()) {
                tagTextView.setTagBackgroundColor(themeHelper.parseColor(DEFAULT_TAG_BACKGROUND_COLOR));
                tagTextView.setTagStrokeColor(themeHelper.parseColor(DEFAULT_TAG_STROKE_COLOR));
            } else {
                tagTextView.setTagBackgroundColor(
                        themeHelper.parseColor(tagColor,
                                Color.parseColor(DEFAULT_TAG_BACKGROUND_COLOR)));
                tagTextView.setTagStrokeColor(
                        themeHelper.parseColor(tagColor,
                                Color.parseColor(DEFAULT_TAG_STROKE_COLOR)));
            }
        } else {
            // Unselected tags are outlined: a transparent fill, the default text color and a
            // stroke in the tag color, or the default color when none is given.
            tagTextView.setTextColor(themeHelper.parseColor(tagElement.getTextDefaultColor()));
            tagTextView.setTagBackgroundColor(themeHelper.parseColor(TRANSPARENT_COLOR));

            if (tagColor == null || tagColor.isEmpty()) {
                tagTextView.setTagStrokeColor(themeHelper.parseColor(DEFAULT_TAG_STROKE_COLOR));
            } else {
                tagTextView.setTagStrokeColor(
                        themeHelper.parseColor(tagColor,
                                Color.parseColor(DEFAULT_TAG_STROKE_COLOR)));
            }
        }
    }

    private void setTagAction(TagView tagTextView, TagElementImpl tag) {
        // Tags without an action get no listener, so clicking them neither runs a script nor
        // changes the selection.
        final ActionElementImpl action = tag.getAction();

        if (action != null) {
            setActionClickListener(tagTextView, tag, action);
        }
    }

    private void runScript(ActionElementImpl action) {
        List<String> urls = new ArrayList<>();
        String url = "prirero://runscript" +
                "?{\"path\":\"" + action.getActionPath() + "\",\"params\":" + action.getActionParams() + "}";
        urls.add(url);

        NavEventsUtils.runActions(urls);
    }

    private void changeSelectableStatus(TagElementImpl tag) {
        // Single selection: every item is cleared before the clicked one is set, so exactly one
        // tag ends up selected. When the row is not selectable, the flags stay as they were
        // parsed.
        if (isSelectable) {
            for (TagElementImpl tagElement : tagElements) {
                tagElement.selected(false);
            }

            tag.selected(true);
        }
    }

    private void updateTagsBackgroundColor() {
        for (TagElementImpl tagElement : tagsMap.keySet()) {
            setTagBackgroundAndStrokeColor(tagsMap.get(tagElement), tagElement);
        }
    }

    /**
     * Replaces the params instead of editing them, which drops the BELOW rule and applies the 0 dp
     * top margin used when there is no title.
     */
    private void updateHorizontalScrollViewMargin() {
        RelativeLayout.LayoutParams horizontalScrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        horizontalScrollViewParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_TOP_NO_TITLE_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, HORIZONTAL_SCROLL_BOTTOM_MARGIN_DP));
        horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
    }

    /**
     * These setters only store values for getView; calling them after the first getView has no
     * visible effect.
     */
    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setList(@NonNull List<TagElementImpl> tagElements) {
        this.tagElements = tagElements;
    }

    @Override
    public void enableTitle() {
        this.isTitleEnabled = true;
    }

    @Override
    public void disableTitle() {
        this.isTitleEnabled = false;
    }

    @Override
    public void enableList() {
        this.isListEnabled = true;
    }

    @Override
    public void disableList() {
        this.isListEnabled = false;
    }

    @Override
    public void enableSelectable() {
        this.isSelectable = true;
    }

    @Override
    public void disableSelectable() {
        this.isSelectable = false;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin margin) {
        this.cardElementMargin = margin;
    }
}
