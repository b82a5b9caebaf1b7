/*
 * Builds a flipper of banner images for a row from the first source item. setupViews stores the
 * row's ViewFlipper and asks the nav doc's source loader for data. bindBannerImages then renders
 * the item's image ids into URLs through the "images" Mustache template, pairs them with per-image
 * tap contexts in bannerInfo, and adds one ImageView per entry. Tapping an image renders every nav
 * event target with that image's context and sends each one as a local broadcast. bannerInfo and
 * the flipper's image children are rebuilt together on each bind.
 */
package com.prirero.android.ui.inflaters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows banner images in a flipper. Source item keys:
 *      images - list of image ids, rendered to urls through the "images" template
 *      on_tap - list of variable maps, one per image, used to render nav event targets on tap
 */

@Deprecated
public class BannerRowInflater extends BaseRowInflater {
    protected static final String TAG = "BannerRowInflater";

    private ViewFlipper viewFlipper;
    /**
     * Keeps insertion order so flipper children follow the order of the image ids. Entries are
     * cleared on each bind, so a second bind replaces them.
     */
    private Map<String, BannerInfo> bannerInfo = new LinkedHashMap<String, BannerInfo>();

    @Override
    public BaseRowViewHolder createViewHolder(View view) {
        return super.createViewHolder(view);
    }

    @Override
    public void setupViews(BaseRowViewHolder viewHolder, BaseRowInfo rowInfo) {
        super.setupViews(viewHolder, rowInfo);
        // viewFlipper is set before the load is requested because bindBannerImages reads it. The
        // holder's root view must be a ViewFlipper, or the cast throws.
        viewFlipper = (ViewFlipper) viewHolder.itemView;
        navDoc.getSourceLoader().loadSource(new BannerRowSourceConsumer(this, rowInfo, viewHolder));
    }

    public void bindBannerImages(BaseRowInfo rowInfo, BaseRowViewHolder viewHolder, List sourceItems) {
        //only the first source item is used
        if (sourceItems.isEmpty()) {
            return;
        }
        Map<String, Object> rowMap = (Map) sourceItems.get(0);

        Map<String, Object> mustacheTemplates = navDoc.getMustacheTemplates();
        List<String> images = (List<String>) rowMap.get("images");

        // Storing the ids in rawData makes them available to the "images" template rendered next.
        rowInfo.rawData.put("images", images);

        List<String> urls = null;
        try {
            String yaml = MustacheHelper.execute((String) mustacheTemplates.get("images"), rowInfo.rawData);
            // The template output is parsed as a YAML list. On any failure the method returns
            // before clearing anything, so the previous banners stay on screen.
            urls = ObjectMapperFactory.getObjectMapper().readValue(yaml, List.class);
        } catch (Exception e) {
            PrireRoLog.e(SourceConsumer.TAG, "Failed to parse urls", e);
            return;
        }

        bannerInfo.clear();
        // Only the banner images of an earlier bind go; the row's own content stays.
        for (int i = viewFlipper.getChildCount() - 1; i >= 0; i--) {
            // Iterating from the end keeps the remaining indices valid as children are removed.
            if (viewFlipper.getChildAt(i) instanceof ImageView) {
                viewFlipper.removeViewAt(i);
            }
        }
        setupBannerInfo(images, urls, rowMap);

        // The row height, converted to pixels, sizes each banner. A zero or negative value falls
        // back to matching the parent.
        int rowWidth = (int) DeviceHelper.toDensity(getNavDoc().getRowHeight());
        if (rowWidth <= 0) {
            rowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowWidth);
        for (final String imgId : bannerInfo.keySet()) {
            final BannerInfo bannerEntry = bannerInfo.get(imgId);
            if (bannerEntry.url != null) {
                ImageView img = new ImageView(viewHolder.itemView.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                img.setLayoutParams(params);
                loadAndScaleImage(bannerEntry.url, img, viewFlipper, rowInfo, "");
                viewFlipper.addView(img, rowParams);

                if (bannerEntry.tapContext != null) {
                    // The tag holds the image id, so the handler looks up the entry in bannerInfo
                    // at tap time. If a later bind dropped that id, the tap does nothing.
                    img.setTag(imgId);
                    img.setOnClickListener((View v) -> {
                            String buttonId = (String) v.getTag();
                            BannerInfo entry = bannerInfo.get(buttonId);
                            if(entry == null || entry.tapContext == null) {
                                return;
                            }
                            RenderValues values = new RenderValues(entry.tapContext);

                            // One tap fires every nav event, each with its target rendered from
                            // this image's on_tap map.
                            for (NavEvent navEvent : getNavDoc().getNavEventSpecs()) {
                                String value = MustacheHelper.execute(navEvent.getTarget(), values);
                                Intent spotIntent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
                                spotIntent.putExtra("target", value);
                                LocalBroadcastManager.getInstance(mApp).sendBroadcast(spotIntent);
                            }
                    });
                }
            }
        }
    }

    /**
     * Pairs ids with urls and on_tap maps by position. With ids [a, b, c], urls [u1, u2] and
     * on_tap [m1], a gets u1 and m1, b gets u2 with no tap context, and c is dropped because it
     * has no URL. A repeated id keeps its first position but takes the later entry.
     */
    private void setupBannerInfo(List<String> imgIds, List<String> urls, Map<String, Object> sourceItem) {

        if (urls == null || imgIds == null) {
            return;
        }

        List<Map<String, Object>> bannerContext = (List<Map<String, Object>>) sourceItem.get("on_tap");

        for (int i = 0; i < imgIds.size(); i++) {
            BannerInfo entry = new BannerInfo();
            if (i < urls.size()) {
                entry.url = urls.get(i);
            }
            if (bannerContext != null && i < bannerContext.size()) {
                entry.tapContext = bannerContext.get(i);
            }
            if (entry.url != null) {
                bannerInfo.put(imgIds.get(i), entry);
            }
        }

    }

    @Override
    public RowNavDoc getNavDoc() {
        return (RowNavDoc) super.getNavDoc();
    }

    private class BannerInfo {
        public String url;
        private Map<String,Object> tapContext;
    }

}
