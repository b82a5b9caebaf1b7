/*
 * Connects the signer popup list back to AddSignatureView: choosing a signer selects its
 * identifier, deleting clears the selection, and both dismiss the popup.
 */
package com.pspdfkit.framework;

import android.widget.PopupWindow;

import androidx.annotation.NonNull;

final class SignerPopupListener implements SignerListView.OnSignerClickListener {

    final AddSignatureView addSignatureView;
    final PopupWindow window;

    SignerPopupListener(AddSignatureView addSignatureView, PopupWindow window) {
        this.addSignatureView = addSignatureView;
        this.window = window;
    }

    @Override
    public void onSignerClicked(@NonNull String id) {
        // An id missing from the view's signers map also ends with no signer selected.
        addSignatureView.setSignerIdentifier(id);
        window.dismiss();
    }

    @Override
    public void onSignerDeleteClicked() {
        addSignatureView.setSignerIdentifier(null);
        window.dismiss();
    }
}
