// Stand-in for the PDF SDK's ThumbnailItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ThumbnailItemView {
    public void setItemLabelText(String arg0) { }
    public void setItemLabelStyle(int arg0) { }
    public void setItemLabelBackground(int arg0) { }
    public void setHighlighted(boolean arg0) { }
    public void setThumbnailDrawable(ColorDrawable arg0) { }
    public Object getThumbnailView() { return null; }
    public void setTag(Integer arg0) { }
    public ThumbnailItemView(Context arg0) { }
    public Drawable getThumbnailDrawable() { return null; }
    public Object getTag() { return null; }
}
