/*
 * Builds a dialog with no frame and no title that fills the whole window, shows the bitmap given
 * to newInstance, and closes on a tap. The bitmap is kept in the fragment arguments rather than a
 * field, so the view can be rebuilt from them when the fragment is created again.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.prirero.android.R;

/**
 * Displays an expanded feed image over the whole screen; a tap on it closes the dialog.
 */
public class FullscreenImageDialogFragment extends DialogFragment {

    public static final String ARGS_IMAGE = "image";

    private ImageView imageView;

    public static FullscreenImageDialogFragment newInstance(@NonNull Bitmap image) {
        // Fails fast on a null image, because the image is read back from arguments in
        // onCreateView with no check.
        Preconditions.checkNotNull(image, "Image is NULL!");

        FullscreenImageDialogFragment fragment = new FullscreenImageDialogFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable under ARGS_IMAGE; onCreateView reads it back under the same key.
        args.putParcelable(ARGS_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built in onCreateDialog, so the style and theme
        // take effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, which happens only after this
        // method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without this the dialog window would wrap its content instead of covering the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_image_fullscreen, container, false);
        imageView = view.findViewById(R.id.ivFullScreen);
        Bitmap image = getArguments().getParcelable(ARGS_IMAGE);
        imageView.setImageBitmap(image);
        // A tap on the image or on the area around it dismisses the dialog.
        view.setOnClickListener(v -> dismiss());
        imageView.setOnClickListener(v -> dismiss());
        return view;
    }
}
