// Stand-in for the PDF SDK's SharingMenu, which is not served: only the members the tree calls.
package com.pspdfkit.ui.actionmenu;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.document.sharing.ShareTarget;

/** Action menu whose entries are apps to share with. */
public class SharingMenu extends ActionMenu {

    public interface SharingMenuListener {
        void performShare(@NonNull ShareTarget shareTarget);
    }

    @NonNull private final SharingMenuListener listener;

    public SharingMenu(@NonNull Context context, @NonNull SharingMenuListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Shares with the picked target. */
    public void onShareTargetPicked(@NonNull ShareTarget shareTarget) {
        listener.performShare(shareTarget);
    }
}
