/*
 * Binds one agenda session into a RegularAgendaViewHolder: start and end times, title, an optional
 * subtitle, coloured tag chips, round inline images and a registration check mark. Tag and
 * InlineImage are nested value types filled by Jackson from JSON. bindToViewholder empties the two
 * flexbox containers on every bind and then rebuilds their children from the tags and inlineImages
 * lists. Inline images load asynchronously through the Universal Image Loader. When a bitmap
 * arrives it is shown as a bordered circle; otherwise a generated avatar is shown. Most helpers
 * are public and marked @VisibleForTesting, so each can be replaced on its own.
 */
package com.prirero.android.models.agenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.flexbox.FlexboxLayout;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;
import com.prirero.android.ui.drawable.CheckMarkRight;

import java.io.Serializable;
import java.util.List;

public class RegularAgendaRowInfo extends BaseAgendaRowInfo {
    private static final long serialVersionUID = -3845899632905316365L;

    /**
     * One static CheckMarkRight instance is assigned to the check view of every registered row in
     * every instance, so any change made to this drawable object shows in each row that uses it.
     */
    private static CheckMarkRight registeredImage = new CheckMarkRight();

    /**
     * One coloured chip under the session. Both colours are raw strings that are parsed at bind
     * time. An unparsable or missing background falls back to the primary theme colour, and a bad
     * font colour falls back to white.
     */
    public static class Tag implements Serializable {
        private static final long serialVersionUID = 962804084259878542L;

        @JsonProperty("label") private String label;
        @JsonProperty("font_color") private String fontColor;
        @JsonProperty("background_color") private String backgroundColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getLabel() {
            return label;
        }

        @NonNull
        @Override
        public String toString() {
            return "Tag{" +
                    "label='" + label + '\'' +
                    ", font_color='" + fontColor + '\'' +
                    ", backgroundColor='" + backgroundColor +
                    "\'}";
        }

    }

    /**
     * An avatar shown below the session. The title supplies the fallback letter and the colour
     * key, and the url may be null.
     */
    public static class InlineImage implements Serializable {
        private static final long serialVersionUID = 7130477987343384108L;

        @JsonProperty("title") private String title;
        @JsonProperty("url") private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @NonNull
        @Override
        public String toString() {
            return "InlineImage{" +
                    "title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * When this is null or empty, tagsLayout is hidden rather than left holding chips from an
     * earlier bind.
     */
    @JsonProperty("tags") protected List<Tag> tags;
    @JsonProperty("inline_images") protected List<InlineImage> inlineImages;
    /**
     * This is a primitive, so it stays false when the JSON has no "registered" key.
     */
    @JsonProperty("registered") protected boolean isRegistered;

    /**
     * Crops the bitmap to a circle with a divider-coloured ring. For example, with a 100x80 bitmap
     * and borderWidthHalf = 1 px, the radius is 40 and the square side is 81.
     */
    private RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int borderWidthHalf = (int) DeviceHelper.fromDensity(0.5f);

        // radius of the final circle
        int bitmapRadius = Math.min(bitmapWidth, bitmapHeight) / 2;

        // diameter of the final square
        int bitmapDiameter = Math.min(bitmapWidth, bitmapHeight) + borderWidthHalf;

        // create a new bitmap and draw the inner bitmap into it
        Bitmap centeredBitmap = Bitmap.createBitmap(bitmapDiameter, bitmapDiameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(centeredBitmap);
        // The source is placed so its bottom-right corner meets the square's bottom-right corner.
        // In the 100x80 example the offset is (-19, 1), so 19 px on the left fall outside the
        // canvas.
        canvas.drawBitmap(bitmap, bitmapDiameter - bitmapWidth, bitmapDiameter - bitmapHeight, null);

        // now draw the border over the inner bitmap belonging to the new bitmap
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the circle's edge, so half of this width lies inside the radius
        // and half lies outside it.
        paint.setStrokeWidth(borderWidthHalf * 2);
        paint.setColor(PrireRoApplication.getInstance().getResources().getColor(R.color.divider));
        paint.setAntiAlias(true);
        // The square canvas lets its width serve as both centre coordinates. Integer division puts
        // the centre at 40 for side 81, and the radius is also 40.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, bitmapDiameter / 2, paint);

        //wrap final rounded bitmap with the Roundeddrawable for extra rounding options
        RoundedBitmapDrawable output = RoundedBitmapDrawableFactory.create(PrireRoApplication.getInstance()
                .getResources(), centeredBitmap);
        // The corner radius is half the shorter source side, which clips the drawable to that
        // circle.
        output.setCornerRadius(bitmapRadius);
        output.setAntiAlias(true);
        return output;
    }

    /**
     * Returns a new square ImageView of size px with right and bottom margins only, so the first
     * item sits flush at the top left. A download starts only when the loader's current URI for
     * the view differs from the wanted URL, ignoring case. A null URL shows the fallback at once.
     * A matching URI leaves the view untouched.
     */
    private ImageView getInlineImage(Context context, InlineImage data, int size, int margin) {
        final ImageView imageView = new ImageView(context);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(size, size);
        params.setMargins(0, 0, margin, margin);
        imageView.setLayoutParams(params);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // This is captured by the anonymous listener, so the fallback can be rebuilt in any of the
        // callbacks.
        final InlineImage imageData = data;
        String currentUri = imageLoader.getLoadingUriForView(imageView);
        // A non-null URL that differs from what the loader has for this view, or where the loader
        // has nothing, triggers a fresh display task.
        if (imageData.getUrl() != null && (currentUri == null || !currentUri.equalsIgnoreCase(imageData.getUrl()))) {
            // cancel old download because url has changed
            imageLoader.cancelDisplayTask(imageView);
            // start new download
            imageLoader.displayImage(data.getUrl(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // The URL is non-null in this branch, so a non-empty URL gets the tinted plain
                    // oval and not the letter badge.
                    imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A completed load can still hand back a null bitmap, and that case falls back
                    // to the avatar like a failure does.
                    if (bitmap != null) {
                        imageView.setImageDrawable(createRoundedBitmapDrawableWithBorder(bitmap));
                    } else {
                        imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
                }
            });
        } else if (imageData.getUrl() == null) {
            imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
        }

        return imageView;
    }

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder viewHolder, int position) {
        // A holder of any other type is left as it is, with nothing bound.
        if (viewHolder instanceof AgendaDayRecyclerAdapter.RegularAgendaViewHolder) {
            AgendaDayRecyclerAdapter.RegularAgendaViewHolder holder = (AgendaDayRecyclerAdapter.RegularAgendaViewHolder) viewHolder;

            // Only the first row in the list hides its divider.
            final int dividerVisibility = position == 0 ? View.GONE : View.VISIBLE;
            holder.divider.setVisibility(dividerVisibility);

            holder.startTime.setText(start);
            holder.endTime.setText(end);
            holder.title.setText(title);

            if (Strings.isNullOrEmpty(subtitle)) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setText(subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            // Reset
            holder.tagsLayout.removeAllViews();
            // Holders are recycled, so without this reset the chips and images from earlier binds
            // would pile up in the row.
            holder.imagesLayout.removeAllViews();

            final Context context = holder.tagsLayout.getContext();

            // The title uses the regular font file with the bold weight. The other texts below use
            // the regular weight.
            ThemeHelper.getInstance().setFont(
                    ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                    Themer.ThemeFontSelector.Bold.getWeight(),
                    holder.title);


            ThemeHelper.getInstance().setFont(
                    ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                    Themer.ThemeFontSelector.Regular.getWeight(),
                    holder.subtitle,
                    holder.startTime,
                    holder.endTime);

            //  Add tags
            if (tags != null && !tags.isEmpty()) {
                // 4 dp converted to pixels, used as each chip's right and bottom margin.
                int marginBottom = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4,
                        holder.itemView.getResources().getDisplayMetrics()
                );

                for (Tag textBadge : tags) {
                    TextView tagView = new TextView(context);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, marginBottom, marginBottom);
                    tagView.setLayoutParams(params);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.shape_tag);
                    // SRC_ATOP tints the opaque pixels of the tag shape with the parsed background
                    // colour.
                    drawable.setColorFilter(ThemeHelper.getInstance().parseColor(textBadge.getBackgroundColor(), Themer.getColorPrimary()), PorterDuff.Mode.SRC_ATOP);
                    tagView.setBackground(drawable);
                    tagView.setText(textBadge.getLabel());
                    tagView.setTextColor(ThemeHelper.getInstance().parseColor(textBadge.getFontColor(), Color.WHITE));

                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    // Chips are kept out of the accessibility tree, and their content description
                    // is cleared.
                    tagView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    tagView.setContentDescription(null);

                    ThemeHelper.getInstance().setFont(
                            ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                            Themer.ThemeFontSelector.Regular.getWeight(),
                            tagView);

                    holder.tagsLayout.addView(tagView);
                }

                holder.tagsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.tagsLayout.setVisibility(View.GONE);
            }

            // Add images
            if (inlineImages != null && !inlineImages.isEmpty()) {
                // Images are 42 dp squares spaced by a 6 dp right and bottom margin, both
                // converted to pixels for this display.
                int imageSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        42,
                        holder.itemView.getResources().getDisplayMetrics()
                );
                int padding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6,
                        holder.itemView.getResources().getDisplayMetrics()
                );

                for (InlineImage img : inlineImages) {
                    holder.imagesLayout.addView(getInlineImage(context, img, imageSize, padding));
                }

                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imagesLayout.setVisibility(View.GONE);
            }

            // Bottom padding depends on whether tags or inline images are shown
            int bottomMargin = holder.tagsLayout.getVisibility() != View.VISIBLE
                    && holder.imagesLayout.getVisibility() != View.VISIBLE
                    ? 8 : 4;
            bottomMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    bottomMargin,
                    holder.itemView.getResources().getDisplayMetrics()
            );

            // should we show the check mark icon
            showOrHideRegistrationCheckMark(holder, isRegistered,registeredImage);
            themeRegistrationCheckMarkIconEventually(holder, isRegistered);

            // The computed value is applied as the row's bottom padding, not as a margin.
            holder.itemView.setPadding(0, 0, 0, bottomMargin);
        }
    }

    /**
     * Builds the fallback avatar: a round badge with the first character of the title when there
     * is no URL, otherwise a plain oval tinted with the same colour. A null title is treated as
     * empty.
     */
    @VisibleForTesting
    public Drawable buildInlineRoundImageDrawable(@NonNull InlineImage inlineImage) {

        String path = inlineImage.getUrl();
        String label = Strings.nullToEmpty(inlineImage.getTitle());

        // for fallback
        int color = getMaterialColor(label);

        // A URL is present only when the loader failed, was cancelled or returned no bitmap. In
        // that case, or with an empty label, a plain oval is used.
        if (Strings.isNullOrEmpty(path) && label.length() >= 1) {
            return getRoundTextDrawable(label.substring(0, 1), color);
        }

        ShapeDrawable roundDrawable = getOvalShapeDrawable();
        roundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return roundDrawable;
    }

    @VisibleForTesting
    public void themeRegistrationCheckMarkIconEventually(@NonNull AgendaDayRecyclerAdapter.RegularAgendaViewHolder holder, boolean isRegistered) {
        // Unregistered rows return before the event theme is looked up.
        if (!isRegistered) {
            return;
        }

        // Theme the check mark right index ..  if we have one ..
        EventTheme eventTheme = getEventTheme();

        // The theme must hold a "sessionslist_nav" node with a "list_row" child. Otherwise the
        // check mark keeps its untinted look.
        JsonNode sessionsListNav = eventTheme.getNav("sessionslist_nav");
        if (sessionsListNav != null && sessionsListNav.get("list_row") != null) {
            JsonNode checkMarkJson = eventTheme.getNav("sessionslist_nav").get("list_row");
            themeCheckMarkRight(holder.registeredCheck, checkMarkJson);
        }
    }

    @VisibleForTesting
    public void themeCheckMarkRight(@NonNull ImageView view, JsonNode navigationDict) {
        Themer.themeCheckmarkRight(view, navigationDict);
    }

    @VisibleForTesting
    public void showOrHideRegistrationCheckMark(@NonNull AgendaDayRecyclerAdapter.RegularAgendaViewHolder holder, boolean isRegistered, @NonNull CheckMarkRight cmrDrawable) {
        if (isRegistered) {
            holder.registeredCheck.setImageDrawable(cmrDrawable);
            holder.registeredCheck.setVisibility(View.VISIBLE);

        } else {
            holder.registeredCheck.setVisibility(View.GONE);
        }
    }

    @VisibleForTesting
    public ShapeDrawable getOvalShapeDrawable() {
        // A new instance is made on each call, so the colour filter set by the caller stays on
        // this one avatar.
        return new ShapeDrawable(new OvalShape());
    }

    @VisibleForTesting
    public Drawable getRoundTextDrawable(String label, int color) {
        // Builds a circular badge drawing the given text on the given colour.
        return TextDrawable.builder().buildRound(label, color);
    }

    @VisibleForTesting
    public int getMaterialColor(Object key) {
        // Uses the library's material palette, keyed by any object.
        return ColorGenerator.MATERIAL.getColor(key);
    }

    @VisibleForTesting
    public EventTheme getEventTheme() {
        // Reads the current theme from the ThemeHelper singleton, which can be replaced by
        // overriding this method.
        return ThemeHelper.getInstance().getEventTheme();
    }
}
