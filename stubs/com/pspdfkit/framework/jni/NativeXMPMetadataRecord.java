// Stand-in for the PDF SDK's NativeXMPMetadataRecord, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/** One XMP value: a single string or a list of key/value maps. */
public final class NativeXMPMetadataRecord {
    @Nullable final String mSingleValue;
    @Nullable final ArrayList<HashMap<String, String>> mMultipleValues;

    public NativeXMPMetadataRecord(@Nullable String singleValue, @Nullable ArrayList<HashMap<String, String>> multipleValues) {
        this.mSingleValue = singleValue;
        this.mMultipleValues = multipleValues;
    }

    @Nullable
    public String getSingleValue() {
        return mSingleValue;
    }

    @Nullable
    public ArrayList<HashMap<String, String>> getMultipleValues() {
        return mMultipleValues;
    }
}
