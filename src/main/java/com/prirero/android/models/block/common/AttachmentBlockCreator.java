/*
 * Lets a form block take one image or one video attachment, preview it, and return it as the
 * block's input value. The user either picks from the gallery or captures with a camera dialog. A
 * gallery pick is requested by sending a local broadcast, and the one-shot receiver sends the
 * returned image or video URI to showPreviewImage or showPreviewVideo. Images are decoded,
 * recompressed and written to the cache dir off the main thread, then shown. Videos are checked
 * for length, compressed in the background and played in an ExoPlayer. The creator's imageUri and
 * player share state with the view holder's imageUri, videoUri, isVideoPost, videoThumbnail and
 * image tag, which getInputValue later reads; the remove button clears that state and returns to
 * picker mode.
 */
package com.prirero.android.models.block.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.common.util.IOUtils;
import com.google.common.base.Strings;
import com.iceteck.silicompressorr.FileUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;
import com.prirero.android.fragments.dialogs.feed.CameraDialogCallbacks;
import com.prirero.android.fragments.dialogs.feed.CameraDialogFragment;
import com.prirero.android.fragments.dialogs.feed.CompressingVideoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CompressionHelper;
import com.prirero.android.helpers.ExoVideoHelper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AttachmentBlockCreator extends NewBlockCreator<AttachmentContent, AttachmentBlockCreator.AttachmentViewHolder> {
    /**
     * Application instance captured once at class load; it serves as the Context for content
     * resolving, local broadcasts, toasts and metadata retrievers.
     */
    static final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Extra keys mImageReceiver reads from the gallery result intent; if both are present, the
     * image wins.
     */
    public static final String EXTRA_IMAGE_URI = "AttachmentBlockCreator#imageUri";
    public static final String EXTRA_VIDEO_URI = "AttachmentBlockCreator#videoUri";

    /**
     * Action broadcast by requestImageFromGallery to ask for a pick; the picked media comes back
     * under INTENT_PICK_FROM_GALLERY_RESULT.
     */
    public static final String INTENT_PICK_FROM_GALLERY = "AttachmentBlockCreator#PickFromGallery";
    public static final String INTENT_PICK_FROM_GALLERY_RESULT = "AttachmentBlockCreator#PickFromGalleryResult";
    public static final int REQUEST_CODE_PICK_FROM_GALLERY = 10001;

    /**
     * Block directive keys read by themeBlockView for the remove button's text colour and
     * horizontal position.
     */
    private static final String THEME_LABEL_COLOR = "color_label";
    private static final String THEME_BUTTON_GRAVITY = "button_gravity";

    /**
     * URI of the last image picked or captured; getUrl falls back to it when the content has no
     * URL, and clearPreviewStatus resets it to null.
     */
    Uri imageUri;
    /**
     * Created by placePreviewVideo and replaced on each call; paused and resumed with block
     * visibility and released by the video remove button.
     */
    private SimpleExoPlayer exoVideoPlayer;
    private CompressingVideoDialog compressingVideoDialog;

    /**
     * One-shot receiver for a gallery result. It overwrites imageUri even when only a video came
     * back, so a video result leaves imageUri null.
     */
    private BroadcastReceiver mImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Uri imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
            final Uri videoUri = intent.getParcelableExtra(EXTRA_VIDEO_URI);
            // Image
            AttachmentBlockCreator.this.imageUri = imageUri;
            if (AttachmentBlockCreator.this.imageUri != null) {
                showPreviewImage(imageUri);
            }
            // Video
            else if (videoUri != null) {
                showPreviewVideo(videoUri);
            }

            // Unregisters after one result, so each gallery request registers it afresh in
            // requestImageFromGallery's onGranted.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
        }
    };

    AttachmentBlockCreator() {
    }

    /**
     * Keeps the dialog in a field so the video pipeline's error and completion handlers can
     * dismiss it; the dialog is shown only once AppHelper reports a visible activity's fragment
     * manager.
     */
    private void showCompressingVideoDialog() {
        compressingVideoDialog = CompressingVideoDialog.newInstance();
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> compressingVideoDialog.showNow(
                fragmentManager, "FeedCompressVideoDialog"));
    }

    /**
     * Null check covers a dismiss request before any compressing dialog was created.
     */
    private void dismissCompressingVideoDialog() {
        if (compressingVideoDialog != null) {
            compressingVideoDialog.dismiss();
        }
    }

    /**
     * Does nothing until placePreviewVideo has created a player; setPlayWhenReady(false) pauses
     * without releasing.
     */
    private void pauseVideoEventually() {
        if (exoVideoPlayer != null) exoVideoPlayer.setPlayWhenReady(false);
    }


    private void resumeVideoEventually() {
        if (exoVideoPlayer != null) exoVideoPlayer.setPlayWhenReady(true);
    }

    /**
     * Does nothing when no player was ever created.
     */
    private void releaseExoVideoPlayer() {
        if (exoVideoPlayer != null) exoVideoPlayer.release();
    }

    /**
     * Writes the stream to a cache file named by name and returns its absolute path. An
     * IOException is logged and rethrown as IllegalArgumentException, so inside an Rx callable it
     * reaches the subscriber's error handler instead of returning a path.
     */
    private static String safeImageToCache(@NonNull ByteArrayInputStream is,
                                           String name) {
        File image;
        try {
            image = FileHelper.createCacheDirFile(is, name, app);
        } catch (IOException e) {
            String errorMsg = "Unable to send image " + name;
            Timber.e(e, errorMsg);
            throw new IllegalArgumentException(errorMsg, e);
        } finally {
            IOUtils.closeQuietly(is); // Safe to close it here, "ByteArrayInputStream" has empty close method
        }
        return image.getAbsolutePath();
    }

    /**
     * Prefers the URL stored in the block content, for example an already set remote image, and
     * otherwise uses the local imageUri; it returns null when both are absent, which
     * setupBlockView treats as "show the picker".
     */
    private String getUrl() {
        String url = getBlockContent().getUrl();
        if (url == null) url = imageUri != null ? imageUri.toString() : null;
        return url;
    }

    /**
     * Decodes the image on the calling thread, then compresses it and writes it to the cache on
     * the computation scheduler, and hands the cache path to placePreviewImage on the main thread;
     * Rx errors are only logged.
     */
    final void showPreviewImage(Uri uri) {

        try {
            // Decoding happens outside the Observable so a BitmapDecoderException is caught by
            // this try block and shows the retry dialog, instead of reaching the Rx error handler.
            Bitmap imageBitmap = ImageHelper.getImageFromUri(app.getContentResolver(), uri, true);
            Observable.<String>fromCallable(() -> {
                // The cache file name comes from the resolved file path when there is one, so
                // "/sdcard/DCIM/a.jpg" gives "a.jpg"; otherwise the URI's own last segment is
                // used.
                String srcFilePath = FileUtils.getPath(app, uri);
                ByteArrayOutputStream os = ImageHelper.compressBitmap(imageBitmap);
                byte[] buffer = os.toByteArray();
                IOUtils.closeQuietly(os);
                // The compressed bytes are wrapped again as an input stream because
                // safeImageToCache takes a ByteArrayInputStream.
                ByteArrayInputStream is = new ByteArrayInputStream(buffer);
                return safeImageToCache(is, srcFilePath != null
                        ? Uri.parse(srcFilePath).getLastPathSegment() : uri.getLastPathSegment());
            })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::placePreviewImage, Timber::e);
        } catch (BitmapDecoderException e) {
            e.printStackTrace();
            // The dialog uses the block view's context; choosing "try again" restarts the whole
            // gallery flow, including the permission check.
            AlertDialog.Builder builder = new AlertDialog.Builder(viewHolder.blockContentView.getContext());
            builder.setMessage(TrHelper.getInstance()
                                       .find("camera_nav.image_format_not_supported"));
            builder.setPositiveButton(TrHelper.getInstance()
                                              .find("general.try_again"), (dialog, which) -> {
                requestImageFromGallery();
                dialog.dismiss();
            });
            builder.setNegativeButton(TrHelper.getInstance()
                                              .find("general.dismiss"), (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Reads the duration metadata in milliseconds. Missing metadata makes parseLong throw, and
     * showPreviewVideo turns that into the "corrupted or empty" toast. With a 30 s limit (30000
     * ms), a 30500 ms clip returns true and a clip of exactly 30000 ms returns false.
     */
    private boolean isVideoDurationMoreThan(@NonNull Uri uri, long maxLengthInMillis) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(app, uri);

        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = Long.parseLong(durationStr);
        retriever.release();

        return duration > maxLengthInMillis;
    }

    /**
     * The limit is stored in seconds; multiplying by 1000L keeps the arithmetic in long, so 60
     * becomes 60000 without int overflow.
     */
    private long getVideoMaxLengthInMillis() {
        return getBlockContent().getVideoMaxLength() * 1000L;
    }

    /**
     * Reads the width and height metadata as strings and parses them with Integer.valueOf, so
     * missing metadata throws NumberFormatException to the caller; a failed release is only
     * logged.
     */
    private Size getVideoSize(@NonNull Uri uri) {
        String widthStr, heightStr;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(app, uri);

        heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            retriever.release();
        } catch (IOException e) {
            Timber.w(e, "Unable to release the metadata retriever");
        }

        return new Size(Integer.valueOf(widthStr), Integer.valueOf(heightStr));
    }

    /**
     * MINI_KIND asks the framework for a small thumbnail; it returns null when no frame can be
     * read, and getVideoInput then returns an empty string.
     */
    private Bitmap getVideoThumbnail(String srcFilePath) {
        return ThumbnailUtils.createVideoThumbnail(srcFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Runs on the computation scheduler and sets the view holder's isVideoPost and videoThumbnail
     * before compressing; videoUri points at the compressed output only after CompressionHelper
     * returns. The returned path is what placePreviewVideo plays.
     */
    @WorkerThread
    private String compressVideo(Uri uri) {
        viewHolder.isVideoPost = true;

        // The content URI is resolved to a file path because both the thumbnail call and the
        // compressor take paths.
        String srcFilePath = FileUtils.getPath(PrireRoApplication.getInstance(), uri);
        Bitmap videoThumbnail = getVideoThumbnail(srcFilePath);
        viewHolder.videoThumbnail = videoThumbnail;

        // Compressed output goes to a "PrireRo/Videos" folder under the public Pictures directory,
        // which needs external storage write access.
        File outputFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PrireRo/Videos");

        // The source dimensions are passed to the compressor as its width and height.
        Size videoSize = getVideoSize(uri);

        String outputFilePath = CompressionHelper.compressVideo(app,
                                                                srcFilePath,
                                                                outputFolder.getPath(),
                                                                videoSize.getWidth(),
                                                                videoSize.getHeight());
        viewHolder.videoUri = Uri.parse(outputFilePath);

        return outputFilePath;
    }

    /**
     * The length check runs on the calling thread; a clip over the limit only gets a toast naming
     * the limit in seconds. Any exception from the metadata check, such as a missing duration,
     * gives the corrupted-file toast instead.
     */
    private void showPreviewVideo(@NonNull Uri uri) {
        try {
            if (isVideoDurationMoreThan(uri, getVideoMaxLengthInMillis())) {
                // Show error when the video exceeds the configured maximum length
                Toast.makeText(app, "Video cannot last more than " + getBlockContent().getVideoMaxLength() + " sec", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The dialog is dismissed in onComplete and also in the error handler, which
                // logs the failure.
                showCompressingVideoDialog();
                // fromCallable emits one path and then completes, so on success placePreviewVideo
                // runs before the completion handler dismisses the dialog.
                Observable.<String>fromCallable(() -> compressVideo(uri))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::placePreviewVideo, e -> {
                            Timber.e(e);
                            dismissCompressingVideoDialog();
                        }, this::dismissCompressingVideoDialog);
            }
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(app, "Video file is corrupted or empty", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Decodes the cached file and stores its path as the image view's tag, which getImageInput
     * later sends as the data path. The creator's imageUri is also copied into the view holder.
     */
    private void placePreviewImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The preview layout is switched in before the decoded bitmap is set on the image view.
        setImagePreviewMode();
        viewHolder.mImage.setImageBitmap(bitmap);
        viewHolder.mImage.setTag(path);
        viewHolder.imageUri = imageUri;
    }

    /**
     * Builds a new looping player (REPEAT_MODE_ONE) for either a compressed file path or a camera
     * URI path, then switches the layout to video preview.
     */
    final void placePreviewVideo(String path) {
        exoVideoPlayer = ExoVideoHelper.newSimpleInstance(app, path, Player.REPEAT_MODE_ONE);
        viewHolder.playerView.setPlayer(exoVideoPlayer);
        setVideoPreviewMode();
    }

    /**
     * Requests read and write storage permission. On grant it broadcasts the pick request and
     * registers the result receiver. On decline, the settings dialog appears only when the list
     * under key false in the result map is empty.
     */
    private void requestImageFromGallery() {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
                                               @Override
                                               public void onDeclined(HashMap<Boolean, List<String>> hashMap) {
                                                   if (hashMap.get(false)
                                                           .isEmpty()) {
                                                       AlertDialog.Builder builder = new AlertDialog.Builder(app.getCurrentActivity());
                                                       builder.setTitle("Grant permissions");
                                                       builder.setPositiveButton("Settings",
                                                                                 (dialog, which) -> PermissionHelper.openAppSettings());
                                                       builder.setNegativeButton("Cancel", null);
                                                       builder.setMessage("You have to grant access to the storage in order to select a photo");
                                                       builder.show();
                                                   }
                                               }

                                               @Override
                                               public void onGranted() {
                                                   // The result receiver is registered right after the
                                                   // request is sent; it handles one
                                                   // INTENT_PICK_FROM_GALLERY_RESULT and then
                                                   // unregisters itself.
                                                   Intent intent = new Intent(INTENT_PICK_FROM_GALLERY);
                                                   LocalBroadcastManager.getInstance(app)
                                                           .sendBroadcast(intent);
                                                   LocalBroadcastManager.getInstance(app)
                                                           .registerReceiver(mImageReceiver, new IntentFilter(INTENT_PICK_FROM_GALLERY_RESULT));
                                               }
                                           }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        );

    }


    /**
     * Uses the photo-specific remove label and falls back to the generic remove label when it is
     * empty; calling isEmpty needs a non-null photo label.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public String getRemoveImageLabel(AttachmentContent content) {
        if (content.getRemovePhotoLabel().isEmpty()) return content.getRemoveLabel();
        return content.getRemovePhotoLabel();
    }

    /**
     * Same fallback as for images, with the video-specific label.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public String getRemoveVideoLabel(AttachmentContent content) {
        if (content.getRemoveVideoLabel().isEmpty()) return content.getRemoveLabel();
        return content.getRemoveVideoLabel();
    }

    /**
     * Stops playback while the block is hidden; the player and its position stay.
     */
    @Override
    public void onBlockHidden() {
        super.onBlockHidden();
        pauseVideoEventually();
    }

    @Override
    public void onBlockVisible() {
        super.onBlockVisible();
        resumeVideoEventually();
    }

    /**
     * Also drops the gallery receiver, so a pick that arrives after teardown does not update this
     * block.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        LocalBroadcastManager.getInstance(app)
                .unregisterReceiver(mImageReceiver);
    }

    /**
     * Clears the preview bitmap, the content URL and the image and video state. Afterwards getUrl
     * is null, and getInputValue returns an empty string because isVideoPost is false and the
     * image view has no drawable.
     */
    private void clearPreviewStatus() {
        viewHolder.mImage.setImageDrawable(null);
        getBlockContent().setUrl(null);
        imageUri = null;
        viewHolder.isVideoPost = false;
        viewHolder.videoThumbnail = null;
    }

    /**
     * Shows the picker and loads the gallery and camera icons. Each icon load is skipped when its
     * rendered URL is empty or already loading into that view, so re-rendering does not restart
     * it.
     */
    @SuppressLint("CheckResult")
    private void setPickerMode() {
        ImageLoader imageLoader = BlockCreator.getImageLoader();

        viewHolder.mPickerLayout.setVisibility(View.VISIBLE);
        viewHolder.mPreviewLayout.setVisibility(View.GONE);

        String lastRequestedGallery = imageLoader.getLoadingUriForView(viewHolder.mGalleryIcon);
        String galleryIconUrl = optionalRender(getBlockContent().getGalleryIconUrl());
        if (!Strings.isNullOrEmpty(galleryIconUrl) && !galleryIconUrl.equals(lastRequestedGallery)) {
            imageLoader.displayImage(galleryIconUrl, viewHolder.mGalleryIcon, noCacheOptions);
        }
        String lastRequestedCamera = imageLoader.getLoadingUriForView(viewHolder.mCameraIcon);
        String cameraIconUrl = optionalRender(getBlockContent().getCameraIconUrl());
        if (!Strings.isNullOrEmpty(cameraIconUrl) && !cameraIconUrl.equals(lastRequestedCamera)) {
            imageLoader.displayImage(cameraIconUrl, viewHolder.mCameraIcon, noCacheOptions);
        }

        // Resolves the theme's borderless selectable background to a resource id and uses it as
        // the tap feedback for both tiles.
        TypedValue outValue = new TypedValue();
        viewHolder.blockContentView.getContext()
                .getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        viewHolder.rlGallery.setBackgroundResource(outValue.resourceId);
        viewHolder.rlCamera.setBackgroundResource(outValue.resourceId);

        // The camera tile is shown only when the legacy Camera API reports at least one camera.
        if (android.hardware.Camera.getNumberOfCameras() > 0) {
            viewHolder.rlCamera.setVisibility(View.VISIBLE);
            // throttleFirst drops taps within 2000 ms of the first accepted one, which stops a
            // double tap from opening two camera dialogs.
            RxView.clicks(viewHolder.rlCamera)
                    .throttleFirst(2000, TimeUnit.MILLISECONDS)
                    .subscribe(u -> {
                        Bundle extras = new Bundle();
                        int[] cameraIconLocation = new int[2];
                        viewHolder.rlCamera.getLocationOnScreen(cameraIconLocation);
                        // Moves from the tile's top-left screen position to its centre: a tile at
                        // (100, 500) measuring 200x120 gives (200, 560), which is passed as the
                        // event coordinates.
                        cameraIconLocation[0] += viewHolder.rlCamera.getMeasuredWidth() / 2;
                        cameraIconLocation[1] += viewHolder.rlCamera.getMeasuredHeight() / 2;
                        extras.putInt("FeedCameraDialogFragment#EVENT_X", cameraIconLocation[0]);
                        extras.putInt("FeedCameraDialogFragment#EVENT_Y", cameraIconLocation[1]);
                        extras.putInt("FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH", getBlockContent().getVideoMaxLength());
                        extras.putStringArrayList("FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG", getBlockContent().getSupportedTypes());
                        // With no current activity the tap is dropped before any permission
                        // request or screenshot.
                        Activity activity = app.getCurrentActivity();
                        if (activity == null) return;
                        // A bitmap of the whole window's root view is passed to the camera dialog
                        // as its clipping background.
                        extras.putParcelable("CameraDialogFragment#ClippingBackground", ImageHelper.createBitmapFromView(activity.getWindow()
                                                                                                                                .getDecorView()
                                                                                                                                .getRootView()));

                        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
                            @Override
                            public void onDeclined(HashMap<Boolean, List<String>> grantState) {
                                // The dialog appears only when the list under key false is empty.
                                // Its message depends on the first entry under key true; for any
                                // other permission, such as RECORD_AUDIO, the dialog shows without
                                // a message.
                                if (!grantState.get(false)
                                        .isEmpty()) {
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(app.getCurrentActivity());
                                builder.setTitle("Grant permissions");
                                builder.setPositiveButton("Settings",
                                                          (dialog, which) -> PermissionHelper.openAppSettings());
                                builder.setNegativeButton("Cancel", null);
                                switch (grantState.get(true)
                                        .get(0)) {
                                    case Manifest.permission.CAMERA:
                                        builder.setMessage("You have to grant Camera permissions in order to take a photo");
                                        break;
                                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                        builder.setMessage("You have to grant Storage permissions in order to take a photo");
                                        break;
                                }

                                builder.show();
                            }

                            @Override
                            public void onGranted() {
                                // The dialog is shown through the activity captured at tap time,
                                // not the supplied fragment manager, and only when that activity
                                // is an AppCompatActivity.
                                AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
                                    CameraDialogFragment dialogFragment = new CameraDialogFragment();
                                    dialogFragment.setArguments(extras);
                                    dialogFragment.setCameraDialogCallbacks(new CameraDialogCallbacks() {
                                        @Override
                                        public void onImageAvailable(Uri uri) {
                                            viewHolder.isVideoPost = false;
                                            imageUri = uri;
                                            showPreviewImage(imageUri);
                                        }

                                        @Override
                                        public void onVideoAvailable(Uri uri, Bitmap thumbnail) {
                                            viewHolder.isVideoPost = true;
                                            viewHolder.videoUri = uri;
                                            viewHolder.videoThumbnail = thumbnail;
                                            placePreviewVideo(uri.getPath());
                                        }
                                    });
                                    if (activity instanceof AppCompatActivity) {
                                        dialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "FeedCameraDialog");
                                    }
                                });
                            }
                        }, Manifest.permission.CAMERA,
                                                           Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                           Manifest.permission.RECORD_AUDIO);
                    });
        } else {
            viewHolder.rlCamera.setVisibility(View.GONE);
        }

        // Gallery taps are not throttled, unlike camera taps.
        viewHolder.rlGallery.setOnClickListener((v) -> requestImageFromGallery());
    }

    /**
     * Hides the picker and loads the rendered getUrl result through the image loader, skipping the
     * load when it is empty or already loading into the view. The remove button then clears state
     * and returns to the picker.
     */
    private void setImagePreviewMode() {
        ImageLoader imageLoader = BlockCreator.getImageLoader();

        viewHolder.mPickerLayout.setVisibility(View.GONE);
        viewHolder.mPreviewLayout.setVisibility(View.VISIBLE);

        String lastRequestedImage = imageLoader.getLoadingUriForView(viewHolder.mImage);
        String url = optionalRender(getUrl());
        if (!Strings.isNullOrEmpty(url) && !url.equals(lastRequestedImage)) {
            imageLoader.displayImage(url, viewHolder.mImage, noCacheOptions);
        }

        viewHolder.mRemoveBtn.setText(optionalRender(getRemoveImageLabel(getBlockContent())));
        viewHolder.mRemoveBtn.setOnClickListener(v -> {
            clearPreviewStatus();
            setPickerMode();
        });
    }

    /**
     * Unlike image preview, nothing is loaded here; the remove button releases the player before
     * clearing state.
     */
    private void setVideoPreviewMode() {
        viewHolder.mPickerLayout.setVisibility(View.GONE);
        viewHolder.mPreviewLayout.setVisibility(View.VISIBLE);

        viewHolder.mRemoveBtn.setText(optionalRender(getRemoveVideoLabel(getBlockContent())));
        viewHolder.mRemoveBtn.setOnClickListener(v -> {
            releaseExoVideoPlayer();
            clearPreviewStatus();
            setPickerMode();
        });
    }

    /**
     * Picks the initial mode from getUrl alone: a content URL or an earlier imageUri restores
     * image preview, and a video is never restored here.
     */
    @Override
    public AttachmentBlockCreator setupBlockView() {
        super.setupBlockView();

        if (TextUtils.isEmpty(getUrl())) {
            setPickerMode();
        } else {
            setImagePreviewMode();
        }
        return this;
    }

    /**
     * The label colour directive is rendered as a Mustache template against rv before parsing. A
     * button_gravity of "right" or "center" is mapped to a gravity and any other value falls back
     * to left. The cast relies on the remove button's parent being a LinearLayout.
     */
    @Override
    public AttachmentBlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();
        if (blockDirectives.has(THEME_LABEL_COLOR)) {
            viewHolder.mRemoveBtn.setTextColor(BlockCreator.themeHelper.parseColor(MustacheHelper.execute(blockDirectives
                                                                                                                  .path(THEME_LABEL_COLOR)
                                                                                                                  .asText(), rv))
                                                       .intValue());
        }
        if (blockDirectives.has(THEME_BUTTON_GRAVITY)) {
            String positionValue = blockDirectives.path(THEME_BUTTON_GRAVITY)
                    .asText();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.mRemoveBtn.getLayoutParams();
            switch (positionValue) {
                case "right":
                    params.gravity = Gravity.RIGHT;
                    break;
                case "center":
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                default:
                    params.gravity = Gravity.LEFT;
                    break;
            }
            viewHolder.mRemoveBtn.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Carries the picked media for form submission; the public fields are written by the creator
     * and read by getInputValue.
     */
    public static class AttachmentViewHolder extends BlockCreator.BlockViewHolder {
        public Uri imageUri;
        public Uri videoUri;
        public boolean isVideoPost;
        public Bitmap videoThumbnail;
        private RelativeLayout mPickerLayout;
        private LinearLayout mPreviewLayout;
        private RelativeLayout rlGallery;
        private RelativeLayout rlCamera;
        private AppCompatImageView mGalleryIcon;
        private AppCompatImageView mCameraIcon;
        private AppCompatImageView mImage;
        private Button mRemoveBtn;
        private PlayerView playerView;

        public AttachmentViewHolder(ViewGroup group) {
            super(group);

            mPickerLayout = group.findViewById(R.id.rlPicker);
            mPreviewLayout = group.findViewById(R.id.llPreview);
            rlGallery = group.findViewById(R.id.rlGallery);
            rlCamera = group.findViewById(R.id.rlCamera);
            mGalleryIcon = group.findViewById(R.id.ivGallery);
            mCameraIcon = group.findViewById(R.id.ivCamera);
            mImage = group.findViewById(R.id.ivImage);
            mRemoveBtn = group.findViewById(R.id.btnRemove);
            playerView = group.findViewById(R.id.pvVideo);
        }

        /**
         * Returns a map describing the video or image, or an empty string when nothing is
         * attached.
         */
        @Override
        public Object getInputValue() {
            if (isVideoPost) {
                return getVideoInput();
            }
            return getImageInput();
        }

        /**
         * With no thumbnail it returns an empty string. Otherwise it writes the compressed
         * thumbnail to the cache under the last segment of videoUri and builds a map with the
         * thumbnail entry plus the video path, content type and size.
         */
        private Object getVideoInput() {
            if (videoThumbnail == null) return "";

            HashMap<String, Object> videoParams = new HashMap<>();
            int thumbWidth = videoThumbnail.getWidth();
            int thumbHeight = videoThumbnail.getHeight();
            // For a 480x640 portrait thumbnail the ratio is 0.75, giving 900x1200. For 640x360 it
            // is about 1.778, giving 1200x675. A square thumbnail takes the else branch and gives
            // 1200x1200.
            double ratio = thumbWidth / (double) thumbHeight;
            int newWidth;
            int newHeight;
            int newSize = 1200;

            // Scale so that the longer side becomes newSize, keeping the aspect ratio
            if (thumbHeight > thumbWidth) {
                newWidth = (int) (newSize * ratio);
                newHeight = newSize;
            } else {
                newWidth = newSize;
                newHeight = (int) (newSize / ratio);
            }

            ByteArrayOutputStream os = ImageHelper.compressBitmap(videoThumbnail);
            byte[] buffer = os.toByteArray();
            ByteArrayInputStream is = new ByteArrayInputStream(buffer);
            String safeImagePath = safeImageToCache(is, videoUri.getLastPathSegment());

            HashMap<String, Object> thumbnailParams = new HashMap<>();
            thumbnailParams.put("content_type", "image/jpeg");
            thumbnailParams.put("data", safeImagePath);

            // These scaled numbers are used both as the thumbnail size and as the video size.
            HashMap<String, Integer> previewDimensions = new HashMap<>();
            previewDimensions.put("height", newHeight);
            previewDimensions.put("width", newWidth);
            thumbnailParams.put("size", previewDimensions);

            videoParams.put("thumbnail", thumbnailParams);
            // If filling the video fields fails, the error is logged and the map is returned with
            // the thumbnail and whatever was added before the failure.
            try {
                videoParams.put("data", videoUri.toString());
                videoParams.put("content_type", "video/mp4");

                HashMap<String, Integer> dimensions = new HashMap<>();
                dimensions.put("height", newHeight);
                dimensions.put("width", newWidth);
                videoParams.put("size", dimensions);
            } catch (Exception e) {
                Timber.e(e);
            }

            return videoParams;
        }

        /**
         * Needs both a drawable and a non-empty tag, which placePreviewImage sets to the cache
         * path; the bitmap is read through a BitmapDrawable cast.
         */
        private Object getImageInput() {
            if (mImage.getDrawable() == null ||
                    mImage.getTag() == null ||
                    mImage.getTag()
                            .toString()
                            .isEmpty()) {
                return "";
            }

            return generateImageInputParams(((BitmapDrawable) mImage.getDrawable()).getBitmap(), mImage.getTag()
                    .toString());
        }


        /**
         * Both size key pairs take the bitmap's own dimensions: a 1080x1920 bitmap gives width and
         * image_width 1080, and height and image_height 1920.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        public HashMap<String, Object> generateImageInputParams(@NonNull Bitmap bitmap,
                                                                String safeImagePath) {
            HashMap<String, Object> imageParams = new HashMap<>();
            imageParams.put("content_type", "image/jpeg");
            imageParams.put("data", safeImagePath);
            // The same path is also provided under 'image_data'
            imageParams.put("image_data", safeImagePath);

            HashMap<String, Integer> previewDimensions = new HashMap<>();
            previewDimensions.put("image_height", bitmap.getHeight());
            previewDimensions.put("image_width", bitmap.getWidth());
            previewDimensions.put("height", bitmap.getHeight());
            previewDimensions.put("width", bitmap.getWidth());

            imageParams.put("size", previewDimensions);

            return imageParams;
        }

        @Override
        protected int getBlockTitleId() {
            return 0;
        }
    }
}
