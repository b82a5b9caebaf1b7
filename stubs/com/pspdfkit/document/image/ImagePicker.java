// Stand-in for the PDF SDK's ImagePicker, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

/** Lets the user pick an image from the gallery through a headless fragment. */
public class ImagePicker {

    public interface OnImagePickedListener {
        void onImagePicked(@NonNull Uri imageUri);

        void onImagePickerCancelled();

        void onImagePickerUnknownError();
    }

    private static final int REQUEST_GALLERY = 0x5EC;

    @NonNull private final FragmentManager fragmentManager;
    @NonNull private final String fragmentTag;
    @Nullable private OnImagePickedListener listener;

    public ImagePicker(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        Fragment existing = fragmentManager.findFragmentByTag(fragmentTag);
        if (existing instanceof PickerFragment) {
            ((PickerFragment) existing).picker = this;
        }
    }

    public void setOnImagePickedListener(@Nullable OnImagePickedListener listener) {
        this.listener = listener;
    }

    /** Opens the gallery; the listener hears the result. */
    public void startImageGallery() {
        // This stub only opens the image gallery, while the SDK's ImagePicker can also take a
        // photo with the camera.
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragmentManager.beginTransaction().add(fragment, fragmentTag).commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (RuntimeException e) {
            finish(fragment);
            if (listener != null) {
                listener.onImagePickerUnknownError();
            }
        }
    }

    /** Deletes an image copied to the cache for picking; other uris are left alone. */
    public static void deleteTemporaryFile(@NonNull Context context, @NonNull Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return;
        }
        File file = new File(uri.getPath());
        if (file.getAbsolutePath().startsWith(context.getCacheDir().getAbsolutePath())) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    private void finish(@NonNull Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** Receives the gallery result. */
    public static class PickerFragment extends Fragment {
        @Nullable ImagePicker picker;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_GALLERY || picker == null) {
                return;
            }
            ImagePicker current = picker;
            current.finish(this);
            OnImagePickedListener listener = current.listener;
            if (listener == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                listener.onImagePicked(data.getData());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onImagePickerCancelled();
            } else {
                listener.onImagePickerUnknownError();
            }
        }
    }
}
