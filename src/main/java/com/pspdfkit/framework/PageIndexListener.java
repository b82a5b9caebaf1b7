/*
 * Callback that receives the new page index whenever it changes.
 */
package com.pspdfkit.framework;

import androidx.annotation.IntRange;

public interface PageIndexListener {
    void onPageIndexChanged(@IntRange(from = 0) int pageIndex);
}
