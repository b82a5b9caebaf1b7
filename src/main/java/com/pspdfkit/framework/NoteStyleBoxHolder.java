/*
 * Looks up the style box card's child views by id once, when the holder is created, and keeps them
 * in final fields. These are the card layout, a header view, a preview image, a current-style
 * text, a chevron image, a detail root layout, and a NoteEditorStyleBoxDetailsView.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.framework.annotations.note.ui.NoteEditorStyleBoxDetailsView;

/**
 * Holds the view for a note style box.
 */
public final class NoteStyleBoxHolder extends BaseViewHolder<NoteStyleBoxItem> {

    @NonNull
    public final LinearLayout cardLayout;

    @NonNull
    public final View styleBoxHeader;

    @NonNull
    public final LinearLayout detailViewRoot;

    @NonNull
    public final NoteEditorStyleBoxDetailsView detailsView;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final TextView currentStyleText;

    @NonNull
    public final ImageView chevronImage;

    /**
     * Every field is annotated non-null, so the item layout must contain all seven ids;
     * findViewById returns null for any missing one.
     */
    public NoteStyleBoxHolder(@NonNull View itemView) {
        super(itemView);

        cardLayout = itemView.findViewById(R.id.pspdf__style_box_card);
        styleBoxHeader = itemView.findViewById(R.id.pspdf__note_item_style_box_header);
        detailViewRoot = itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);
        previewImage = itemView.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        currentStyleText = itemView.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevronImage = itemView.findViewById(R.id.pspdf__note_item_style_box_chevron);
        detailsView = itemView.findViewById(R.id.pspdf__note_item_style_box_details);
    }
}
