/*
 * Shows stamp items in a two-column RecyclerView grid. setItems copies the given items into the
 * view's own list, and the inner adapter binds each one to a view holder. A holder shows either a
 * preview drawable built from a stamp annotation or a scaled copy of the item's bitmap. When the
 * item has an appearance stream generator, rendering runs asynchronously, and BitmapLoadConsumer
 * applies the result only if the holder still shows that item. A tap on an icon passes the
 * holder's current item to the selection listener.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a grid of stamp icons.
 */
@SuppressLint("ViewConstructor")
public final class StampPickerGridView extends LinearLayout {

    /**
     * Interface used to notify about stamp selections
     */
    public interface StampSelectionListener {
        void onStampSelected(@NonNull StampPickerItem stampToUse);
    }

    @Nullable private final StampSelectionListener selectionListener;
    /**
     * The adapter reads this list directly, and setItems changes it in place rather than replacing
     * it, so getItems and the adapter always share this one instance.
     */
    @NonNull private List<StampPickerItem> items = new ArrayList<>();
    @NonNull private RecyclerView recyclerView;
    @NonNull private StampAdapter adapter;

    public StampPickerGridView(@NonNull final Context context, @Nullable StampSelectionListener selectionListener) {
        super(context);
        this.selectionListener = selectionListener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        // Initializing the Stamps picker.
        recyclerView = new RecyclerView(getContext());
        final int padding = DrawableTintHelper.dpToPx(getContext(), 8);
        recyclerView.setPadding(padding, 0, padding, 0);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StampAdapter(getContext());
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the live internal list; changes a caller makes to it do not notify the adapter.
     */
    final public List<StampPickerItem> getItems() {
        return items;
    }

    final public void setItems(@NonNull List<StampPickerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter showing the stamp render as well as the stamp image.
     */
    public final class StampAdapter extends RecyclerView.Adapter {

        @NonNull private final Context context;

        public StampAdapter(@NonNull Context context) {
            this.context = context;
        }

        public final class StampViewHolder extends RecyclerView.ViewHolder {

            @NonNull final ImageView iconView;
            /**
             * Null until the first bind, and a click is ignored while it is null. It is reassigned
             * on every bind, so a recycled holder always reports the item it currently shows.
             */
            @Nullable StampPickerItem stampItem;

            public StampViewHolder(@NonNull View itemView) {
                super(itemView);
                this.iconView = itemView.findViewById(R.id.pspdf__icon);
                this.iconView.setOnClickListener(v -> {
                    if (stampItem != null && selectionListener != null) {
                        selectionListener.onStampSelected(stampItem);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StampViewHolder stampViewHolder = (StampViewHolder) holder;
            final StampPickerItem stampItem = items.get(position);
            // This must be set before the async render starts, because BitmapLoadConsumer compares
            // against it. If the holder is rebound to another item before the render finishes, the
            // late bitmap is dropped.
            stampViewHolder.stampItem = stampItem;

            // The drawable path is taken when a generator exists or no bitmap is set. With a
            // generator, the drawable only fills the icon until the rendered bitmap arrives.
            // Otherwise the bitmap is scaled to the item's default PDF size, truncated to whole
            // pixels (200.7 becomes 200) and scaled without filtering.
            if (stampItem.getAppearanceStreamGenerator() != null || stampItem.getBitmap() == null) {
                StampAnnotation stampAnnotation = stampItem.createStampAnnotation(0);
                StampPreviewDrawable previewDrawable = new StampPreviewDrawable(getGridView().getContext(), stampAnnotation);
                final RectF boundingBox = stampAnnotation.getBoundingBox();
                // sort swaps reversed edges, so width and height come out non-negative even when
                // the box's top is below its bottom.
                boundingBox.sort();
                // The box size is passed through dpToPxFloat, and the fractional part is dropped
                // by the int cast.
                previewDrawable.setSize((int) DrawableTintHelper.dpToPxFloat(getGridView().getContext(), boundingBox.width()),
                        (int) DrawableTintHelper.dpToPxFloat(getGridView().getContext(), boundingBox.height()));
                stampViewHolder.iconView.setImageDrawable(previewDrawable);

                if (stampItem.getAppearanceStreamGenerator() != null) {
                    // Render the appearance stream of this stamp asynchronously.
                    stampItem.renderAppearanceStreamToBitmapAsync(context)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BitmapLoadConsumer(stampViewHolder, stampItem));
                }
            } else {
                // No appearance stream generator, but a bitmap is set.
                stampViewHolder.iconView.setImageBitmap(Bitmap.createScaledBitmap(stampItem.getBitmap(),
                        (int) stampItem.getDefaultPdfWidth(), (int) stampItem.getDefaultPdfHeight(), false));
                stampViewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Uses the stamp title as the icon's accessibility description.
            stampViewHolder.iconView.setContentDescription(stampItem.getTitle());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new StampViewHolder(LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, container, false));
        }

        /**
         * Lets the adapter reach the outer view's context for drawable creation.
         */
        private StampPickerGridView getGridView() {
            return StampPickerGridView.this;
        }
    }
}
