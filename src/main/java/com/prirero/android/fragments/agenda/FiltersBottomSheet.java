/*
 * Shows the agenda filter categories in a bottom sheet and lets the user toggle their options.
 * Each choice is written straight into the FilterCategory option objects handed in through
 * setFilters, so that list must be set before the view is created. onCreateView builds one row per
 * category: a tag-cloud holder when the mode is "tags" (any case), and a checkable list holder
 * otherwise. Every option click, and the clear-all action, changes the model, mirrors it onto the
 * view and calls updateAgendaFilters, which notifies the registered observer and records an
 * analytics event. Dismissal records one more event with the accumulated modified flag.
 */
package com.prirero.android.fragments.agenda;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.graphics.ColorUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FilterCategory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.util.List;

/**
 * Bottom Sheet used to display/select the agenda filters
 */
public class FiltersBottomSheet extends BottomSheetDialogFragment {

    /**
     * Shared theme helper, used to set the font on category titles, the header texts and list
     * options.
     */
    private static ThemeHelper themeHelper = ThemeHelper.getInstance();

    /**
     * Tint for the list check marks: black at alpha 138 of 255 when unchecked, and the theme
     * primary color when checked. Because the field is static, both colors are read once when the
     * class is initialised, not each time the sheet opens.
     */
    private static ColorStateList defaultColors = new ColorStateList(
            new int[][]{ new int[] {-android.R.attr.state_checked},
                    new int[] {android.R.attr.state_checked}}, new int[]{
                    ColorUtils.setAlphaComponent(Color.BLACK, 138),
                    Themer.getColorPrimary() });

    /**
     * Caller's model. Options are changed in place, so the caller sees the new selections without
     * any list being returned.
     */
    private List<FilterCategory> filterCategories;

    /**
     * Set only when a change is passed to an observer and never reset within an instance, so every
     * later analytics event from this sheet reports true.
     */
    private boolean isAFilterModified;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_agenda_filter, container, true);

        // Must be assigned before showFilterOptions and clearAll run, because both iterate its
        // children.
        layout = (LinearLayout) contentView.findViewById(R.id.filtersList);
        TrHelper trHelper = TrHelper.getInstance();

        final TextView title = contentView.findViewById(R.id.title);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(),
                title);
        // Labels come from translation key lookups rather than string resources.
        title.setText(trHelper.find("agenda_nav.filters.title"));

        final TextView clearAll = contentView.findViewById(R.id.clearAll);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(),
                clearAll);
        clearAll.setText(trHelper.find("agenda_nav.filters.clear_all"));
        // The observer is notified even when nothing was selected before the clear.
        clearAll.setOnClickListener(view -> {
            //Remove all the selected filters
            clearAll();
            //Let know to the observer that the filters changed
            updateAgendaFilters();
        });

        // Rows are only built if setFilters supplied a non-empty list; otherwise the container
        // stays as inflated.
        showFilterOptions();

        return contentView;
    }

    /**
     * Deselects every option in the model, then walks the displayed rows to match. Each row must
     * contain a view with id options, or the inner loop throws a NullPointerException.
     */
    private void clearAll() {
        if (filterCategories != null && !filterCategories.isEmpty()) {
            //Remove all the selected filters
            for (FilterCategory filterCategory: filterCategories) {
                // Categories with null or empty options are skipped here, just as they get no row
                // in showFilterOptions.
                if (filterCategory.getOptions() != null && !filterCategory.getOptions().isEmpty()) {
                    for (FilterCategory.FilterOption option: filterCategory.getOptions()) {
                        option.setSelected(false);
                    }
                }
            }
            //Update views
            for (int i = 0; i < layout.getChildCount(); i++) {
                final View categoryView = layout.getChildAt(i);
                final ViewGroup options = categoryView.findViewById(R.id.options);
                for (int j = 0; j < options.getChildCount(); j++) {
                    final View view = options.getChildAt(j);
                    // List options are AppCompatCheckedTextView, which is Checkable. Tags are
                    // plain TextViews whose selected state drives both their background and their
                    // text color.
                    if (view instanceof Checkable) {
                        ((Checkable) view).setChecked(false);
                    } else {
                        view.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Removes earlier rows first, so calling this again does not duplicate them. Categories
     * without options get no row, so a child index in layout need not equal the category index.
     */
    private void showFilterOptions() {
        if (filterCategories != null && !filterCategories.isEmpty()) {
            //Reset filters view
            layout.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            //Inflate view for each category
            for (FilterCategory category: filterCategories) {
                if (category.getOptions() != null && !category.getOptions().isEmpty()) {
                    BaseFilterCategoryViewHolder<? extends ViewGroup> viewHolder;
                    //Inflate view based on the display mode
                    if ("tags".equalsIgnoreCase(category.getMode())) {
                        // Inflated with attachToRoot false, so the parent only supplies layout
                        // params; the row is added explicitly once its options are filled in.
                        viewHolder = new TagsFilterCategoryViewHolder(layoutInflater
                                .inflate(R.layout.row_agenda_filter_category_tags, layout, false));
                    } else {
                        viewHolder = new ListFilterCategoryViewHolder(layoutInflater
                                .inflate(R.layout.row_agenda_filter_category_list, layout, false));
                    }
                    viewHolder.title.setText(category.getLabel());
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                            Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Bold.getWeight(),
                            viewHolder.title);
                    //Add the category options
                    viewHolder.addOptions(category.getOptions());

                    layout.addView(viewHolder.itemView);
                }
            }
        }
    }

    /**
     * Track the filter analytic,
     * passing whether at least one filter has been changed
     */
    private void trackFilterEvent() {
        // The second argument carries the accumulated isAFilterModified flag.
        AnalyticManager.getInstance().add(new FilterEvent(false, isAFilterModified));
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Adds one event per dismissal, on top of the one recorded for each change.
        trackFilterEvent();
    }


    /**
     * Set the list of filters
     * @param filterCategories list of filters
     */
    public void setFilters(List<FilterCategory> filterCategories) {
        this.filterCategories = filterCategories;
    }

    /**
     * Let know to the observer that the agenda filters were updated
     */
    private void updateAgendaFilters() {
        // With no observer, a click still changes the model and the view, but neither the flag nor
        // analytics is updated.
        if (observer != null) {
            //Update the filter state for the analytics
            isAFilterModified = true;
            observer.onFiltersUpdated();

            // Each single toggle therefore produces its own analytics event.
            trackFilterEvent();
        }
    }

    /** Observer to let know when the filters has changed **/
    public interface FiltersObserver {
        void onFiltersUpdated();
    }

    private FiltersObserver observer;
    public void setFiltersObserver(FiltersObserver observer) {
        this.observer = observer;
    }


    /**
     * Container holding one child row per displayed category.
     */
    private LinearLayout layout;

    /**
     * Binds a category row's views by id and handles expand and collapse; subclasses fill
     * optionsLayout. It is an inner class, so subclasses can reach getContext and
     * updateAgendaFilters of the sheet.
     */
    abstract class BaseFilterCategoryViewHolder<VG extends ViewGroup> {
        /** Category's view **/
        View itemView;
        /** Title view **/
        TextView title;
        /** Expend/Collapse view **/
        ImageView expandCollapse;
        /** options views **/
        VG optionsLayout;
        /** Expend/Collapse row layout **/
        RelativeLayout headerLayout;

        /** The category is expended **/
        private boolean expanded = true;

        /**
         * Both row layouts must define title, expandCollapse, options and headerLayout, or the
         * calls below throw a NullPointerException.
         */
        BaseFilterCategoryViewHolder(View itemView) {
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            expandCollapse = itemView.findViewById(R.id.expandCollapse);
            optionsLayout = itemView.findViewById(R.id.options);
            headerLayout = itemView.findViewById(R.id.headerLayout);
            // A rotation of 180 marks the expanded state, which matches the initial expanded =
            // true.
            expandCollapse.setRotation(180);
            // Field initializers run before the constructor body, so expandCollapseListener is
            // already set at this point.
            headerLayout.setOnClickListener(expandCollapseListener);
        }
        /**
         * Expend/Collapse the category filter options
         */
        private View.OnClickListener expandCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding turns the arrow back to 180 and shows the options. Collapsing turns it
                // to 0 and uses GONE, so the hidden options take no space. The view animators
                // start on their own.
                if (!expanded) {
                    expandCollapse.animate()
                            .rotation(180)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.VISIBLE);
                    expanded = true;
                } else {
                    expandCollapse.animate()
                            .rotation(0)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        };

        /**
         * Add filter options
         * @param options list of filter options
         */
        public abstract void addOptions(@NonNull List<FilterCategory.FilterOption> options);
    }

    /**
     * This a Tags Filter Category Holder
     * Filter options view will be tags
     */
    private class TagsFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<FlexboxLayout> {

        TagsFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Create drawable selectors for tags/text
         * @return StateListDrawable
         */
        private StateListDrawable getSelector() {
            // A fresh pair of drawables and a fresh selector are made for every tag. SRC_ATOP
            // paints the primary color only where the shapes already have pixels, so their
            // outlines are kept.
            Drawable unselected = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_unselected);
            Drawable selected = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_selected);
            unselected.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            selected.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            StateListDrawable selector = new StateListDrawable();
            // Leaving a state fades out over 400 ms.
            selector.setExitFadeDuration(400);
            //Set selectors
            selector.addState(new int[] { android.R.attr.state_selected}, selected);
            selector.addState(StateSet.WILD_CARD, unselected);
            return selector;
        }

        /**
         * Create text ColorStateList for the tags
         * @return ColorStateList
         */
        private ColorStateList getTextColors() {
            //White text for selected state and black for the default one
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_selected }, // selected
                    new int[] {}  // empty
            };

            // The same first-match rule applies: the empty state set matches anything, so it comes
            // last.
            int[] colors = new int[] {
                    Color.WHITE,
                    Color.BLACK
            };
            return new ColorStateList(states, colors);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {
            //Space between tags
            final int SPACING = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    getContext().getResources().getDisplayMetrics()
            );
            for (final FilterCategory.FilterOption filterOption: options) {
                final TextView tag = new TextView(getContext());

                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, SPACING, SPACING);
                tag.setLayoutParams(params);
                //If the option was selected, we will set the view as "selected"
                tag.setSelected(filterOption.isSelected());
                tag.setBackground(getSelector());
                tag.setText(filterOption.getLabel());
                tag.setContentDescription(filterOption.getLabel());
                tag.setTextColor(getTextColors());
                //Set font, size ...
                tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                // Tags use the Regular weight, while titles and list options use Bold.
                ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme()
                        .getFontFilePath(Themer.ThemeFontSelector.Regular),Themer.ThemeFontSelector
                        .Regular.getWeight(), tag);
                // The model is flipped first and then copied onto the view, so the view always
                // follows the model.
                tag.setOnClickListener(view -> {
                    //Mark the option as selected
                    filterOption.setSelected(!filterOption.isSelected());
                    tag.setSelected(filterOption.isSelected());
                    updateAgendaFilters();
                });

                optionsLayout.addView(tag);
            }
        }
    }
    /**
     * This a List Filter Category Holder
     * Filter options view will be checkable text views
     */
    private class ListFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<LinearLayout> {

        ListFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for (final FilterCategory.FilterOption filterOption: options) {
                // The sheet's category container is passed only to supply layout params; the
                // option itself is added to optionsLayout below.
                final AppCompatCheckedTextView option = (AppCompatCheckedTextView) layoutInflater
                        .inflate(R.layout.row_agenda_filter_item, layout, false);
                // The row layout must define a check mark drawable; a null one throws a
                // NullPointerException here.
                option.getCheckMarkDrawable().setTintList(defaultColors);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular),
                        Themer.ThemeFontSelector.Bold.getWeight(),
                        option);
                option.setText(filterOption.getLabel());
                option.setContentDescription(filterOption.getLabel());
                //If the option was selected, we will set the view as "selected"
                option.setChecked(filterOption.isSelected());
                // The view and the model are toggled separately. They stay in step because both
                // started from filterOption.isSelected().
                option.setOnClickListener(view -> {
                    option.toggle();
                    //Mark the option as selected
                    filterOption.setSelected(!filterOption.isSelected());
                    updateAgendaFilters();
                });

                optionsLayout.addView(option);
            }
        }
    }
}
