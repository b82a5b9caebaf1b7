package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.functions.Consumer;

/**
 * Applies a loaded bitmap only if the view holder still shows the stamp item the bitmap was requested for.
 */
final class BitmapLoadConsumer implements Consumer<Bitmap> {

    final StampPickerGridView.StampAdapter.StampViewHolder viewHolder;
    final StampPickerItem item;

    BitmapLoadConsumer(StampPickerGridView.StampAdapter.StampViewHolder viewHolder, StampPickerItem item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public void accept(@NonNull Bitmap bitmap) throws Exception {
        // Compares by identity: a recycled holder now bound to another item keeps its current
        // image, and the late bitmap is dropped.
        if (viewHolder.stampItem == item) {
            viewHolder.iconView.setImageBitmap(bitmap);
            viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
