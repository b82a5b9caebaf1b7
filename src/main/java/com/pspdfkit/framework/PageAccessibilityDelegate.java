package com.pspdfkit.framework;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;

import java.util.concurrent.locks.Lock;

/**
 * A View accessibility delegate that allows accessibility services like talkback to receive the
 * text content of individual document pages.
 */
public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final InternalDocument pageTextProvider;

    private final int pageIndex;

    public PageAccessibilityDelegate(@NonNull InternalDocument doc, @IntRange(from = 0) int pageIndex) {
        pageTextProvider = doc;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);

        // Evaluates the event description; the result is not used.
        (new Object[1])[0] = event.toString();

        final Lock lock = pageTextProvider.getLock();
        // tryLock keeps the UI thread from blocking while the document is busy; the event then
        // simply carries no page text.
        if (!lock.tryLock()) {
            return;
        }
        try {
            final String pageText = pageTextProvider.getPageText(pageIndex);

            // Null or empty page text is not added, so the event carries no blank entry.
            if (!TextUtils.isEmpty(pageText)) {
                event.getText().add(pageText);
            }
        } finally {
            lock.unlock();
        }
    }
}
