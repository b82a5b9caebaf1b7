// Stand-in for the PDF SDK's DefaultFilePickerFragment, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Headless fragment that receives the result of a file picker and hands it to the callback. */
public class DefaultFilePickerFragment extends Fragment {
    @Nullable public Function3<Integer, Integer, Intent, Unit> callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.invoke(requestCode, resultCode == Activity.RESULT_OK ? Activity.RESULT_OK : resultCode, data);
        }
    }
}
