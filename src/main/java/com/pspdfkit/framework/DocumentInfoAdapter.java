/*
 * Turns a list of document info groups into list rows: one inflated row per visible group, with
 * one text field per shown item. The full list lives in items, and the displayed subset in
 * visibleItems is rebuilt by every notifyDataSetChanged. Positions always index visibleItems. The
 * editable flag switches between a read-only mode, where empty items and groups are hidden, and an
 * edit mode where everything shows. refresh leaves edit mode and reset enters it, and both
 * re-filter. Edits flow back into the item objects through text watchers.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

import java.util.ArrayList;
import java.util.List;

public final class DocumentInfoAdapter extends ArrayAdapter implements DocumentInfoContract.ItemsView {
    @NonNull
    private List<DocumentInfoGroup> items = new ArrayList();
    @NonNull
    private List<DocumentInfoGroup> visibleItems = new ArrayList();
    /**
     * True in edit mode. After changing it, call notifyDataSetChanged, as refresh and reset do, so
     * that visibleItems matches.
     */
    public boolean editable = false;
    @NonNull
    public ThemeColors colors;

    public DocumentInfoAdapter(@NonNull Context context) {
        super(context, 0);
        this.colors = new ThemeColors(context);
    }

    /**
     * Indexes visibleItems, so the position must be below getCount.
     */
    @Nullable
    private DocumentInfoGroup getGroup(int position) {
        return this.visibleItems.get(position);
    }

    @Override
    public final void refresh() {
        this.editable = false;
        this.notifyDataSetChanged();
    }

    @Override
    public final boolean isEditable() {
        return this.editable;
    }

    @Override
    public final int getCount() {
        return this.visibleItems.size();
    }

    @Override
    @Nullable
    public final Object getItem(int position) {
        return this.getGroup(position);
    }

    /**
     * Returns a copy of the full list, including hidden groups. The group objects are shared, so
     * edits made in the rows show up in them.
     */
    @Override
    @NonNull
    public final List<DocumentInfoGroup> getItems() {
        return new ArrayList(this.items);
    }

    /**
     * Inflates a new row on every call; convertView is not reused.
     */
    @Override
    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View groupView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_info_group, parent, false);
        DocumentInfoGroup group = getGroup(position);
        if (!this.items.isEmpty() && group != null) {
            // Picks the icon from the group type and writes it back to the group. SIZE takes the
            // third icon, CHANGES the second, and any other type, including 0, the first.
            int type = group.type;
            if (type == DocumentInfoGroup.GroupType.SIZE) {
                group.iconRes = this.colors.thirdGroupIconRes;
            } else if (type == DocumentInfoGroup.GroupType.CHANGES) {
                group.iconRes = this.colors.secondGroupIconRes;
            } else {
                group.iconRes = this.colors.firstGroupIconRes;
            }
            TextView textView = (TextView) groupView.findViewById(R.id.pspdf__document_info_group_title);
            if (textView != null) {
                textView.setText(group.title);
                textView.setTextColor(this.colors.groupTitleColor);
            }
            ImageView imageView = (ImageView) groupView.findViewById(R.id.pspdf__document_info_group_icon);
            if (imageView != null) {
                imageView.setImageDrawable(UiUtils.tintDrawable(ContextCompat.getDrawable(getContext(), group.iconRes), this.colors.groupIconColor));
            }
            LinearLayout linearLayout = (LinearLayout) groupView.findViewById(R.id.pspdf__document_info_group_content_layout);
            for (final DocumentInfoItem item : group.items) {
                // Skips an item only when not in edit mode and its value is empty.
                if (!(!this.editable && TextUtils.isEmpty(item.value))) {
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_info_item, parent, false);
                    TextView itemTitleView = (TextView) itemView.findViewById(R.id.pspdf__document_info_item_title);
                    itemTitleView.setText(item.title);
                    itemTitleView.setTextColor(this.colors.itemTitleColor);
                    EditText editText = (EditText) itemView.findViewById(R.id.pspdf__document_info_item_label);
                    // The field is enabled only when the adapter is in edit mode and the item
                    // itself is editable.
                    editText.setEnabled(this.editable && item.editable);
                    // The watcher is added before setText. Setting the initial text therefore
                    // already calls setValue with that text, which reapplies the normalization for
                    // keyword items.
                    editText.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public final void afterTextChanged(Editable editable) {
                            item.setValue(editable.toString());
                        }
                    });
                    editText.setText(item.value);
                    editText.setTextColor(this.colors.itemValueColor);
                    editText.setHint(item.editable ? getContext().getString(R.string.pspdf__document_info_not_set) : "-");
                    editText.setHintTextColor(this.colors.itemHintColor);
                    linearLayout.addView(itemView);
                }
            }
        }
        return groupView;
    }

    @Override
    public final void notifyDataSetChanged() {
        this.visibleItems.clear();
        // Outside of edit mode, groups whose items are all empty are hidden.
        for (DocumentInfoGroup group : this.items) {
            // In edit mode hide starts false and stays false, so every group shows. Outside edit
            // mode, a group with no items keeps hide true and is hidden as well.
            boolean hide = !this.editable;
            for (DocumentInfoItem item : group.items) {
                hide &= TextUtils.isEmpty(item.value);
            }
            if (!hide) {
                this.visibleItems.add(group);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final void setItems(@NonNull List<DocumentInfoGroup> list) {
        // Copies the given list into items, so later changes to that list do not reach the
        // adapter.
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public final void reset() {
        this.editable = true;
        this.notifyDataSetChanged();
    }
}
