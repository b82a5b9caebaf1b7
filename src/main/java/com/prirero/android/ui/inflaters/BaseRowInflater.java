/*
 * Builds, fills and themes Android row views for a nav document, and wires each row's click to the
 * document's navigation events. init must run first: it stores the nav document and the render
 * type, and inflation and theme lookups read both. fetchView and fetchCachedView store the theme
 * directives, turn on click listeners and hand a container to the document's source loader.
 * calculateAndShowRows and calculateAndDisplayRows turn models into row infos with
 * RowsDataCalculator, then setupDataViews runs on the main thread. It reuses or inflates one child
 * per row, runs setupViews and themeView on each, and removes leftover children.
 */
package com.prirero.android.ui.inflaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.elements.gif.Imager;
import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

/**
 * Base class for building mustache template facilitated views
 *
 */
public abstract class BaseRowInflater<H extends BaseRowInflater.BaseRowViewHolder, I extends BaseRowInfo> {

    /**
     * One shared application instance for all inflaters; setupViews reads the active event from
     * it.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();
    /**
     * Character cap per visible text line; for example, a view limited to 2 lines keeps at most
     * 300 characters.
     */
    private final static int MAX_CHARS_SINGLELINE = 150;
    protected static final String TAG = BaseRowInflater.class.getSimpleName();
    /**
     * Stays false on the adapter-only paths (fetchViewForAdapter), so rows built there get no
     * click listener from setupViews; fetchView and fetchCachedView set it to true.
     */
    private boolean clickListenersActive = false;
    protected RenderableNavDoc navDoc;
    private RowRenderType rowRenderType;
    /**
     * May be null until setThemeDirectives runs; getNavThemeDirectives swaps in MissingNode so
     * theme lookups never receive null.
     */
    private JsonNode navThemeDirectives;
    protected Context context;

    /**
     * Looks up the standard row ids once per holder; any of them is null when the layout lacks
     * that id, which is why themeView and the text setup check for null.
     */
    public static class BaseRowViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView badgeView;
        public View itemView;
        public ImageView imageView;
        public ImageView arrow;
        public ImageView backgroundImage;
        public View backgroundOverlay;

        public BaseRowViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assigns this class's own itemView field, which hides the RecyclerView one; the code
            // here reads this field.
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
            subtitleView = itemView.findViewById(R.id.subtitle);
            badgeView = itemView.findViewById(R.id.badge);
            arrow = itemView.findViewById(R.id.image_arrow);
            backgroundImage = itemView.findViewById(R.id.backgroundImage);
            backgroundOverlay = itemView.findViewById(R.id.backgroundOverlay);

        }
    }

    /**
     * Static factory method to maintain the connection between a row renderer and a RowInflater. An inflater is a
     * required component in creating a RowNavDoc
     *
     * @param doc A RowNavDoc that requires a row inflater
     * @return A concrete BaseRowInflater that decides how a row should be inflated and populated
     */
    public static @Nullable BaseRowInflater getInflater(RowNavDoc doc) {
        // Delegates to the document, so the result can be null when the document has no inflater.
        return doc.getInflater();
    }

    public BaseRowInflater() {
        // Rows are inflated with the application context rather than an activity context.
        this.context = PrireRoApplication.getInstance();
    }

    protected View inflateView(int resourceId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the parent only supplies layout params; the caller adds the
        // view, as setupDataViews does with addView.
        return inflater.inflate(resourceId, parent, false);
    }

    /**
     * Vertical, full-width and wrap-content-height container that fetchView returns to hold the
     * stacked rows.
     */
    private ViewGroup inflateContainerView(Context context) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(params);
        return  container;
    }

    /**
     * This inflates the row views.
     */
    public View inflateView(ViewGroup parent) {
        // getRowRenderType is null until init runs, so this must not be called before init.
        return inflateView(getRowRenderType().getResourceId(), parent);
    }

    /**
     * Skips the load when the view already shows this URL. placeHolderPresent decides what a
     * failed load does: with a placeholder, the placeholder stays; without one, the view is
     * cleared and hidden.
     */
    private void loadImage(String imageUrl, ImageView iconView, View viewToAdjust, I data, Boolean placeHolderPresent) {
        if (!Imager.isUrlLoaded(iconView, imageUrl)) {
            ScaleMode imageScaleMode = data.imageScaleMode;

            // Only the pairing of a WRAP_CONTENT height with ASPECT_FILL keeps the current scale
            // type; every other pairing applies the mode's ImageView scale type.
            if (iconView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT || imageScaleMode != ScaleMode.ASPECT_FILL) {
                iconView.setScaleType(imageScaleMode.getImageViewScaleType());
            }
            RowRenderType renderType = navDoc.getRowRenderType();
            // Bounds follow the image's aspect ratio only for full-image and banner rows whose
            // mode is ASPECT_FIT or UNDEFINED.
            iconView.setAdjustViewBounds((renderType == RowRenderType.FullImageRow || renderType == RowRenderType.BannerRow) && (imageScaleMode == ScaleMode.ASPECT_FIT || imageScaleMode == ScaleMode.UNDEFINED));
            Imager.displayImage(imageUrl, iconView, new Imager.PrireRoLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUrl, ImageView view) {
                    if (!placeHolderPresent) {
                        iconView.setImageDrawable(null);
                        iconView.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onLoadingComplete(String imageUrl, ImageView view, Bitmap loadedImage, GifAnimationDrawable drawable) {
                    // In setupViews the view made visible here is the same ImageView that holds
                    // the image.
                    viewToAdjust.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // The image is already loaded: dispatch a global layout pass so the row gets measured again
            iconView.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    /**
     * Validates the string representation of a number; returns an empty string for zero or non-numbers
     */
    @VisibleForTesting
    public String validateStringNumberRepresentation(String representation) {
        // Callers pass a non-null, trimmed string. A value parsed as 3.7 becomes "3". Zero or an
        // unparsable value becomes "". A value such as 0.4 is not zero, so it becomes "0".
        String value;
        if(!representation.isEmpty()){
            Float num = CouchTyper.toFloat(representation);
            value = num == null || num == 0 ? "" : String.valueOf(num.intValue());
        } else {
            value = "";
        }
        return value;
    }

    @VisibleForTesting
    public boolean shouldShowEmptyBadge(@Nullable String valueString) {
        if (valueString == null) {
            return false;
        }
        // Only an exact single space asks for an empty badge; trimming happens later, in
        // setupBadgeTextView.
        return Objects.equals(valueString, " ");
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void setupBadgeTextView(@Nullable String valueString, @Nullable TextView view) {
        if (view == null) {
            return;
        }
        if (shouldShowEmptyBadge(valueString)) {
            // The text is not changed here, so the badge shows whatever text the view already
            // holds.
            view.setVisibility(View.VISIBLE);
        } else {
            // A null value becomes "" and hides the badge; " 12 " is trimmed to "12" and shown.
            String validatedValue = validateStringNumberRepresentation(valueString == null ? "" : valueString.trim());

            if (validatedValue.isEmpty()) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setText(validatedValue);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows non-empty text only when the view allows at least one line; otherwise it hides the
     * view while keeping its space.
     */
    private void setupTextView(String string, TextView view) {
        if (view != null) {
            if (!Strings.isNullOrEmpty(string) && view.getMaxLines() > 0) {
                int maxTruncation = MAX_CHARS_SINGLELINE * view.getMaxLines();
                // A very large max-lines value, such as Integer.MAX_VALUE, overflows the product
                // to a negative number, and this check then skips truncation. With maxLines 2, a
                // 400-character string is cut to 300 and ellipsized at the end.
                if (maxTruncation > 0 && string.length() > maxTruncation) {
                    string = string.substring(0, maxTruncation);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                }
                view.setText(string);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            // Set in both branches, so a hidden view gets a null or empty description and a
            // truncated view gets the shortened text.
            view.setContentDescription(string);
        }
    }

    /**
     * Deal with image resizing based on the view dimensions. The placeholder is shown first, then the image is loaded.
     *
     * @param imageUrl the image to load
     * @param iconView the view showing the image
     * @param viewToAdjust the view made visible once the image is loaded
     * @param data the row info
     * @param imagePlaceHolder the placeholder image to show first
     */
    protected void loadAndScaleImage(final String imageUrl, final ImageView iconView,
                                     final View viewToAdjust, final I data, String imagePlaceHolder) {
        // With neither an image nor a placeholder, the old bitmap is cleared so a reused row shows
        // no stale image.
        if (Strings.isNullOrEmpty(imageUrl) && Strings.isNullOrEmpty(imagePlaceHolder)) {
            if (iconView != null) {
                iconView.setImageBitmap(null);
            }
            return;
        }

        // Guard against null views
        if (iconView != null) {

            iconView.setVisibility(View.VISIBLE);
            // This tag marks a view whose placeholder failed before. Such views skip the
            // placeholder and load the main image with placeHolderPresent true, so a failure of
            // that load leaves the view visible.
            if(iconView.getTag(R.id.no_placeholder) != null) {
                iconView.setImageBitmap(null);
                loadImage(imageUrl, iconView, viewToAdjust, data, true);
                return;
            }

            Imager.cancelDisplayTask(iconView);
            // The placeholder loads first; the main image starts only from its callbacks, so the
            // two loads never run at the same time for this view.
            Imager.displayImage(imagePlaceHolder, iconView, new Imager.PrireRoLoadingListener() {
                @Override
                public void onLoadingFailed(String loadedUrl, ImageView view) {
                    // With no main image, a failed placeholder leaves the view as it is.
                    if (Strings.isNullOrEmpty(imageUrl)) {
                        return;
                    }

                    iconView.setImageBitmap(null);
                    // Remembers the failed placeholder so later calls for this view take the
                    // direct path above.
                    iconView.setTag(R.id.no_placeholder, true);
                    // false means a failure of the main image also clears and hides the view.
                    BaseRowInflater.this.loadImage(imageUrl, iconView, viewToAdjust, data, false);
                }

                @Override
                public void onLoadingComplete(String loadedUrl, ImageView view, Bitmap loadedImage, GifAnimationDrawable drawable) {
                    if (Strings.isNullOrEmpty(imageUrl)) {
                        return;
                    }

                    // true keeps the placeholder visible if the main image then fails.
                    BaseRowInflater.this.loadImage(imageUrl, iconView, viewToAdjust, data, true);
                }

            });
        }
    }

    /**
     * Returns the empty vertical container right after asking the source loader to load; the
     * consumer gets this inflater and the container to fill with rows.
     */
    public ViewGroup fetchView(JsonNode themeDirectives) {

        final ViewGroup view = inflateContainerView(context);

        setThemeDirectives(themeDirectives);

        // Set before the load starts so that setupViews, run for the loaded rows, attaches click
        // listeners.
        clickListenersActive = true;
        navDoc.getSourceLoader().loadSource(new RowContainerRefreshConsumer(this, view));
        return view;

    }

    /**
     * Reads useGridLayout from navDoc, so navDoc has to be set first, as init does. The render
     * type is stored only after its layout mode is chosen.
     */
    private void setupRowRender(RowRenderType rowRenderType) {
        if (navDoc.useGridLayout()) {
            rowRenderType.renderCellLayout();
        } else {
            rowRenderType.renderRowLayout();
        }

        this.rowRenderType = rowRenderType;
    }

    /**
     * Fetch a single View to be used by an adapter.
     * @param parent the parent for the inflated view
     */
    public View fetchViewForAdapter(ViewGroup parent, JsonNode themeDirectives) {
        // Unlike fetchView, this leaves click listeners off.
        setThemeDirectives(themeDirectives);
        return inflateView(parent);
    }

    /**
     * Fetch a single View using the layout of the given RowRenderType.
     *
     */
    public View fetchViewForAdapter(ViewGroup parent, JsonNode themeDirectives, RowRenderType renderOverRide) {
        // Neither stores themeDirectives nor changes the stored render type; only the layout
        // resource differs from the other overload.
        return inflateView(renderOverRide.getResourceId(), parent);
    }

    /**
     * Loads the source into the given ViewGroup and returns it right away.
     * @return a ViewGroup
     */
    public View fetchCachedView(ViewGroup recyclerView, JsonNode themeDirectives) {
        // Same as fetchView but fills the caller's ViewGroup through RowContainerSourceConsumer
        // and returns that same group.
        setThemeDirectives(themeDirectives);
        clickListenersActive = true;
        navDoc.getSourceLoader().loadSource(new RowContainerSourceConsumer(this, recyclerView));
        return  recyclerView;
    }

    /**
     * Populates the row views and sets the correct element visibility.
     *
     * @param holder
     * @param rowInfo
     */
    public void setupViews(H holder, I rowInfo) {
        // The title, the subtitle, the badge and the image are set up in turn. Then, only when
        // clickListenersActive is true, a click listener is attached. Finally the row is made
        // visible.
        setupTextView(rowInfo.title, holder.titleView);
        setupTextView(rowInfo.subtitle, holder.subtitleView);
        setupBadgeTextView(rowInfo.badge, holder.badgeView);

        String image = Strings.nullToEmpty(rowInfo.img);
        String imagePlaceHolder = Strings.nullToEmpty(rowInfo.placeHolder);

        // An image URL ending with the active event's local database name and a slash points to no image
        if (mApp.getActiveEvent() != null && image.endsWith(PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent()) + "/")){
            // null counts as empty in loadAndScaleImage, so only the placeholder, if any, is
            // shown.
            image = null;
        }

        loadAndScaleImage(image, holder.imageView, holder.imageView, rowInfo, imagePlaceHolder);

        if (clickListenersActive) {
            setViewClickListeners(rowInfo.rawData, holder.itemView);
        }

        // Forces the row visible after setup, whatever visibility a reused view had before.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the clicked view's own context for the events rather than the inflater's application
     * context, and binds this row's raw values when the listener is created.
     */
    protected void setViewClickListeners(final RenderValues values, final View view) {
        final Context context = view.getContext();
        view.setOnClickListener((View v) -> {
            NavEventsUtils.runEvents(navDoc.getNavEventSpecs(), values, context);
        });
    }

    public RenderableNavDoc getNavDoc() {
        return navDoc;
    }

    public ThemeHelper getThemeHelper() {
        return mThemeHelper;
    }

    public H createViewHolder(View convertView) {
        // Unchecked cast. A subclass whose H is a narrower holder type must override this method,
        // as MessageRowInflater does; otherwise the mismatch fails with a ClassCastException where
        // H is used.
        return (H) new BaseRowViewHolder(convertView);
    }

    protected JsonNode getNavThemeDirectives() {
        return navThemeDirectives == null ? MissingNode.getInstance() : navThemeDirectives;
    }

    /**
     * Merges the event theme's settings for this render type with the nav theme directives and the
     * document's row override. The session inflater overrides this to pick a session-specific
     * override.
     */
    protected JsonNode getRowDirectives() {
        return mThemeHelper.getEventTheme().getRow(getRowRenderType(),
                                                   getNavThemeDirectives(),
                                                   navDoc.getRowThemeOverride());
    }

    /**
     * Must run before any inflating, theming or data display, because those paths read navDoc and
     * rowRenderType.
     */
    public void init(RenderableNavDoc navDoc, RowRenderType rowRenderType) {
        this.navDoc = navDoc;
        setupRowRender(rowRenderType);
    }

    protected RowRenderType getRowRenderType() {
        return rowRenderType;
    }

    /**
     * Computes the row infos for the given models and sets up the row views inside the given ViewGroup.
     *
     * @param recyclerView
     * @param models
     */
    public void calculateAndShowRows(ViewGroup recyclerView, List models) {

        // Row infos are observed on the main thread because setupDataViews changes views.
        final RowsDataCalculator<I> calculateRows = new RowsDataCalculator<>(getNavDoc(), models);
        calculateRows.getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    setupDataViews(recyclerView, rows);
                });
    }

    /**
     * Compute a List of I rowInfo's using the RowsDataCalculator from source then set up individual row views
     * @param recyclerView
     * @param data
     */
    public void calculateAndDisplayRows(ViewGroup recyclerView, List data) {
        // Same work as calculateAndShowRows. Row views are set up on the main thread.
        final RowsDataCalculator<I> calculateRows = new RowsDataCalculator<>(getNavDoc(), data);
        calculateRows.getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows ->setupDataViews(recyclerView, rows));
    }

    /**
     * Reuses children by position. For example, with 3 children and 5 rows, children 0 to 2 are
     * reused and 2 are inflated. With 5 children and 2 rows, children 0 and 1 are reused and
     * indices 4, 3 and 2 are removed. An empty list hides the container and removes every child.
     */
    private void setupDataViews(ViewGroup recyclerView, List<I> rows) {
        recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        for (int index = 0; index < rows.size(); index++) {
            final I rowInfo = rows.get(index);
            View convertView = recyclerView.getChildAt(index);
            H viewHolder;

            if (convertView == null) {
                convertView = inflateView(recyclerView);
                // Added before setup, so the new view already has layout params that setupViews
                // can read.
                recyclerView.addView(convertView);

                viewHolder = createViewHolder(convertView);
            } else {
                viewHolder = createViewHolder(convertView);

                themeView(viewHolder, rowInfo); // Reused view: theme it before setting it up
            }

            setupViews(viewHolder, rowInfo);
            // Runs after setupViews, so a reused view is themed twice and a new one once.
            themeView(viewHolder, rowInfo);
        }

        // Removes from the end so the indices still to be removed stay valid.
        for (int index = recyclerView.getChildCount() - 1; index > rows.size() - 1; index--) {
            recyclerView.removeViewAt(index);
        }
    }

    public void setThemeDirectives(JsonNode themeDirectives) {
        navThemeDirectives = themeDirectives;
    }

    /**
     * Hook with no behaviour here; nothing in this class calls it.
     */
    public void initConvertedViewForAdapter(I rowInfo, View convertedView) {}

    /**
     * The row background is themed every time. Each child view is themed under its own key
     * ("title", "subtitle", "badge", "list_row", "image_view") only when the holder found it.
     */
    public void themeView(H viewHolder, I rowInfo) {
        JsonNode rowDirectives = getRowDirectives();

        Themer.themeBackgroundView(viewHolder.itemView, rowDirectives);

        if (viewHolder.titleView != null) {
            Themer.themeTextView("title", viewHolder.titleView, rowDirectives);
        }

        if (viewHolder.subtitleView != null) {
            Themer.themeTextView("subtitle", viewHolder.subtitleView, rowDirectives);
        }

        if (viewHolder.badgeView != null) {
            Themer.themeTextView("badge", viewHolder.badgeView, rowDirectives);
        }

        if (viewHolder.arrow != null) {
            Themer.themeArrow("list_row", viewHolder.arrow, rowDirectives);
        }

        if (viewHolder.imageView != null) {
            Themer.themeImageView("image_view", viewHolder.imageView, rowDirectives);
        }
    }

    /**
     * The application context set in the constructor.
     */
    public Context getContext() {
        return context;
    }
}
