/*
 * Drives the bottom navigation bar view. It wraps the AHBottomNavigation widget and a snackbar
 * container in a holder, colours them from the nav theme's navigation_tab_bar directives, and
 * fills the bar with tabs whose icons load asynchronously. onNavItemsLoaded clears the bar and
 * starts one image load per item, and each finished, failed or cancelled load builds that item's
 * tab. Once the count of finished loads equals the item count, displayItems adds the tabs, their
 * badges and the tab listener, then tells the caller. Badges later update through reloadBadge.
 */
package com.prirero.android.bottombar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.bottombar.BottomNavigationNavFragment.BottomNavItem;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.ui.views.NavFragmentView;

import java.util.List;

public class BottomNavigationFragmentView extends NavFragmentView<BottomNavDoc, BottomNavigationNavFragment> implements BottomNavItem.OnBottomNavigationItemReload {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();
    protected static final String TAG = BottomNavigationFragmentView.class.getSimpleName();

    /**
     * Attached to the bar only in displayItems, after all tabs are added.
     */
    private AHBottomNavigation.OnTabSelectedListener onTabSelectedListener;

    /**
     * Replaced by each onNavItemsLoaded; the completion count is compared with the size of the
     * list held here.
     */
    private List<BottomNavItem> items;

    /**
     * Icon edge in density-independent pixels, converted to device pixels in onNavItemsLoaded.
     */
    private static final int ICON_SIZE = 24;

    public class BottomNavigationViewHolder extends NavFragmentView.NavFragmentViewHolder {
        public final AHBottomNavigation bottomNavigationView;

        public final CoordinatorLayout snackbarContainer;

        public BottomNavigationViewHolder(View view) {
            super(view);
            this.bottomNavigationView = (AHBottomNavigation)view.findViewById(R.id.bottom_navigation);
            this.snackbarContainer = (CoordinatorLayout)view.findViewById(R.id.snackbarContainer);
        }
    }

    protected BottomNavigationViewHolder holder;

    /**
     * Theming runs once here before any tabs exist, and again on every reThemeViews.
     */
    public BottomNavigationFragmentView(BottomNavigationNavFragment fragment, BottomNavDoc navDoc, View view, AHBottomNavigation.OnTabSelectedListener onTabSelectedListener) {
        super(fragment, navDoc, view);

        this.onTabSelectedListener = onTabSelectedListener;

        holder = new BottomNavigationViewHolder(getView());

        themeViews();
    }

    /**
     * Left empty, though reThemeViews still calls it before themeViews.
     */
    @Override
    public void setupViews() {

    }

    /**
     * Adds tabs in list order and skips null entries. Each item gets this view so its badge can
     * reload through reloadBadge.
     */
    private void displayItems(@NonNull BottomNavigationNavFragment.OnBottomNavItemsDisplayed listener) {
        for (BottomNavItem item : items) {
            if (item == null) {
                continue;
            }

            holder.bottomNavigationView.addItem(item.getItem());
            item.initBadge(this);
        }
        holder.bottomNavigationView.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        holder.bottomNavigationView.setOnTabSelectedListener(onTabSelectedListener);
        listener.onItemsDisplayed();
    }

    public void onNavItemsLoaded(List<BottomNavItem> items, @NonNull BottomNavigationNavFragment.OnBottomNavItemsDisplayed listener) {
        this.items = items;
        // Clears old tabs first so a repeated load does not add them twice.
        holder.bottomNavigationView.removeAllItems();

        // A one-element array gives the anonymous listeners a counter they can change.
        final int[] counter = new int[1];
        counter[0] = 0;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Converts the 24 dp icon size to pixels: at 480 dpi, 480 / 160 = 3.0, and 3.0 times 24
        // gives 72 px.
        int imgSize = Math.round(PrireRoApplication.getInstance().getResources().getDisplayMetrics().densityDpi /
                (float) DisplayMetrics.DENSITY_DEFAULT * ICON_SIZE);

        // Items are shown only when every image load has ended; a failed or cancelled load
        // counts too and leaves its tab without an icon.
        for (final BottomNavItem navItem : items) {
            // NonViewAware loads the bitmap without a target view, so the result comes only
            // through this listener, sized to fit inside imgSize by imgSize.
            imageLoader.displayImage(
                navItem.getImgUrl(),
                new NonViewAware(new ImageSize(imgSize, imgSize), ViewScaleType.FIT_INSIDE),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onLoadingComplete(imageUri, view, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        navItem.setItem(new AHBottomNavigationItem(navItem.getTitle(), new BitmapDrawable(loadedImage)));

                        // With four items, the fourth callback raises the counter to 4 and
                        // triggers displayItems. An empty list starts no loads, so displayItems
                        // and the listener are never called.
                        if (BottomNavigationFragmentView.this.items.size() == ++counter[0]) {
                            displayItems(listener);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onLoadingComplete(imageUri, view, null);
                    }
                });
        }
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        setupViews();
        themeViews();
    }

    @Override
    public BottomNavigationViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void reloadBadge(int navIndex, int notificationCount, boolean force) {
        this.holder.bottomNavigationView.setNotification(navIndex, notificationCount, force);
    }

    @Override
    public void themeViews() {
        super.themeViews();

        // path gives a missing node instead of null when the key is absent, and has() on that node
        // is false, so each block below is skipped.
        JsonNode directives = getNavThemeDirectives().path("navigation_tab_bar");

        if (directives == null) {
            return;
        }

        final ThemeHelper themeHelper = ThemeHelper.getInstance();

        // The same colour goes to the root view and to the bar's default background.
        if (directives.has("background_color")) {
            holder.view.setBackgroundColor(
                    themeHelper.parseColor(directives.path("background_color").asText()));

            holder.bottomNavigationView.setDefaultBackgroundColor(
                    themeHelper.parseColor(directives.path("background_color").asText()));
        }

        // badge_background and badge_text colour the notification badges, item_inactive colours
        // the unselected tabs, and item_active, as the accent colour, marks the selected tab.
        if (directives.has("badge_background")) {
            holder.bottomNavigationView.setNotificationBackgroundColor(
                    themeHelper.parseColor(directives.path("badge_background").asText()));
        }

        if (directives.has("badge_text")) {
            holder.bottomNavigationView.setNotificationTextColor(
                    themeHelper.parseColor(directives.path("badge_text").asText()));
        }

        if (directives.has("item_inactive")) {
            holder.bottomNavigationView.setInactiveColor(
                    themeHelper.parseColor(directives.path("item_inactive").asText()));
        }

        if (directives.has("item_active")) {
            holder.bottomNavigationView.setAccentColor(
                    themeHelper.parseColor(directives.path("item_active").asText()));
        }
    }
}
