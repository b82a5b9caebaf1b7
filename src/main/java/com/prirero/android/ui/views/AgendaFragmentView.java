/*
 * View layer of the agenda screen: a holder finds the sessions pager, calendar picker and
 * empty-state views in the root view, and the constructor themes them once the holder exists.
 * showNoData resolves the empty-state icon into a URL, loads it through the shared ImageLoader,
 * and shows the image only after a successful load; the label is translated through TrHelper.
 * hideNoData hides both empty-state views.
 */
package com.prirero.android.ui.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.agenda.CalendarPicker;

import java.nio.charset.CharacterCodingException;

import timber.log.Timber;

public class AgendaFragmentView extends NavFragmentView<AgendaNavDoc, AgendaNavFragment> {

  /**
   * Looks up the views by id once; the casts fail if the layout gives those ids other view types.
   */
  public class AgendaViewHolder extends NavFragmentViewHolder {
    public final ViewPager pager;
    private final CalendarPicker calendarPicker;
    private final ImageView noDataImage;
    private final TextView noDataDescription;

    public AgendaViewHolder(View view) {
      super(view);
      pager = (ViewPager) view.findViewById(R.id.sessions_pager);
      calendarPicker = (CalendarPicker) view.findViewById(R.id.flCalendar);
      noDataImage = (ImageView) view.findViewById(R.id.noDataImage);
      noDataDescription = (TextView) view.findViewById(R.id.noDataDescription);
    }

    public CalendarPicker getCalendarPicker() {
      return calendarPicker;
    }
  }

  protected final AgendaViewHolder holder;

  public AgendaFragmentView(AgendaNavFragment parent, AgendaNavDoc navDoc, View rootView) {
    super(parent, navDoc, rootView);

    // The holder must be assigned before themeViews, which reads holder.pager and
    // holder.calendarPicker.
    holder = new AgendaViewHolder(rootView);

    themeViews();
  }

  public void hideNoData() {
    holder.noDataImage.setVisibility(View.GONE);
    holder.noDataDescription.setVisibility(View.GONE);
  }

  /**
   * Only the toolbar is set up here; the pager and calendar are set up elsewhere.
   */
  @Override
  public void setupViews() {
    setupToolBar();
  }

  /**
   * A null or empty icon hides the image at once; a null or empty label hides the description.
   */
  public void showNoData(AgendaNavDoc.EmptyStateData emptyStateData) {
    if (emptyStateData.getIcon() != null && !emptyStateData.getIcon().isEmpty()) {
      String url;
      try {
        // Absolute URLs and rooted paths are used as is; the icon string is non-empty here, so
        // charAt(0) is safe to read.
        if (emptyStateData.getIcon().contains("://") || emptyStateData.getIcon().charAt(0) == '/') {
          url = emptyStateData.getIcon();
        } else {
          // relative icon paths are resolved against the active event's database URL
          url = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder()
                  .toUrlString().concat("/" + emptyStateData.getIcon());
        }
      } catch (CharacterCodingException e) {
        Timber.w(e);
        return;
      }

      // Wrapping the ImageView lets the loader track the target view while the load is in flight.
      ImageViewAware iv = new ImageViewAware(holder.noDataImage);
      ImageLoader.getInstance().displayImage(url, iv, new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        // A failed load hides the image instead of leaving an earlier one showing.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          holder.noDataImage.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          holder.noDataImage.setVisibility(View.VISIBLE);
          holder.noDataImage.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
      });
    } else {
      holder.noDataImage.setVisibility(View.GONE);
    }

    if (emptyStateData.getLabel() != null && !emptyStateData.getLabel().isEmpty()) {
      holder.noDataDescription.setVisibility(View.VISIBLE);
      // The label is a translation key; the text shown is whatever TrHelper returns for it.
      holder.noDataDescription.setText(TrHelper.getInstance().find(emptyStateData.getLabel()));
    } else {
      holder.noDataDescription.setVisibility(View.GONE);
    }

  }

  @Override
  protected void themeViews() {
    super.themeViews();

    // Theme directives are read once and passed to the pager theming.
    JsonNode rootNode = getNavThemeDirectives();

    themeToolBar();

    Themer.themeViewPager("view", holder.pager, rootNode);

    // Lifts the calendar picker by an elevation of 4, converted with DeviceHelper.fromDensity, so
    // it casts a shadow over the pager.
    ViewCompat.setElevation(holder.calendarPicker, DeviceHelper.fromDensity(4));
  }

  @Override
  public AgendaViewHolder getViewHolder() {
    return holder;
  }

}
