// Stand-in for the PDF SDK's ShareTarget, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An app that can receive a shared document, with the action used to reach it. */
public class ShareTarget {
    @NonNull private final ShareAction shareAction;
    @NonNull private final String packageName;
    @NonNull private final String label;
    @Nullable private final Drawable icon;

    public ShareTarget(@NonNull ShareAction shareAction, @NonNull String packageName, @NonNull String label, @Nullable Drawable icon) {
        this.shareAction = shareAction;
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    @NonNull
    public ShareAction getShareAction() {
        return shareAction;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }
}
