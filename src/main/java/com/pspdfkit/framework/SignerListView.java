package com.pspdfkit.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * View that represents a list of potential signers.
 *
 * Supports choosing and deleting the signers.
 */
public final class SignerListView extends CardView {
    private SignerAdapter adapter;
    /** The currently displayed potential signers. */
    private List<Map.Entry<String, Signer>> signers;
    @Nullable private String selectedSignerIdentifier;
    @Nullable OnSignerClickListener signerClickListener;

    /**
     * Interface for a listener that fires when some of the signers in the list are clicked.
     */
    public interface OnSignerClickListener {
        /**
         * Fires when a signer is clicked.
         *
         * @param signerIdentifier The identifier of the signer that was clicked.
         */
        void onSignerClicked(@NonNull String signerIdentifier);

        /** Fires when the delete button of the already selected signer is clicked. */
        void onSignerDeleteClicked();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxAllowedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The first measure pass yields the natural content width, which the rounding below starts
        // from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();

        // Works out the widest width the parent permits. EXACTLY pins it to what the first pass
        // measured, so any rounding up that widens the view is refused. UNSPECIFIED places no
        // limit.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                maxAllowedWidth = measuredWidth;
                break;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                maxAllowedWidth = Integer.MAX_VALUE;
                break;
        }

        // Try to round up to the nearest multiple of the configured width step.
        int widthMultiple = getResources().getDimensionPixelSize(
                R.dimen.pspdf__signature_signer_list_width_multiple);
        // Divides as a float so the ceiling rounds up, e.g. a measured width of 250 with a step of
        // 64 gives ceil(3.9) * 64 = 256. A width already on a multiple stays unchanged.
        int roundedWidth = (int) Math.ceil((float) measuredWidth / widthMultiple) * widthMultiple;


        // But if we can't round up, go with the measured width.
        int width = roundedWidth > maxAllowedWidth ? measuredWidth : roundedWidth;

        // Measures a second time so the children are laid out at the rounded width. The height
        // spec passes through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    public SignerListView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);

        RecyclerView recyclerView = findViewById(R.id.pspdf__signerRecyclerList);
        adapter = new SignerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Sets a listener that fires when a signer is clicked.
     * @param listener The listener for signer click events.
     */
    public final void setOnSignerClickedListener(@Nullable OnSignerClickListener listener) {
        signerClickListener = listener;
    }

    /**
     * Sets the identifier of the signer for which we're displaying options.
     *
     * @param identifier The signer identifier whose options are being displayed.
     */
    public final void setSelectedSignerIdentifier(@Nullable String identifier) {
        // Returns early when the selection has not changed, which skips a re-sort and a full
        // rebind.
        if (selectedSignerIdentifier == null && identifier == null) {
            return;
        }
        if (selectedSignerIdentifier != null && selectedSignerIdentifier.equals(identifier)) {
            return;
        }
        selectedSignerIdentifier = identifier;
        refreshSigners();
    }

    /** Sets the map containing the signers. */
    public final void setSigners(@NonNull Map<String, Signer> signers) {
        // Copies the entries into a list of our own so the sort reorders that list and not the
        // caller's map.
        this.signers = new LinkedList<>(signers.entrySet());
        refreshSigners();
    }

    /** Sorts the signers and refreshes the list. */
    private void refreshSigners() {
        if (signers == null) {
            return;
        }
        final String selected = selectedSignerIdentifier;
        // Sorts in place, so the list order is the adapter order. The selected entry comes first
        // and the rest follow by display name under the default locale's collation.
        Collections.sort(signers, new Comparator<Map.Entry<String, Signer>>() {
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(Map.Entry<String, Signer> firstEntry,
                    Map.Entry<String, Signer> secondEntry) {
                // The selected signer should be always at the first position.
                if (firstEntry.getKey().equals(selected)) {
                    return -1;
                }
                if (secondEntry.getKey().equals(selected)) {
                    return 1;
                }
                return collator.compare(firstEntry.getValue().getDisplayName(), secondEntry.getValue().getDisplayName());
            }
        });

        adapter.notifyDataSetChanged();
    }

    final class SignerAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            // Reports an empty list until setSigners has run, because signers stays null until
            // then.
            return signers != null ? signers.size() : 0;
        }

        @Override
        public final int getItemViewType(int position) {
            // View type 0 (a SignerItemView with a delete button) is used only for position 0
            // while some identifier is selected. That relies on refreshSigners having sorted the
            // selected entry to the front.
            return selectedSignerIdentifier != null && position == 0 ? 0 : 1;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SignerViewHolder signerViewHolder = (SignerViewHolder) holder;

            Map.Entry<String, Signer> entry = signers.get(position);
            final Signer signer = entry.getValue();
            final String key = entry.getKey();

            signerViewHolder.textView.setText(signer.getDisplayName());

            // The listener is attached on every bind because recycled holders can show a different
            // key each time.
            signerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signerClickListener != null) {
                        signerClickListener.onSignerClicked(key);
                    }
                }
            });

            View itemView = signerViewHolder.itemView;
            if (itemView instanceof SignerItemView) {
                SignerItemView signerItemView = (SignerItemView) itemView;
                // Only the selected row gets a delete action. The callback carries no key because
                // the selected identifier is already known to the caller.
                signerItemView.setOnDeleteButtonClickedListener(new SignerItemView.OnDeleteClickListener() {
                    @Override
                    public final void onDeleteClicked() {
                        if (signerClickListener != null) {
                            signerClickListener.onSignerDeleteClicked();
                        }
                    }
                });
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            View view;

            if (viewType == 0) {
                SignerItemView signerItemView = new SignerItemView(parent.getContext());
                signerItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                view = signerItemView;
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pspdf__signer_list_item, parent, false);
                TextView textView = (TextView) view;
                // Tints the compound drawables of plain rows gray. The selected row is built by
                // SignerItemView instead.
                DrawableTintHelper.tintCompoundDrawables(textView,
                        ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }
            return new SignerViewHolder(view);
        }
    }

    /** The view holder for the signer items. */
    static final class SignerViewHolder extends RecyclerView.ViewHolder {
        @NonNull final TextView textView;

        SignerViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both layouts are expected to contain this TextView id. For the inflated list item,
            // the root view itself is cast to a TextView.
            textView = itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }
    }
}
