/*
 * Builds a carousel card element as a view tree: a RelativeLayout root holding an optional header
 * row (title on the left, detail label on the right) and an optional horizontally paged strip of
 * card blocks below it. The constructor gives a presenter this view, and setupView passes the
 * element config to that presenter. The setters and enable/disable methods only record values;
 * getView reads them once, when it first builds the tree in a fixed order (root, margins, header,
 * title, detail, pager, adapter), and returns the cached root afterwards. Tapping the detail
 * label, when its action is enabled, sends a runscript URL to NavEventsUtils.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer.ThemeFontSelector;
import com.prirero.android.ui.elements.PagerContainer;

import java.util.ArrayList;
import java.util.List;

import static com.prirero.android.utils.ScreenUtils.pxFromDp;

public class CarouselElementViewImpl extends CardElementImpl<CarouselElementConfig>
        implements CarouselElementContract.CarouselElementView {

    /**
     * Gap between neighbouring pages, converted to pixels and passed to setPageMargin in
     * setAdapterEventually.
     */
    private static final int PAGE_MARGIN_DP = 8;

    /**
     * All pager-container margins are zero, so the container spans the full width of the root.
     */
    private static final int PAGER_TOP_MARGIN_DP = 0;
    private static final int PAGER_BOTTOM_MARGIN_DP = 0;
    private static final int PAGER_RIGHT_MARGIN_DP = 0;
    private static final int PAGER_LEFT_MARGIN_DP = 0;

    /**
     * Left and right padding of 8 dp are applied together with setClipToPadding(false), so content
     * drawn into this padding is not clipped.
     */
    private static final int PAGER_TOP_PADDING_DP = 0;
    private static final int PAGER_BOTTOM_PADDING_DP = 0;
    private static final int PAGER_RIGHT_PADDING_DP = 8;
    private static final int PAGER_LEFT_PADDING_DP = 8;

    /**
     * Vertical margins around the ViewPager inside the pager container; the pager has no
     * horizontal margin.
     */
    private static final int CARD_PAGE_MARGIN_TOP_DP = 8;
    private static final int CARD_PAGE_MARGIN_BOTTOM_DP = 8;
    private static final int CARD_PAGE_MARGIN_RIGHT_DP = 0;
    private static final int CARD_PAGE_MARGIN_LEFT_DP = 0;

    /**
     * The 8 dp right margin keeps the title apart from the detail label when the title is laid out
     * LEFT_OF it.
     */
    private static final int TITLE_TOP_MARGIN_DP = 0;
    private static final int TITLE_BOTTOM_MARGIN_DP = 0;
    private static final int TITLE_LEFT_MARGIN_DP = 0;
    private static final int TITLE_RIGHT_MARGIN_DP = 8;

    private static final int DETAIL_LABEL_TOP_MARGIN_DP = 0;
    private static final int DETAIL_LABEL_BOTTOM_MARGIN_DP = 0;
    private static final int DETAIL_LABEL_LEFT_MARGIN_DP = 8;
    private static final int DETAIL_LABEL_RIGHT_MARGIN_DP = 0;

    /**
     * The 8 dp bottom margin separates the header row from the pager placed BELOW it.
     */
    private static final int TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP = 0;
    private static final int TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP = 8;
    private static final int TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP = 8;
    private static final int TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP = 8;

    /**
     * Passed unchanged to the adapter's setCardWeight; its meaning is defined there.
     */
    private double childWeight;

    private int backgroundColor;
    /**
     * Page height in dp. A value above 0 fixes the pager container to that height, and 0 or less
     * lets the pager wrap to its tallest page.
     */
    private int childHeight;
    /**
     * Null until the first getView. Once it is set, getView skips building and only detaches and
     * returns it.
     */
    private RelativeLayout mainContainer;
    private CardElementMargin cardElementMargin;

    /**
     * One card block is created per entry. The default empty list gives a pager with no pages.
     */
    private List<CardBlockInfo> cardBlockInfos = new ArrayList<>();
    /**
     * Rebuilt by initBlockCreators and handed to the adapter, so the adapter works from this same
     * list instance.
     */
    private ArrayList<CardBlockCreator> blockCreators = new ArrayList<>();
    private CarouselElementPagerAdapter carouselElementPagerAdapter;

    private String title;
    private String detailLabel;
    private TextElementStyleType detailLabelFontStyle;
    private TextElementStyleType titleFontStyle;
    private int titleFontColor;
    private int detailLabelFontColor;
    private int detailLabelFontSize;
    private int titleFontSize;
    private boolean isDetailEnabled;
    private boolean isTitleEnabled;
    /**
     * All flags start false. They must be set before the first getView, because the tree is built
     * only once.
     */
    private boolean isPagerContainerEnabled;
    private boolean isDetailActionEnabled;
    private CarouselElementContract.CarouselDetailAction detailAction;

    /**
     * Created only when the title or the detail is enabled. addTitleEventually and
     * addDetailEventually add into it under the same flags, so it exists whenever they use it.
     */
    private RelativeLayout titleAndDetailContainer;

    /**
     * Application context used for every created view and for every dp-to-pixel conversion.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    private CarouselElementContract.CarouselElementPresenter carouselPresenter;

    public CarouselElementViewImpl() {
        carouselPresenter = new CarouselElementPresenterImpl(this);
    }

    /**
     * Android refuses to add a view that already has a parent, so the cached root is removed from
     * its old parent before it is returned again.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    private void setActionClickListener(View view, final CarouselElementContract.CarouselDetailAction action) {
        view.setOnClickListener(v -> {
            List<String> actionsList = new ArrayList<>();
            StringBuilder actionsBuilder = new StringBuilder();
            actionsBuilder.append("prirero://runscript?");
            actionsBuilder.append("{\"path\":\"").append(action.getActionPath()).append("\",");
            actionsBuilder.append("\"params\":").append(action.getActionParams()).append("}");
            actionsList.add(actionsBuilder.toString());
            NavEventsUtils.runActions(actionsList);
        });
    }

    @VisibleForTesting
    public void addDetailEventually() {
        // The detail label is added into titleAndDetailContainer, which
        // addTitleAndDetailContainerEventually creates under this same flag.
        if (isDetailEnabled) {
            TextView detail = new TextView(prireRoApplication);

            // This id is the anchor for the title's LEFT_OF rule.
            detail.setId(R.id.cb_carousel_detail_lable);

            // TextView.setTextSize(float) treats the value as sp.
            detail.setTextSize(detailLabelFontSize);
            detail.setSingleLine(true);

            // detailLabelFontStyle must be set before getView when the detail is enabled, because
            // a switch on a null enum throws NullPointerException. Every case applies the theme's
            // Regular font file and varies only the weight: Bold for BOLD and BOLD_ITALIC, Italic
            // for ITALIC, and Regular for NORMAL and any other value.
            switch (detailLabelFontStyle) {
                case NORMAL:
                    detail.setTypeface(detail.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Regular.getWeight(), detail);
                    break;
                case BOLD:
                    detail.setTypeface(detail.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Bold.getWeight(), detail);
                    break;
                case BOLD_ITALIC:
                    detail.setTypeface(detail.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Bold.getWeight(), detail);
                    break;
                case ITALIC:
                    detail.setTypeface(detail.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Italic.getWeight(), detail);
                    break;
                default:
                    detail.setTypeface(detail.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Regular.getWeight(), detail);
                    break;
            }

            RelativeLayout.LayoutParams detailLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            detailLayoutParams.setMargins(pxFromDp(prireRoApplication, DETAIL_LABEL_LEFT_MARGIN_DP),
                    pxFromDp(prireRoApplication, DETAIL_LABEL_TOP_MARGIN_DP),
                    pxFromDp(prireRoApplication, DETAIL_LABEL_RIGHT_MARGIN_DP),
                    pxFromDp(prireRoApplication, DETAIL_LABEL_BOTTOM_MARGIN_DP));
            // Pins the label to the right edge of the header row, centred vertically.
            detailLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            detail.setLayoutParams(detailLayoutParams);

            detail.setText(detailLabel);

            detail.setTextColor(detailLabelFontColor);

            // The listener reads detailAction on each tap, so it needs a non-null action whenever
            // the detail action is enabled.
            if (isDetailActionEnabled) {
                setActionClickListener(detail, detailAction);
            }

            titleAndDetailContainer.addView(detail);
        }
    }

    @VisibleForTesting
    public void addPagerContainerEventually() {
        // Builds a PagerContainer that wraps a WrapContentHeightViewPager. Both height modes below
        // must agree on childHeight.
        if (isPagerContainerEnabled) {
            PagerContainer pagerContainer = new PagerContainer(prireRoApplication);

            pagerContainer.setId(R.id.cb_carousel_pager_container);

            RelativeLayout.LayoutParams layoutParams;

            // For example, childHeight 200 makes the container exactly 200 dp tall, while 0 makes
            // the container wrap its content.
            if (childHeight > 0) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        pxFromDp(prireRoApplication, childHeight));
            } else {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // When no header was built, no sibling carries this id, and RelativeLayout then places
            // the pager at the top.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.cb_carousel_title_detail_container);
            layoutParams.setMargins(pxFromDp(prireRoApplication, PAGER_LEFT_MARGIN_DP),
                    pxFromDp(prireRoApplication, PAGER_TOP_MARGIN_DP),
                    pxFromDp(prireRoApplication, PAGER_RIGHT_MARGIN_DP),
                    pxFromDp(prireRoApplication, PAGER_BOTTOM_MARGIN_DP));

            pagerContainer.setLayoutParams(layoutParams);
            pagerContainer.setClipToPadding(false);

            pagerContainer.setPadding(pxFromDp(prireRoApplication, PAGER_LEFT_PADDING_DP),
                    pxFromDp(prireRoApplication, PAGER_TOP_PADDING_DP),
                    pxFromDp(prireRoApplication, PAGER_RIGHT_PADDING_DP),
                    pxFromDp(prireRoApplication, PAGER_BOTTOM_PADDING_DP));

            WrapContentHeightViewPager viewPager = new WrapContentHeightViewPager(prireRoApplication);

            FrameLayout.LayoutParams pagerLP;

            // With a fixed height, wrapping is turned off and the pager fills the container.
            // Otherwise the pager measures itself to its tallest page.
            if (childHeight > 0) {
                viewPager.disableHeightWrapContent();
                pagerLP =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                viewPager.enableHeightWrapContent();
                pagerLP =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            // setAdapterEventually finds the pager by this id, so the pager must be added to the
            // tree before the adapter is set.
            viewPager.setId(R.id.cb_carousel_view_pager);

            pagerLP.setMargins(pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_LEFT_DP),
                    pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_TOP_DP),
                    pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_RIGHT_DP),
                    pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_BOTTOM_DP));

            viewPager.setLayoutParams(pagerLP);
            // The container is given the pager and also holds it as its child view.
            pagerContainer.setViewPager(viewPager);
            pagerContainer.addView(viewPager);

            mainContainer.addView(pagerContainer);
        }
    }

    @VisibleForTesting
    public void addTitleAndDetailContainerEventually() {
        // One header row serves both texts, so it is created when either the title or the detail
        // is enabled.
        if (isTitleEnabled || isDetailEnabled) {
            titleAndDetailContainer = new RelativeLayout(prireRoApplication);
            titleAndDetailContainer.setId(R.id.cb_carousel_title_detail_container);
            RelativeLayout.LayoutParams titleLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Keeps the header at the top of the root, above the pager's BELOW anchor.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayoutParams.setMargins(pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP));
            titleAndDetailContainer.setLayoutParams(titleLayoutParams);

            mainContainer.addView(titleAndDetailContainer);
        }
    }

    @VisibleForTesting
    public void addTitleEventually() {
        // The title text view is added into titleAndDetailContainer, which exists under this flag.
        if (isTitleEnabled) {

            TextView titleTextView = new TextView(prireRoApplication);

            titleTextView.setId(R.id.cb_carousel_title);

            titleTextView.setTextColor(titleFontColor);
            titleTextView.setTextSize(titleFontSize);
            titleTextView.setSingleLine(true);
            // Keeps the title on one line and cuts long text with an ellipsis at the end.
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            // Works like the detail switch, except that the default case is bold, not regular.
            // titleFontStyle must be non-null here.
            switch (titleFontStyle) {
                case NORMAL:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Regular.getWeight(), titleTextView);
                    break;
                case BOLD:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
                case BOLD_ITALIC:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
                case ITALIC:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Italic.getWeight(), titleTextView);
                    break;
                default:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(themeHelper.getEventTheme()
                            .getFontFilePath(ThemeFontSelector.Regular), ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
            }

            RelativeLayout.LayoutParams titleLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            titleLayoutParams.setMargins(pxFromDp(prireRoApplication, TITLE_LEFT_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_TOP_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_RIGHT_MARGIN_DP),
                    pxFromDp(prireRoApplication, TITLE_BOTTOM_MARGIN_DP));
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // Anchoring LEFT_OF the detail label keeps the title width short of the label, so a
            // long title ellipsizes instead of overlapping it. RelativeLayout resolves this rule
            // at layout time, even though the detail label is added after the title.
            if (isDetailEnabled) {
                titleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_carousel_detail_lable);
            }

            titleTextView.setLayoutParams(titleLayoutParams);

            titleTextView.setText(title);

            titleAndDetailContainer.addView(titleTextView);
        }
    }

    /**
     * The enable/disable methods only flip flags, which take effect only if they run before the
     * first getView.
     */
    @Override
    public void disableDetail() {
        isDetailEnabled = false;
    }

    @Override
    public void disableDetailAction() {
        isDetailActionEnabled = false;
    }

    @Override
    public void disablePagerContainer() {
        isPagerContainerEnabled = false;
    }

    @Override
    public void disableTitle() {
        isTitleEnabled = false;
    }

    @Override
    public void enableDetail() {
        isDetailEnabled = true;
    }

    @Override
    public void enableDetailAction() {
        isDetailActionEnabled = true;
    }

    @Override
    public void enablePagerContainer() {
        isPagerContainerEnabled = true;
    }

    @Override
    public void enableTitle() {
        isTitleEnabled = true;
    }

    @Override
    public View getView() {
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            // The order matters. The root must exist before margins are set or children are added,
            // setMargin must already have been called, and the header must come before the title
            // and detail that go into it. The pager must be added before setAdapterEventually
            // looks it up by id.
            initContainer();
            setContainerMarginEventually();
            addTitleAndDetailContainerEventually();
            addTitleEventually();
            addDetailEventually();
            addPagerContainerEventually();
            setAdapterEventually();
        }

        return mainContainer;
    }

    @VisibleForTesting
    public void initBlockCreators() {
        blockCreators.clear();
        for (CardBlockInfo cardBlockInfo : cardBlockInfos) {
            LayoutInflater inflater =
                    (LayoutInflater) prireRoApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root inflates the layout without a parent.
            ViewGroup rootContainer = (ViewGroup) inflater.inflate(R.layout.block_card, null);
            CardBlockCreator blockCreator =
                    (CardBlockCreator) cardBlockInfo.getNewBlockCreator()
                    .createNewBlockView(rootContainer, View.generateViewId())
                    .withUpdatedBlockInfo(cardBlockInfo);
            blockCreators.add(blockCreator);
        }
    }

    @VisibleForTesting
    public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_carousel_container);
    }

    @VisibleForTesting
    public void setAdapterEventually() {
        ViewPager viewPager = mainContainer.findViewById(R.id.cb_carousel_view_pager);
        if (isPagerContainerEnabled && viewPager != null) {
            initBlockCreators();
            carouselElementPagerAdapter = new CarouselElementPagerAdapter(blockCreators);
            carouselElementPagerAdapter.setCardWeight(childWeight);
            carouselElementPagerAdapter.setCardHeight(childHeight);
            viewPager.setAdapter(carouselElementPagerAdapter);
            // Using the page count as the offscreen limit keeps every page alive, so 5 cards gives
            // a limit of 5. ViewPager raises values below 1 to 1, which covers an empty list.
            viewPager.setOffscreenPageLimit(carouselElementPagerAdapter.getCount());

            viewPager.setPageMargin(pxFromDp(prireRoApplication, PAGE_MARGIN_DP));
            // Turning off child clipping lets pages draw outside the pager's own bounds.
            viewPager.setClipChildren(false);
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    @Override
    public void setChildWeight(double childWeight) {
        this.childWeight = childWeight;
    }

    @Override
    public void setChilds(@NonNull List<CardBlockInfo> cardBlockInfos) {
        this.cardBlockInfos = cardBlockInfos;
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        // Converts the dp margins from cardElementMargin to pixels. This throws
        // NullPointerException if setMargin has not been called.
        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));

        mainContainer.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void setDetailAction(@NonNull CarouselElementContract.CarouselDetailAction detailAction) {
        this.detailAction = detailAction;
    }

    @Override
    public void setDetailLabel(@NonNull String detailLabel) {
        // Guava's checkNotNull throws NullPointerException with this message when the value is
        // null.
        Preconditions.checkNotNull(detailLabel, "Detail label is NULL!");
        this.detailLabel = detailLabel;
    }

    @Override
    public void setDetailLabelColor(int detailLabelFontColor) {
        this.detailLabelFontColor = detailLabelFontColor;
    }

    @Override
    public void setDetailLabelFontSize(int detailLabelFontSize) {
        this.detailLabelFontSize = detailLabelFontSize;
    }

    @Override
    public void setDetailLabelFontStyle(@NonNull TextElementStyleType detailLabelFontStyle) {
        Preconditions.checkNotNull(detailLabelFontStyle, "DetailLabelFontStyle is NULL!");
        this.detailLabelFontStyle = detailLabelFontStyle;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        Preconditions.checkNotNull(cardElementMargin, "CardElementMargin is NULL!");
        this.cardElementMargin = cardElementMargin;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setTitleColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    @Override
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle) {
        Preconditions.checkNotNull(titleFontStyle, "TitleFontStyle is NULL!");
        this.titleFontStyle = titleFontStyle;
    }

    @Override
    public void setupView() {
        CarouselElementConfig carouselElementConfig = getCardElementConfig();
        carouselPresenter.setup(carouselElementConfig);
    }
}
