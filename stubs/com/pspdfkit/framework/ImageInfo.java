// Stand-in for the PDF SDK's ImageInfo, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

public class ImageInfo {
    public static ImageInfo fromUri(Context arg0, Uri arg1) { return null; }
    public int width;
    public int height;
    public String mimeType;
    public int orientation;
}
