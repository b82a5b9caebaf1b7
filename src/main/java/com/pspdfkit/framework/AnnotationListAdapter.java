/*
 * Supplies rows for a ListView of annotations. `items` holds `ListItem` entries of two kinds:
 * `AnnotationItem`, which wraps an `Annotation`, and `PageListItem`, which acts as a page header
 * row. `getView` fills a recycled row from whichever item sits at that position, and it hides the
 * title, subtitle or icon when that getter returns null. The item classes are inner, non-static
 * classes, so their getters read the adapter's `context` and current `titleColor` each time they
 * run. Only `clear()` changes `items` inside this class, and it notifies the list afterwards.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter for annotations shown in the outline.
 */
public final class AnnotationListAdapter extends BaseAdapter {
   /**
    * Row order equals list order; `getItemAt` bounds-checks every lookup against this list's size.
    */
   @NonNull
   public final List<ListItem> items = new ArrayList<>();
   @NonNull
   private final LayoutInflater inflater;
   @NonNull
   private final Context context;
   /**
    * Public and reset to 0 whenever `clear()` empties the list.
    */
   @IntRange(from = 0L)
   public int position = 0;
   /**
    * Applied to every title on bind. `AnnotationItem.getIcon` also uses it as the icon tint when
    * an annotation's colour is 0.
    */
   @ColorInt
   public int titleColor;
   @ColorInt
   public int subtitleColor;

   public AnnotationListAdapter(@NonNull Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   @Nullable
   public final Object getItem(int position) {
      return this.getItemAt(position);
   }

   @Override
   public final long getItemId(int position) {
      // The id is just the position, so a row's id changes whenever items before it are added or
      // removed.
      return (long)position;
   }

   @Override
   @SuppressLint({"InflateParams"})
   public final View getView(int position, View convertView, ViewGroup parent) {
      AnnotationListAdapter.AnnotationViewHolder viewHolder;
      // A row is inflated only when no recycled view is offered. The holder is stored in the
      // view's tag, so `findViewById` runs once per row view rather than once per bind.
      if (convertView == null) {
         // Inflating with a null parent is why the InflateParams lint is suppressed. The root's
         // XML layout params are not resolved against a parent here.
         convertView = this.inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
         viewHolder = new AnnotationListAdapter.AnnotationViewHolder(convertView);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (AnnotationListAdapter.AnnotationViewHolder)convertView.getTag();
      }

      ListItem item = this.getItemAt(position);
      // An out-of-range position gives a null item, and then null is returned instead of the
      // recycled view.
      if (item == null) {
         return null;
      } else {
         String title = item.getTitle();
         viewHolder.titleView.setText(title);
         viewHolder.titleView.setTextColor(this.titleColor);
         // In RTL contexts the beginning of a long title is elided; otherwise the end is.
         viewHolder.titleView.setEllipsize(DrawableTintHelper.isRtl(this.context) ? TextUtils.TruncateAt.START : TextUtils.TruncateAt.END);
         // 0 is `View.VISIBLE` and 8 is `View.GONE`, so a null title collapses its view and takes
         // no space in the row.
         viewHolder.titleView.setVisibility(title != null ? 0 : 8);
         String subtitle = item.getSubtitle();
         viewHolder.infoView.setText(subtitle);
         viewHolder.infoView.setTextColor(this.subtitleColor);
         viewHolder.infoView.setVisibility(subtitle != null ? 0 : 8);
         Drawable icon = item.getIcon();
         viewHolder.iconView.setImageDrawable(icon);
         // Same collapse rule as the title: no drawable means the icon view is gone.
         viewHolder.iconView.setVisibility(icon == null ? 8 : 0);
         return convertView;
      }
   }

   @Nullable
   public final AnnotationListAdapter.ListItem getItemAt(int position) {
      // Returns null rather than throwing for a negative index or one at or past the size. For
      // example, position 3 with 3 items gives null.
      return position >= 0 && position < this.items.size() ? (AnnotationListAdapter.ListItem)this.items.get(position) : null;
   }

   public final void clear() {
      this.items.clear();
      this.position = 0;
      // Tells the attached list to redraw with no rows.
      this.notifyDataSetChanged();
   }

   static final class AnnotationViewHolder {
      @NonNull
      ImageView iconView;
      @NonNull
      TextView titleView;
      @NonNull
      TextView infoView;

      AnnotationViewHolder(@NonNull View view) {
         this.iconView = (ImageView)view.findViewById(R.id.pspdf__annotation_list_item_icon);
         this.titleView = (TextView)view.findViewById(R.id.pspdf__annotation_list_item_title);
         this.infoView = (TextView)view.findViewById(R.id.pspdf__annotation_list_item_info);
      }
   }

   /**
    * Row contract: each getter may return null to hide that part of the row.
    */
   public interface ListItem {
      @Nullable
      String getTitle();

      @Nullable
      String getSubtitle();

      @Nullable
      Drawable getIcon();
   }

   public final class AnnotationItem implements ListItem {
      @NonNull
      public final Annotation annotation;

      public AnnotationItem(@NonNull Annotation annotation) {
         this.annotation = annotation;
      }

      @Override
      @Nullable
      public final String getTitle() {
         // Computed on each call from the current context, not cached.
         return AnnotationUtils.getAnnotationDisplayName(context, annotation);
      }

      @Override
      @Nullable
      public final String getSubtitle() {
         String creator = annotation.getCreator();
         Date date = annotation.getCreatedDate();
         String onLabel;
         String atLabel;
         // Without a creation date, both date labels stay null and only the creator can produce a
         // subtitle.
         if (date != null) {
            onLabel = DateFormat.getMediumDateFormat(context).format(date);
            atLabel = DateFormat.getTimeFormat(context).format(date);
         } else {
            atLabel = null;
            onLabel = null;
         }

         // With an empty creator and no date, null is returned so the subtitle view is hidden.
         // Otherwise the creator, medium date and time are joined with ", ".
         return TextUtils.isEmpty(creator) && TextUtils.isEmpty(onLabel) && TextUtils.isEmpty(atLabel) ? null : DataHasher.join(", ", creator, onLabel, atLabel);
      }

      @Override
      @Nullable
      public final Drawable getIcon() {
         Integer iconRes = AnnotationUtils.getAnnotationIconResource(this.annotation);
         // An annotation with no icon resource gets no icon, and the icon view collapses.
         if (iconRes != null) {
            Drawable drawable = AppCompatResources.getDrawable(context, iconRes);
            if (drawable != null) {
               // `mutate()` gives this drawable its own state, so tinting it does not recolour
               // other drawables loaded from the same resource.
               drawable.mutate();
               int annotationColor = AnnotationUtils.getAnnotationColor(this.annotation);
               // A colour of 0 falls back to `titleColor`. For example, an annotation whose colour
               // is 0 gets its icon tinted in the title colour.
               return DrawableTintHelper.tintDrawable(drawable, annotationColor == 0 ? titleColor : annotationColor);
            }
         }

         return null;
      }
   }

   public final class PageListItem implements ListItem {
      @IntRange(from = 0L)
      private final int pageIndex;

      public PageListItem(@IntRange(from = 0L) int pageIndex) {
         this.pageIndex = pageIndex;
      }

      @Override
      @Nullable
      public final String getTitle() {
         // `pageIndex` is zero-based and shown one-based, so index 0 is displayed as page 1.
         return ResourceStrings.getString(context, R.string.pspdf__annotation_list_page, null, new Object[]{this.pageIndex + 1});
      }

      @Override
      @Nullable
      public final String getSubtitle() {
         return null;
      }

      @Override
      @Nullable
      public final Drawable getIcon() {
         return null;
      }
   }
}
