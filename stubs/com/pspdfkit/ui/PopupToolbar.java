// Stand-in for the PDF SDK's PopupToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Small toolbar shown over the document at a point, with a row of text items. */
public class PopupToolbar {

    public interface OnPopupToolbarItemClickedListener {
        /** Returns true when the click was handled. */
        boolean onItemClicked(@NonNull PopupToolbarMenuItem item);
    }

    @NonNull protected final PdfFragment fragment;
    @NonNull private List<PopupToolbarMenuItem> menuItems = new ArrayList<>();
    @Nullable private OnPopupToolbarItemClickedListener itemClickedListener;
    @Nullable private PopupWindow window;
    private int lastX;
    private int lastY;
    private boolean shownBefore;

    public PopupToolbar(@NonNull PdfFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    public List<PopupToolbarMenuItem> getMenuItems() {
        return Collections.unmodifiableList(menuItems);
    }

    public void setMenuItems(@NonNull List<PopupToolbarMenuItem> menuItems) {
        this.menuItems = new ArrayList<>(menuItems);
    }

    public void setOnPopupToolbarItemClickedListener(@Nullable OnPopupToolbarItemClickedListener listener) {
        itemClickedListener = listener;
    }

    /** Shows the toolbar at a point of the fragment's view. */
    public void show(int x, int y) {
        View anchor = fragment.getView();
        if (anchor == null) {
            return;
        }
        dismiss();
        LinearLayout row = new LinearLayout(anchor.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final PopupToolbarMenuItem item : menuItems) {
            Button button = new Button(anchor.getContext());
            button.setId(item.getId());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickedListener == null || !itemClickedListener.onItemClicked(item)) {
                        dismiss();
                    }
                }
            });
            row.addView(button);
        }
        window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        lastX = x;
        lastY = y;
        shownBefore = true;
    }

    /** Shows the toolbar again where it was last shown. */
    public void showAgain() {
        if (shownBefore) {
            show(lastX, lastY);
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
