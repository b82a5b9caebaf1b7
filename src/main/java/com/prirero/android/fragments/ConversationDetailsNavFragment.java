/*
 * Shows a conversation's details screen with a Save toolbar action, and the details view decides
 * when Save is visible. newInstance puts the nav doc into the arguments bundle and onto the
 * instance. onCreateView builds ConversationDetailsFragmentView over the inflated layout and
 * starts loading. setNavMenu adds the Save item hidden and sends its clicks to the view's
 * saveDetails.
 */
package com.prirero.android.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.views.ConversationDetailsFragmentView;

public class ConversationDetailsNavFragment extends BaseConversationNavFragment<MessageNavDoc, ConversationDetailsFragmentView> {

    private static final String EXTRA_NAV_DOC = "ConversationDetailsNavFragment#NavDoc";

    private MenuItem saveDetailsMenuItem;

    public static ConversationDetailsNavFragment newInstance(MessageNavDoc navDoc) {
        Bundle args = new Bundle();
        // The nav doc is stored twice: as a serializable argument, and directly on the instance
        // through setNavDoc and setArgumentsNavDoc.
        args.putSerializable(EXTRA_NAV_DOC, navDoc);
        ConversationDetailsNavFragment instance = new ConversationDetailsNavFragment();
        instance.setArguments(args);
        instance.setNavDoc(navDoc);
        instance.setArgumentsNavDoc(navDoc);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_conversation_details_nav);

        this.view = new ConversationDetailsFragmentView(this, getNavDoc(), mainView);
        // The view reports whether saving is possible, and the callback toggles the item created
        // in setNavMenu, so setNavMenu must have run before the view calls back.
        this.view.setListener(visible -> saveDetailsMenuItem.setVisible(visible));
        this.view.loadDetails();

        return mainView;
    }

    @Override
    protected void onReloadTriggered() {
        view.onReloadTriggered();
    }

    @Override
    public void setNavMenu() {
        saveDetailsMenuItem = getFragmentToolbar().getMenu().add(Menu.NONE, 0, Menu.NONE, "Save");

        View menuItem = LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu_item, null);
        ImageView menuItemImageView = (ImageView) menuItem.findViewById(R.id.navIcon);

        TypedValue outValue = new TypedValue();
        CoreFragment.mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        menuItem.setBackgroundResource(outValue.resourceId);
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        // Tints the check icon with the theme's navigation_bar title font_color, passing white as
        // parseColor's default; SRC_ATOP keeps the icon's shape and replaces its colour.
        menuItemImageView.setColorFilter(themeHelper.parseColor(
                getNavThemeDirectives().path("navigation_bar").path("title").path("font_color").asText(),
                Color.WHITE
        ), PorterDuff.Mode.SRC_ATOP);
        menuItemImageView.setImageDrawable(getResources().getDrawable(R.drawable.vector_done));
        saveDetailsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveDetailsMenuItem.setActionView(menuItem);
        saveDetailsMenuItem.getActionView().setOnClickListener(v -> view.saveDetails());

        // Starts hidden, and only the view's listener makes Save visible.
        saveDetailsMenuItem.setVisible(false);
    }

    @Override
    public void setTitle() {
        // The title comes from the translation key conversation_nav.details.title.
        super.setTitle(getTrHelper().find("conversation_nav.details.title"));
    }

}
