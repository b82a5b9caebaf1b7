// Stand-in for the PDF SDK's NativeFormManager, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/** The core's form store. Without the core a document has no form fields. */
public class NativeFormManager {
    /** The form fields of each document provider. */
    @NonNull
    public ArrayList<ArrayList<NativeFormField>> getFormFields() {
        return new ArrayList<>();
    }

    @NonNull
    public NativeTabOrder getTabOrderForProvider(int documentProviderIndex) {
        return new NativeTabOrder(null);
    }
}
