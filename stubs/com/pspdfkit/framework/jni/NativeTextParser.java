// Stand-in for the PDF SDK's NativeTextParser, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

import java.util.ArrayList;

/** Reads text of a page. Without the core there is no text. */
public class NativeTextParser {
    @NonNull
    public String textForRange(int start, int end) {
        return "";
    }

    @NonNull
    public String getTextForRanges(@NonNull ArrayList<Range> ranges) {
        return "";
    }
}
