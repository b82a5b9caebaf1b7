/*
 * Grid cell view that inflates an icon, a label and an icon background into itself and offers a
 * setter for each of them, dimming the icon while disabled.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

public final class GridListItemView extends FrameLayout {

    public GridListItemView(Context context) {
        super(context);

        // This layout uses a linear layout for the items orientation, so adjust the layoutParams accordingly.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 makes sibling cells with the same weight share the parent LinearLayout's
        // spare space equally.
        layoutParams.weight = 1;
        setLayoutParams(layoutParams);

        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // FrameLayout, so the findViewById lookups below search inside this view.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__grid_list_item, this, true);
        this.icon = view.findViewById(R.id.pspdf__icon);
        this.label = view.findViewById(R.id.pspdf__label);
        this.iconBackground = view.findViewById(R.id.pspdf_icon_background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Dim the icon when disabled.
        final Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            // 0x80 is about half of the full 0xFF alpha. Only the drawable present at this moment
            // is changed, and a null drawable is skipped.
            iconDrawable.setAlpha(enabled ? 0xFF : 0x80);
        }
    }

    public void setIcon(@NonNull Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setIconBackground(@Nullable Drawable background) {
        iconBackground.setBackground(background);
    }

    public void setIconPadding(int iconPadding) {
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    public void setLabel(@NonNull String label) {
        this.label.setText(label);
    }

    public void setLabelTextColor(@ColorInt int color) {
        label.setTextColor(color);
    }

    /**
     * Filled in once by the constructor from the inflated layout and used by the setters above.
     */
    @NonNull
    private ImageView icon;
    @NonNull
    private TextView label;
    @NonNull
    private View iconBackground;
}
