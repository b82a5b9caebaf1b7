// Stand-in for the PDF SDK's ThumbnailItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThumbnailItemView extends android.widget.FrameLayout {
    public void setItemLabelText(String arg0) { }
    public void setItemLabelStyle(int arg0) { }
    public void setItemLabelBackground(int arg0) { }
    public void setHighlighted(boolean arg0) { }
    public void setThumbnailDrawable(android.graphics.drawable.Drawable arg0) { }
    public android.widget.ImageView getThumbnailView() { return null; }
    public ThumbnailItemView(Context arg0) {
        super(arg0);
    }
    public Drawable getThumbnailDrawable() { return null; }
}
