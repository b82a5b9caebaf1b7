/*
 * Runs a full-screen camera dialog on the legacy android.hardware.Camera API: a tap on the capture
 * button takes a photo that is shown for accept or reject, and a long press records a video that
 * ends on a second tap, the back key or the countdown. The surface callback drives the camera:
 * surfaceChanged enters capture mode or restarts the preview, and enterPreviewMode releases the
 * camera while a still is on screen. Photos are decoded and rotated on a worker thread, then saved
 * as JPEG with EXIF orientation and registered in the MediaStore. Videos are started, stopped and
 * compressed on RxJava's single scheduler thread before their URI and thumbnail reach
 * CameraDialogCallbacks. The mode field and the isRecording, isCameraWorking and disableAutoFocus
 * flags are shared by these paths, and the camera is unlocked for MediaRecorder and locked back
 * before it is released.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.google.common.base.Verify;
import com.google.common.io.Files;
import com.jakewharton.rxbinding2.view.RxView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.camera.FocusTarget;
import com.prirero.android.fragments.dialogs.OrientationAwareDialogFragment;
import com.prirero.android.helpers.CameraHelper;
import com.prirero.android.helpers.CompressionHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static java.lang.Math.abs;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

/**
 * Dialog fragment whose camera lifecycle follows the preview surface and onPause; rotation offsets
 * and the display come from OrientationAwareDialogFragment.
 */
public class CameraDialogFragment
		extends OrientationAwareDialogFragment {

	/**
	 * Argument keys: the length and type list are read in onCreateView, the reveal point in
	 * onCreateView and dismissWithAnimation, and the clipping bitmap in onCreateDialog.
	 */
	public static final String MAX_VIDEO_RECORDING_LENGTH_ARG = "FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH";
	public static final String MEDIA_SUPPORTED_TYPES_ARG = "FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG";
	public static final String REVEAL_FROM_X_ARG = "FeedCameraDialogFragment#EVENT_X";
	public static final String REVEAL_FROM_Y_ARG = "FeedCameraDialogFragment#EVENT_Y";
	/**
	 * Bundle key for a Bitmap used as the window background; onCreateDialog removes it after the
	 * first use.
	 */
	public static final String CLIPPING_BACKGROUND = "CameraDialogFragment#ClippingBackground";
	/**
	 * Milliseconds, shared by the opening reveal and the closing conceal animation.
	 */
	public static final int REVEAL_CONCEAL_ANIMATION_DURATION = 600;
	/**
	 * Pattern for photo file names and MediaStore titles, so names change once per second.
	 */
	public static final String DATE_FORMAT = "yyyy.MM.dd HH-mm-ss";
	public static final String DEFAULT_SAVE_DIRECTORY = "PrireRo";
	/**
	 * Relative to the public Pictures directory, as resolved in saveImageAndReturnResult.
	 */
	public static final String PHOTOS_FOLDER = DEFAULT_SAVE_DIRECTORY + "/Photos";
	public static final String PHOTO_FILE_FORMAT = ".jpg";

	private static final int FOCUS_PRIORITY_MULTIPLIER = 10;

	public static final int ROTATION_ANIMATION_DURATION = 400;

	/**
	 * Divided by 5 for the capture-button throttle, giving 400 ms between accepted clicks.
	 */
	public static final int THROTTLE_DURATION = 2000;

	/**
	 * The mode field stays null until the first enterCaptureMode; surfaceChanged sends that null
	 * case to enterCaptureMode.
	 */
	private enum Mode {CAPTURE, PREVIEW}

	private Camera camera;

	/**
	 * Read in openCamera, adjusted in setCameraParameters and applied to the camera in one
	 * setParameters call at its end.
	 */
	private Camera.Parameters cameraParameters;

	private MediaRecorder mediaRecorder;

	/**
	 * Holds CAMERA_FACING_BACK or CAMERA_FACING_FRONT and is passed directly to Camera.open as the
	 * id.
	 */
	private int cameraId;

	/**
	 * Filled in openCamera; its facing and orientation feed getRotationAngle, the photo mirror
	 * step and the video orientation hint.
	 */
	private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

	private SurfaceView cameraPreviewSurface;
	private ImageView imagePreview;

	private Mode mode;

	private ImageView captureButton;
	private TextView captureLabel;
	private ImageView acceptPreviewButton;
	private ImageView rejectPreviewButton;
	private TextView videoCountdown;
	private LinearLayout recordingCountdownLayout;
	private ProgressBar progressBar;
	private ImageView switchCameraButton;

	private FrameLayout cameraFrame;

	/**
	 * Full-size capture on screen in preview mode, kept so surfaceChanged can return to preview
	 * after the surface is recreated.
	 */
	private Bitmap previewBitmap;
	/**
	 * Chosen in setCameraParameters; sets the camcorder frame size and the compression target
	 * size.
	 */
	private Camera.Size optimalVideoSize;
	private CamcorderProfile camcorderProfile;
	/**
	 * Raw MediaRecorder output; deleted once the compressed copy and thumbnail exist, or when
	 * recording is aborted.
	 */
	private File outputMediaVideoFile;
	/**
	 * Made from the raw file before it is deleted and handed to onVideoAvailable with the URI.
	 */
	private Bitmap videoThumbnail;

	private TimeInterpolator rotateInterpolator = new AnticipateOvershootInterpolator();

	/**
	 * True between a successful startPreview and the next stop or release; openCamera uses it to
	 * skip reopening the same camera.
	 */
	private boolean previewStarted;
	/**
	 * Set while a photo is being taken or a recording starts, so further capture clicks return
	 * early.
	 */
	private boolean isCameraWorking;
	/**
	 * Blocks tap-to-focus while a shot or recording is in progress.
	 */
	private boolean disableAutoFocus = false;
	/**
	 * Set to true on the single scheduler thread in startRecordVideo and read on the main thread
	 * by the back key, capture click and onPause.
	 */
	private boolean isRecording;

	private ViewGroup view;

	private CameraDialogCallbacks cameraDialogCallbacks;

	private Disposable startRecordVideoTaskDisposable;
	private Disposable recordingCountdownDisposable;
	private Disposable stopRecordVideoAndDismissDisposable;
	/**
	 * Focus indicator on screen; it is also passed to camera.autoFocus as the callback.
	 */
	private FocusTarget focusTarget;

	/**
	 * Default 30; used for MediaRecorder.setMaxDuration and the countdown length.
	 */
	private int maxVideoRecordingLengthSeconds = 30;

	/**
	 * An empty list allows both photos and videos; otherwise the entries "image" and "video"
	 * enable each kind.
	 */
	private ArrayList<String> mediaSupportedTypesList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A clipping bitmap becomes the window background; removing it from the arguments makes a
		// recreated dialog fall back to the primary theme colour.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (getArguments() != null && getArguments().get(CLIPPING_BACKGROUND) != null) {
			dialog.getWindow().setBackgroundDrawable(
					new BitmapDrawable(getResources(), (Bitmap)getArguments().get(CLIPPING_BACKGROUND)));
			getArguments().remove(CLIPPING_BACKGROUND);
		} else {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Themer.getColorPrimary()));
		}
		// Consumes the back key: a running recording is stopped and delivered, otherwise the
		// dialog conceals toward the reveal point.
		dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isRecording) {
					stopRecordVideoAndDismiss();
				} else {
					dismissWithAnimation(true);
				}
				return true;
			}
			return false;
		});

		return dialog;
	}

	@SuppressLint({"CheckResult", "ClickableViewAccessibility"})
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup)inflater.inflate(R.layout.fragment_feed_camera, container, true);
		// Each new view starts on the back camera.
		cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

		cameraPreviewSurface = view.findViewById(R.id.cameraView);
		cameraFrame = view.findViewById(R.id.cameraPreviewFrame);
		recordingCountdownLayout = view.findViewById(R.id.llRecordingCountdown);
		videoCountdown = recordingCountdownLayout.findViewById(R.id.tvCountdown);
		acceptPreviewButton = view.findViewById(R.id.btnAcceptPreview);
		rejectPreviewButton = view.findViewById(R.id.btnRejectPreview);
		progressBar = view.findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_IN);
		// The surface callback opens, restarts and releases the camera as the surface comes and
		// goes.
		cameraPreviewSurface.getHolder().addCallback(cameraSurfaceCallback);
		cameraPreviewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		imagePreview = view.findViewById(R.id.imagePreview);

		captureButton = view.findViewById(R.id.btnCapture);
		captureLabel = view.findViewById(R.id.tvCaptureLabel);
		switchCameraButton = view.findViewById(R.id.btnSwitchCameras);

		if (getArguments() != null) {
			// The reveal waits for the first layout, when measured sizes exist, and removes its
			// listener so it runs once. The end radius is the view diagonal, so the circle covers
			// the view from any start point; a 1080x1920 view gives sqrt(1166400 + 3686400), about
			// 2203.
			if (getArguments().get(REVEAL_FROM_X_ARG) != null && getArguments().get(REVEAL_FROM_Y_ARG) != null) {
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						v.removeOnLayoutChangeListener(this);
						Animator anim = ViewAnimationUtils.createCircularReveal(v,
								getArguments().getInt(REVEAL_FROM_X_ARG),
								getArguments().getInt(REVEAL_FROM_Y_ARG),
								0,
								(float)sqrt(CameraDialogFragment.this.view.getMeasuredWidth() * CameraDialogFragment.this.view.getMeasuredWidth() + CameraDialogFragment.this.view.getMeasuredHeight() * CameraDialogFragment.this.view.getMeasuredHeight()))
								.setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
						anim.setInterpolator(new AccelerateInterpolator());
						anim.start();
					}
				});
			}

			// Falls back to 30 seconds when the argument is absent.
			maxVideoRecordingLengthSeconds = getArguments().getInt(MAX_VIDEO_RECORDING_LENGTH_ARG, 30);
			if (getArguments().getStringArrayList(MEDIA_SUPPORTED_TYPES_ARG) != null) {
				mediaSupportedTypesList = getArguments().getStringArrayList(MEDIA_SUPPORTED_TYPES_ARG);
			}
		}

		initListeners();
		return view;
	}

	@SuppressLint({"CheckResult", "ClickableViewAccessibility"})
	private void initListeners() {
		// Always returns false, so the surface never consumes the touch; focusing is attempted
		// only in capture mode with auto focus enabled.
		cameraPreviewSurface.setOnTouchListener((v, event) -> {
			// We don't want to perform auto focus while we are taking a shot / recording a video
			if (!disableAutoFocus && mode == Mode.CAPTURE) {
				focusAtTouchEvent(event);
				return false;
			}
			return false;
		});

		// Clicks stop at detach. During recording a click stops and delivers the video; otherwise
		// the click is ignored while the camera is busy, photos are not allowed or no camera is
		// open. The progress bar appears only after a stop or a capture start, since the ignored
		// case returns first.
		RxView.clicks(captureButton)
				.takeUntil(RxView.detaches(captureButton))
				.throttleFirst(THROTTLE_DURATION / 5, TimeUnit.MILLISECONDS)
				.subscribe(o -> {
					if (isRecording) {
						disposeRecordingCountdown();
						this.stopRecordVideoAndDismiss();
					} else if (isCameraWorking || !canTakePictures() || camera == null) {
						return;
					} else {
						takeCameraPictureTask();
					}
					showProgressBar();
				});

		// The long-press recorder is registered only when videos are allowed.
		if (canTakeVideos()) {
			showCaptureLabel();

			RxView.longClicks(captureButton)
					.subscribe(o -> {
						if (!isRecording) {
							orientationListener.saveRotationOffset();
							disableAutoFocus = true;
							isCameraWorking = true;

							animateViews(View.GONE, switchCameraButton, captureLabel);

							// Preparing the recorder runs on Schedulers.single(), the same single
							// thread used by stopRecordVideoAndDismiss, so starting and stopping
							// cannot overlap.
							startRecordVideoTaskDisposable = Observable.fromCallable(() -> startRecordVideo())
									.subscribeOn(Schedulers.single())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(b -> {
										// On a failed start the flags and hidden controls are
										// restored so a photo or another recording can follow.
										if (!b) {
											disableAutoFocus = false;
											isCameraWorking = false;
											animateViews(View.VISIBLE, switchCameraButton, captureLabel);
											return;
										}
										// Switches to the recording icon, shows the full length,
										// then starts the per-second countdown.
										updateCaptureButtonBackground(true);
										setCountDownTextValue();
										startRecordingCountdown();
									}, Timber::e);
						}
					});
		}
	}

	/**
	 * Builds and animates the focus indicator at the touch point, rotated by the rotation
	 * compensation minus the display rotation in degrees, and adds it to the root view;
	 * focusAtTouchEvent removes the previous one.
	 */
	private FocusTarget animateFocusTarget(Point point) {
		FocusTarget focusTarget = new FocusTarget.Animator(getActivity(), point).animate();
		focusTarget.setRotation(getRotationCompensation(orientationListener.getCurrentRotationOffset()) - CameraHelper.surfaceOrientationToDegrees(display.getRotation()));
		view.addView(focusTarget);
		return focusTarget;
	}

	/**
	 * Runs the reveal in reverse, from the view diagonal as radius down to 0, centred on the
	 * reveal point or the view centre, and dismisses when it ends. Without reveal arguments or a
	 * view it dismisses at once.
	 */
	private void dismissWithAnimation(boolean returnToClickPoint) {
		if (getArguments() != null
				&& getArguments().get(REVEAL_FROM_X_ARG) != null
				&& getArguments().get(REVEAL_FROM_Y_ARG) != null
				&& getView() != null) {
			int x = returnToClickPoint ? getArguments().getInt(REVEAL_FROM_X_ARG) : getView().getMeasuredWidth() / 2;
			int y = returnToClickPoint ? getArguments().getInt(REVEAL_FROM_Y_ARG) : getView().getMeasuredHeight() / 2;
			float diameter = (float)sqrt(getView().getMeasuredWidth() * getView().getMeasuredWidth() + getView().getMeasuredHeight() * getView().getMeasuredHeight());
			Animator anim = ViewAnimationUtils.createCircularReveal(getView(), x, y, diameter, 0).setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					dismiss();
				}
			});
			anim.start();
		} else {
			this.dismiss();
		}
	}

	/**
	 * Locks the activity orientation and keeps the screen on while the camera is visible; onPause
	 * undoes both.
	 */
	@Override public void onResume() {
		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * An active recording is aborted: the raw file is deleted and the recording UI and flags
	 * reset. The recorder is released before the camera because releaseMediaRecorder locks the
	 * camera back, which needs it still open.
	 */
	@Override public void onPause() {
		super.onPause();
		if (isRecording) {
			deleteNonCompressedVideoFile();
			resetVideoRecordingLayout();
			isRecording = false;
			disableAutoFocus = false;
			isCameraWorking = false;
		}
		releaseMediaRecorder();
		releaseCamera();

		if (getActivity() != null) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * True only when the raw file existed and was deleted.
	 */
	private boolean deleteNonCompressedVideoFile() {
		return outputMediaVideoFile.exists() && outputMediaVideoFile.delete();
	}

	/**
	 * Stops the countdown, hides it, restores the idle icon and shows the capture label again.
	 */
	private void resetVideoRecordingLayout() {
		disposeRecordingCountdown();
		hideRecordingCountdown();
		updateCaptureButtonBackground(false);
		showCaptureLabel();
	}

	/**
	 * Animates the five on-screen controls to the given angle; ViewPropertyAnimator starts on its
	 * own, so no start call is needed.
	 */
	private void rotateViews(int degrees) {
		captureButton.animate()
				.rotation(degrees)
				.setDuration(ROTATION_ANIMATION_DURATION)
				.setInterpolator(rotateInterpolator);
		switchCameraButton.animate()
				.rotation(degrees)
				.setDuration(ROTATION_ANIMATION_DURATION)
				.setInterpolator(rotateInterpolator);
		rejectPreviewButton.animate()
				.rotation(degrees)
				.setDuration(ROTATION_ANIMATION_DURATION)
				.setInterpolator(rotateInterpolator);
		acceptPreviewButton.animate()
				.rotation(degrees)
				.setDuration(ROTATION_ANIMATION_DURATION)
				.setInterpolator(rotateInterpolator);
		recordingCountdownLayout.animate()
				.rotation(degrees)
				.setDuration(ROTATION_ANIMATION_DURATION)
				.setInterpolator(rotateInterpolator);
	}

	/**
	 * Rotation changes from the orientation-aware base class turn the controls instead of relaying
	 * out the screen.
	 */
	@Override
	public void onRotation(int degrees) {
		rotateViews(degrees);
	}

	private SurfaceHolder.Callback cameraSurfaceCallback = new SurfaceHolder.Callback() {
		@Override public void surfaceCreated(SurfaceHolder holder) {
			// Sets the current offset without animation when the surface appears.
			captureButton.setRotation(orientationListener.getCurrentRotationOffset());
			switchCameraButton.setRotation(orientationListener.getCurrentRotationOffset());
			rejectPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
			acceptPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
		}

		@Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// No surface, nothing to do
			if (holder.getSurface() == null) return;

			// Re-entering preview with the same bitmap only refreshes previewBitmap, since
			// enterPreviewMode returns early in preview mode. In capture mode the preview restarts
			// only when surfaceDestroyed released the camera and cleared previewStarted. A null
			// mode, or preview without a bitmap, goes to capture mode.
			if (mode == Mode.PREVIEW && previewBitmap != null) {
				enterPreviewMode(new Bitmap[] {previewBitmap});
			} else if (mode == Mode.CAPTURE) {
				if (!previewStarted) {
					startCameraPreview();
				}
			} else {
				enterCaptureMode();
			}
		}

		@Override public void surfaceDestroyed(SurfaceHolder holder) {
			releaseCamera();
		}
	};

	/**
	 * Runs on the single scheduler thread. The thumbnail is taken from the raw file before it is
	 * deleted, and the compressed copy is written at optimalVideoSize. A null return, such as when
	 * stop() failed and the raw file was removed, makes RxJava 2's fromCallable signal an error,
	 * so stopRecordVideoAndDismiss takes its error path.
	 */
	@Nullable
	private Uri compressVideoAndRemoveOriginalOne() {
		// Directory for the compressed video
		File compressedVideoStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrireRo/Videos");

		if (outputMediaVideoFile.exists()) {
			String compressedVideoFilePath = CompressionHelper.compressVideo(PrireRoApplication.getInstance(),
					outputMediaVideoFile.getPath(), compressedVideoStorageDir.getPath(),
					optimalVideoSize.width, optimalVideoSize.height);
			videoThumbnail = getVideoThumbnail(outputMediaVideoFile);

			//save it to the MediaStore
			ContentValues values = new ContentValues();
			String title = new SimpleDateFormat(DATE_FORMAT).format(new Date());
			values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Video.Media.TITLE, title);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			deleteNonCompressedVideoFile();
			// Each video is renamed to the fixed name the feed's video storage takes the local video
			// from. On failure the URI is parsed from an empty string.
			final String renamedVideoFilePath = renameVideoFile(compressedVideoFilePath);
			// The MediaStore row points at the renamed file, or at the compressed path when
			// renaming returned an empty string.
			values.put(MediaStore.Video.Media.DATA,
					renamedVideoFilePath.isEmpty() ? compressedVideoFilePath : renamedVideoFilePath);
			PrireRoApplication.getInstance().getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			final Uri uri = Uri.parse(renamedVideoFilePath);

			return uri;
		} else {
			return null;
		}
	}

	/**
	 * Does nothing when already capturing. mode is set last, after the preview starts and the
	 * capture controls are shown; the label is shown only when videos are allowed.
	 */
	private void enterCaptureMode() {
		if (mode == Mode.CAPTURE) return;

		startCameraPreview();
		if (canTakeVideos()) {
			animateViews(View.VISIBLE, switchCameraButton, captureButton, captureLabel);
		} else {
			animateViews(View.VISIBLE, switchCameraButton, captureButton);
		}

		animateViews(View.GONE, rejectPreviewButton, acceptPreviewButton);

		switchCameraButton.bringToFront();
		captureButton.bringToFront();
		// Clears the black background that showProgressBar put over the surface.
		cameraPreviewSurface.setBackgroundColor(0);
		// With fewer than two cameras the switch button is hidden and gets no click listener.
		if (Camera.getNumberOfCameras() < 2) {
			switchCameraButton.setVisibility(View.GONE);
		} else {
			switchCameraButton.setOnClickListener( view -> switchCameras());
		}
		mode = Mode.CAPTURE;
	}

	/**
	 * The one-element array lets the reject listener clear the shared slot. A null bitmap returns
	 * to capture mode; otherwise the camera is stopped and released while the still is on screen.
	 */
	private void enterPreviewMode(final Bitmap[] bitmaps) {
		if (bitmaps[0] == null) {
			enterCaptureMode();
			return;
		}

		// Updated before the mode check so a repeated call in preview mode keeps the latest
		// bitmap.
		previewBitmap = bitmaps[0];
		if (mode == Mode.PREVIEW) return;

		stopCameraPreview();
		releaseCamera();
		animateViews(View.GONE, switchCameraButton, captureButton);
		animateViews(View.VISIBLE, rejectPreviewButton, acceptPreviewButton);

		acceptPreviewButton.bringToFront();
		rejectPreviewButton.bringToFront();

		// The scaled copy is both shown in the preview and saved on accept
		final Bitmap scaledBitmap = ImageHelper.scaleBitmap(previewBitmap);
		imagePreview.setImageBitmap(scaledBitmap);
		acceptPreviewButton.setOnClickListener(view -> saveImageAndReturnResult(scaledBitmap));
		// Reject frees the capture, clears the preview image and reopens the camera through
		// enterCaptureMode.
		rejectPreviewButton.setOnClickListener(view -> {
			bitmaps[0].recycle();
			bitmaps[0] = null;
			previewBitmap.recycle();
			previewBitmap = null;
			System.gc();
			imagePreview.setImageBitmap(null);
			enterCaptureMode();
		});
		mode = Mode.PREVIEW;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under Pictures/PrireRo/Photos, stores the
	 * orientation in EXIF and the MediaStore, passes the inserted URI to the callbacks and
	 * dismisses from the view centre. On an I/O error it logs and the dialog stays open.
	 */
	private void saveImageAndReturnResult(Bitmap bitmap) {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PHOTOS_FOLDER);

		mediaStorageDir.mkdirs();

		FileOutputStream photoOutputStream = null;

		try {
			String title = new SimpleDateFormat(DATE_FORMAT).format(new Date());
			File photoFile = new File(mediaStorageDir, title + PHOTO_FILE_FORMAT);

			photoOutputStream = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOutputStream);

			ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
			// Saved offset plus display rotation in degrees, wrapped to 0..359; for example 270 +
			// 90 gives 360 % 360 = 0.
			int exifOrientation = (orientationListener.getSavedRotationOffset() + CameraHelper.surfaceOrientationToDegrees(
					display.getRotation())) % 360;

			// Store the orientation in the EXIF data of the file
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(CameraHelper.degreesToExifOrientation(exifOrientation)));
			exif.saveAttributes();

			//save it to the MediaStore
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, exifOrientation);
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
			Uri uri = PrireRoApplication.getInstance().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// Pass the uri on to the callbacks
			if (cameraDialogCallbacks != null) {
				cameraDialogCallbacks.onImageAvailable(uri);
			}
			dismissWithAnimation(false);
		} catch (FileNotFoundException e) {
			PrireRoLog.e(this.getClass().getName(), "Could not open file: ", e);
		} catch (IOException e) {
			PrireRoLog.e(this.getClass().getName(), "Error while I/O on file: ", e);
		} finally {
			if (photoOutputStream != null) {
				try {
					photoOutputStream.close();
				} catch (IOException e) {
					PrireRoLog.e(CameraDialogFragment.class.getName(), "Could not close FileOutputStream: ", e);
				}
			}
		}
	}

	/**
	 * Does nothing when openCamera failed. Example: a 1080x1920 portrait display with a back
	 * camera at orientation 90 and ROTATION_0 gives angle 90, so the target ratio is 1920/1080,
	 * about 1.778, and a 16:9 picture size is preferred. The preview size is matched to that
	 * capture ratio, and the frame height becomes view width times preview ratio, 1080 * 1.778 =
	 * 1920.
	 */
	private void setCameraParameters() {
		if (camera != null && cameraParameters != null) {
			int angle = getRotationAngle();
			camera.setDisplayOrientation(angle);
			cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			// Sets 20 as the preview frame rate.
			cameraParameters.setPreviewFrameRate(20);

			Point displaySize = new Point();
			display.getSize(displaySize);

			float targetRatio;

			if (angle == 0 || angle == 180) {
				targetRatio = (float)displaySize.x / displaySize.y;
			} else {
				targetRatio = (float)displaySize.y / displaySize.x;

			}

			Camera.Size optimalCaptureSize = getOptimalCaptureSize(targetRatio);
			cameraParameters.setPictureSize(optimalCaptureSize.width, optimalCaptureSize.height);

			float captureRatio = (float)optimalCaptureSize.width / optimalCaptureSize.height;

			Camera.Size optimalPreviewSize = getOptimalPreviewSize(captureRatio);
			cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

			// The video size follows the surface's current size, not the display ratio used above.
			optimalVideoSize = getOptimalVideoSize(cameraPreviewSurface.getWidth(), cameraPreviewSurface.getHeight());

			initCamcorderProfile(optimalVideoSize);

			double previewRatio = (double)optimalPreviewSize.width / optimalPreviewSize.height;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cameraFrame.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = (int)(view.getWidth() * previewRatio);
			cameraFrame.setLayoutParams(params);

			camera.setParameters(cameraParameters);
		}
	}

	/**
	 * Starts from the high-quality profile and overrides only the frame size, keeping its bitrates
	 * and codecs.
	 */
	private void initCamcorderProfile(Camera.Size optimalVideoSize) {
		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		camcorderProfile.videoFrameWidth = optimalVideoSize.width;
		camcorderProfile.videoFrameHeight = optimalVideoSize.height;
	}

	/**
	 * Flags are set before takePicture so clicks and tap-to-focus are blocked until the
	 * main-thread handler clears them. Only the JPEG callback is supplied, and decoding runs on a
	 * new thread off the main thread.
	 */
	private void takeCameraPictureTask() {
		orientationListener.saveRotationOffset();
		disableAutoFocus = true;
		isCameraWorking = true;
		camera.takePicture(null, null, null, (data, camera) -> {
			new Thread(() -> {
				// Scale and flip bitmap
				Bitmap realCapture;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Options for image size estimation
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int imageMaxSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
				int imageMinSize = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
				int screenMaxSize = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredWidth() : view
						.getMeasuredHeight();
				int screenMinSize = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredHeight() : view
						.getMeasuredWidth();
				// Smaller of the long-side and short-side integer ratios; a 4000x3000 image on a
				// 1920x1080 view gives min(2, 2) = 2 and decodes 2000x1500. A result of 0 is
				// handled by BitmapFactory as 1.
				int sampleSize = min(imageMaxSize / screenMaxSize, imageMinSize / screenMinSize);

				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

				Matrix bitmapTransformMatrix = new Matrix();
				int angle = getRotationAngle();

				// When taking image with front camera we have to flip it near vertical axis.
				// But we also must mind where are on the surface of tilt circle. If 'home button' is
				// in the bottom part in this case angle is shifted by 180 degrees.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// shift is 180 only when the saved offset minus display.getRotation() is
					// exactly 0 or 180; for example 90 - 0 = 90 gives 0.
					int shift = orientationListener.getSavedRotationOffset() - display.getRotation() != 0 &&
							orientationListener.getSavedRotationOffset() - display.getRotation() != 180 ? 0 : 180;
					angle = (angle + shift) % 360;
					bitmapTransformMatrix.postScale(-1, 1); // Vertical
				}

				// preRotate keeps the mirror scale set just above for the front camera and turns the
				// image before it is flipped, so the flip is about the upright image's vertical axis.
				bitmapTransformMatrix.preRotate(angle);
				realCapture = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
						originalBitmap.getHeight(), bitmapTransformMatrix, true);

				// createBitmap can return the source itself when nothing changes, so the original
				// is recycled only when a new bitmap was made.
				if (!originalBitmap.equals(realCapture)) {
					originalBitmap.recycle();
				}

				// View and flag updates go back to the main thread before preview mode starts.
				new Handler(Looper.getMainLooper()).post(() -> {
					disableAutoFocus = false;
					progressBar.setVisibility(View.GONE);
					isCameraWorking = false;
					enterPreviewMode(new Bitmap[] {realCapture});
				});
			}).start();
		});
	}

	/**
	 * Returns the first size whose width/height equals the target exactly; otherwise the smallest
	 * ratio difference, with ties kept on the earlier size. Resolution plays no part. For target
	 * 1.333, 1920x1080 (1.778) loses to 1440x1080 (1.333). An empty list gives null.
	 */
	private Camera.Size getOptimalPreviewSize(float targetRatio) {
		int bestIndex = -1;
		float bestDiff = Float.MAX_VALUE;

		List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
		if (previewSizes == null) {
			throw new RuntimeException("According to docs at least one size must be provided");
		}
		for (int i = 0, previewSizesSize = previewSizes.size(); i < previewSizesSize; i++) {
			Camera.Size pictureSize = previewSizes.get(i);
			if ((float)pictureSize.width / pictureSize.height == targetRatio) {
				return pictureSize;
			}

			if (abs(targetRatio - (float)pictureSize.width / pictureSize.height) < bestDiff) {
				bestDiff = abs(targetRatio - (float)previewSizes.get(i).width / previewSizes.get(i).height);
				bestIndex = i;
			}
		}
		return bestIndex == -1 ? null : previewSizes.get(bestIndex);
	}

	/**
	 * Same ratio-only choice as getOptimalPreviewSize, over the supported picture sizes.
	 */
	private Camera.Size getOptimalCaptureSize(float targetRatio) {
		int bestIndex = -1;
		float bestDiff = Float.MAX_VALUE;

		List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
		if (pictureSizes == null) {
			throw new RuntimeException("According to docs at least one size must be provided");
		}
		for (int i = 0, pictureSizesSize = pictureSizes.size(); i < pictureSizesSize; i++) {
			Camera.Size pictureSize = pictureSizes.get(i);
			if ((float)pictureSize.width / pictureSize.height == targetRatio) {
				return pictureSize;
			}

			if (abs(targetRatio - (float)pictureSize.width / pictureSize.height) < bestDiff) {
				bestDiff = abs(targetRatio - (float)pictureSizes.get(i).width / pictureSizes.get(i).height);
				bestIndex = i;
			}
		}
		return bestIndex == -1 ? null : pictureSizes.get(bestIndex);
	}

	/**
	 * Candidates must also be preview sizes, compared by width and height. Within 0.1 of the
	 * surface ratio, the height closest to the surface height wins; for a 1920x1080 surface,
	 * 1920x1080 beats 1280x720. If none fits the ratio, only the height is compared, and null
	 * results when no video size is also a preview size.
	 */
	private Camera.Size getOptimalVideoSize(int width, int height) {
		List<Camera.Size> videoSizes = cameraParameters.getSupportedVideoSizes();
		List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
		double targetRatio = (double)width / height;

		// Without separate video sizes the preview sizes are used
		if (videoSizes == null) {
			videoSizes = previewSizes;
		}

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Closest height among sizes matching the aspect ratio
		for (Camera.Size size : videoSizes) {
			if (abs((double)size.width / size.height - targetRatio) > 0.1 || !(abs(size.height - height) < minDiff)
					|| !previewSizes.contains(size)) {
				continue;
			}
			minDiff = abs(size.height - height);
			optimalSize = size;
		}

		// No size matches the aspect ratio, ignore it
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : videoSizes) {
				if (abs(size.height - height) < minDiff && previewSizes.contains(size)) {
					minDiff = abs(size.height - height);
					optimalSize = size;
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Maps a square of plus or minus size pixels around an ACTION_DOWN point into the camera's
	 * -1000..1000 area space. On a 1080-wide surface, x = 540 and size 75 give left 465 * 2000 /
	 * 1080 - 1000 = -139 and right 615 * 2000 / 1080 - 1000 = 138. Any other action returns an
	 * empty rect.
	 */
	private Rect calculateTapArea(MotionEvent event, @IntRange(from = 1, to = 500) int size) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();

			float rectSize = size;
			Rect rect = new Rect((int)(x - rectSize), (int)(y - rectSize), (int)(x + rectSize), (int)(y + rectSize));
			return new Rect(rect.left * 2000 / cameraPreviewSurface.getWidth() - 1000,
					rect.top * 2000 / cameraPreviewSurface.getHeight() - 1000,
					rect.right * 2000 / cameraPreviewSurface.getWidth() - 1000,
					rect.bottom * 2000 / cameraPreviewSurface.getHeight() - 1000);
		}
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * Runs on the single scheduler thread; a failed prepare releases the recorder, which also
	 * locks the camera back.
	 */
	private boolean startRecordVideo() {
		if (prepareVideoRecorder()) {
			mediaRecorder.start();
			isRecording = true;
			return true;
		} else {
			releaseMediaRecorder();
			return false;
		}
	}

	/**
	 * Follows the order MediaRecorder requires: unlock the camera, attach it, set both sources
	 * before the profile, then output file, limits and prepare. An early false return leaves the
	 * recorder and the unlocked camera for startRecordVideo to release and relock.
	 */
	private boolean prepareVideoRecorder() {
		mediaRecorder = new MediaRecorder();

		camera.unlock();
		mediaRecorder.setCamera(camera);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		if (camcorderProfile == null) {
			Timber.w("Camcorder Profile is NULL, has it been initialized?");
			return false;
		}

		mediaRecorder.setProfile(camcorderProfile);

		outputMediaVideoFile = getOutputMediaVideoFile();
		if (outputMediaVideoFile == null) {
			Timber.w("OutputMediaVideoFile is NULL!");
			return false;
		}

		mediaRecorder.setOutputFile(outputMediaVideoFile.getPath());
		// Seconds to milliseconds, so 30 becomes 30000.
		mediaRecorder.setMaxDuration(maxVideoRecordingLengthSeconds * 1000);

		// Permanently set portrait orientation
		if (orientationListener.getCurrentRotationOffset() != 0) {
			mediaRecorder.setOrientationHint(0);
		} else {
			mediaRecorder.setOrientationHint(cameraInfo.orientation);
		}

		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Timber.w("IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Timber.w("IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * Returns null when external storage is not mounted or the Pictures/PrireRo/Videos directory
	 * cannot be created.
	 */
	private File getOutputMediaVideoFile() {
		// External storage must be mounted
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrireRo/Videos");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Timber.w("failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
	}

	/**
	 * Back switches to front only when the device reports a front camera; the preview is then
	 * stopped, the camera released and reopened so openCamera uses the new id.
	 */
	private void switchCameras() {
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		} else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		stopCameraPreview();
		releaseCamera();
		startCameraPreview();
	}

	/**
	 * Runs on the single scheduler thread. stop() throws when no valid data was recorded, such as
	 * right after start, and then the raw file is deleted so compression finds nothing. The camera
	 * is relocked and released before the slow compression starts.
	 */
	@Nullable
	private Uri stopRecordAndCompressVideo() {
		try {
			mediaRecorder.stop();
		} catch (RuntimeException ex) {
			Timber.d("RuntimeException: stop() is called immediately after start()");
			deleteNonCompressedVideoFile();
		}
		releaseMediaRecorder();
		// take camera access back from MediaRecorder
		if (camera != null) {
			camera.lock();
		}
		isRecording = false;
		releaseCamera();

		return compressVideoAndRemoveOriginalOne();
	}

	/**
	 * fromCallable emits one URI and completes, so onComplete resets the icon and dismisses after
	 * onVideoAvailable; the error path also dismisses.
	 */
	private void stopRecordVideoAndDismiss() {
		stopRecordVideoAndDismissDisposable = Observable.fromCallable(() -> stopRecordAndCompressVideo())
				.subscribeOn(Schedulers.single())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(uri -> {
					cameraDialogCallbacks.onVideoAvailable(uri, videoThumbnail);
				}, throwable -> {
					Timber.e(throwable);
					updateCaptureButtonBackground(false);
					dismissWithAnimation(false);
				}, () -> {
					updateCaptureButtonBackground(false);
					dismissWithAnimation(false);
				});
	}

	/**
	 * Builds a MINI_KIND frame from the video path; ThumbnailUtils gives null when no frame can be
	 * read.
	 */
	private Bitmap getVideoThumbnail(File file) {
		final Bitmap thumb = ThumbnailUtils
				.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

		return thumb;
	}

	/**
	 * Moves the compressed file to Pictures/PrireRo/Videos/file.mp4 with Guava's Files.move,
	 * replacing any earlier file of that name. Returns its absolute path, or an empty string after
	 * an IOException.
	 */
	private String renameVideoFile(final String filePath) {
		String input = filePath;

		try {
			final File application = new File(input);
			final File root = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrireRo/Videos");
			final File external = new File(root, "file.mp4");

			Files.move(application, external);

			return external.getAbsolutePath();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return new String("");
	}

	private void setCountDownTextValue() {
		// Guava's Verify throws VerifyException for lengths below one second; otherwise 30 shows
		// as "00:30".
		Verify.verify(maxVideoRecordingLengthSeconds >= 1, "Video max recording seconds less than one second!");
		videoCountdown.setText(DateUtils.formatElapsedTime(maxVideoRecordingLengthSeconds));
	}

	/**
	 * Ticks carry 0 to n-1, each a second apart, and map to n down to 1. The value 1 arrives on
	 * the n-th second and triggers the stop, the same time as the recorder's max duration. Ticks
	 * start on RxJava's computation scheduler and are observed on the main thread.
	 */
	private void startRecordingCountdown() {
		recordingCountdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
				.take(maxVideoRecordingLengthSeconds)
				.map(aLong -> maxVideoRecordingLengthSeconds - aLong)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(aLong -> {
					videoCountdown.setText(DateUtils.formatElapsedTime(aLong));
					if (aLong == 1) {
						showProgressBar();
						stopRecordVideoAndDismiss();
					}
				}, Timber::e);

		animateViews(View.VISIBLE, recordingCountdownLayout);
	}

	private void disposeRecordingCountdown() {
		if (recordingCountdownDisposable != null) {
			recordingCountdownDisposable.dispose();
		}
	}

	private void hideRecordingCountdown() {
		recordingCountdownLayout.setVisibility(View.GONE);
	}

	/**
	 * The parameter, not the isRecording field, picks the icon.
	 */
	private void updateCaptureButtonBackground(boolean isRecording) {
		if (isRecording) {
			captureButton.setImageResource(R.drawable.button_recording_camera);
		} else {
			captureButton.setImageResource(R.drawable.button_camera);
		}
	}

	/**
	 * Views already in the wanted state are skipped, so repeated calls do not restart their
	 * animations.
	 */
	private void animateViews(int visibility, View... views) {
		for (View view : views) {
			if (view.getVisibility() != visibility) {
				view.startAnimation(CameraHelper.createViewStateAnimation(view, visibility));
			}
		}
	}

	/**
	 * Covers the surface in black and hides the controls while a capture is processed.
	 */
	private void showProgressBar() {
		cameraPreviewSurface.setBackgroundColor(Color.BLACK);
		progressBar.setVisibility(View.VISIBLE);

		animateViews(View.GONE, captureButton, switchCameraButton, captureLabel, recordingCountdownLayout);
	}

	private void showCaptureLabel() {
		captureLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing without a recorder, so it can be called more than once; the camera is relocked
	 * after MediaRecorder releases it.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			// clear recorder configuration
			mediaRecorder.reset();
			// release the recorder object
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				// Lock camera for later use i.e taking it back from MediaRecorder
				camera.lock();
			}
		}
	}

	/**
	 * Skips opening only when the same id is open and previewing. A failed open is logged and
	 * later preview calls end in their catch blocks.
	 */
	private void openCamera(int id) {
		// Nothing to do if the requested camera is already previewing
		if (camera != null && previewStarted && cameraId == id) {
			return;
		}

		cameraId = id;

		try {
			camera = Camera.open(id);
			Camera.getCameraInfo(id, cameraInfo);

			cameraParameters = camera.getParameters();
		} catch (RuntimeException e) {
			PrireRoLog.e(CameraDialogFragment.class.getCanonicalName(), "Error while creating camera: " + e.getMessage());
		}
	}

	/**
	 * Empty list allows both kinds; otherwise the "image" entry is required.
	 */
	private boolean canTakePictures() {
		return mediaSupportedTypesList.isEmpty() || mediaSupportedTypesList.contains("image");
	}

	private boolean canTakeVideos() {
		return mediaSupportedTypesList.isEmpty() || mediaSupportedTypesList.contains("video");
	}

	/**
	 * Opens and configures the camera, then attaches the holder; any exception, including from a
	 * camera that failed to open, clears previewStarted and is logged.
	 */
	private void startCameraPreview() {
		openCamera(cameraId);
		setCameraParameters();
		try {
			camera.setPreviewDisplay(cameraPreviewSurface.getHolder());
			camera.startPreview();
			previewStarted = true;
		} catch (Exception e) {
			previewStarted = false;
			PrireRoLog.e(CameraDialogFragment.class.getCanonicalName(), "Unable to start camera preview: " + e.getMessage());
		}
	}

	private void startFaceDetection() {
	}

	/**
	 * Exceptions, including a missing camera, are logged instead of thrown.
	 */
	private void stopCameraPreview() {
		try {
			camera.stopPreview();
			previewStarted = false;
		} catch (Exception e) {
			PrireRoLog.e(CameraDialogFragment.class.getCanonicalName(), "Unable to stop camera preview: " + e.getMessage());
		}
	}

	/**
	 * Releasing also clears previewStarted so the next surfaceChanged or openCamera opens the
	 * camera again.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.release(); // release the camera for other applications
			camera = null;
			previewStarted = false;
		}
	}

	/**
	 * The image path skips delivery when no callbacks are set.
	 */
	public void setCameraDialogCallbacks(CameraDialogCallbacks cameraDialogCallbacks) {
		this.cameraDialogCallbacks = cameraDialogCallbacks;
	}

	/**
	 * Cancels the previous focus and indicator, then focuses only when FOCUS_MODE_AUTO is
	 * supported. When focus areas are allowed, the tap square is given weight 1000, the top of the
	 * 1..1000 range. Parameters are read fresh from the camera rather than from cameraParameters.
	 */
	private void focusAtTouchEvent(MotionEvent event) {
		if (camera != null) {
			camera.cancelAutoFocus();

			if (focusTarget != null) {
				view.removeView(focusTarget);
				focusTarget = null;
			}

			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				if (!parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				if (parameters.getMaxNumFocusAreas() > 0) {
					Rect rect = calculateTapArea(event, 75);

					java.util.List<Camera.Area> focusAreas = new ArrayList<>();
					focusAreas.add(new Camera.Area(rect, 1000));

					parameters.setFocusAreas(focusAreas);
				}

				try {
					camera.setParameters(parameters);
					camera.startPreview();
					focusTarget = animateFocusTarget(new Point((int)event.getX(), (int)event.getY()));
					camera.autoFocus(focusTarget);
				} catch (Exception e) {
					PrireRoLog.e(CameraDialogFragment.class.getName(), "Unable to set camera parameters: ", e);
				}
			}
		}
	}

	/**
	 * Turns the display rotation into degrees and combines it with the sensor orientation. Back
	 * camera at 90 with ROTATION_0 gives (90 - 0 + 360) % 360 = 90. Front camera at 270 with
	 * ROTATION_0 gives (360 - 270) % 360 = 90, the front formula undoing the mirror.
	 */
	private int getRotationAngle() {
		int rotation = display.getRotation();
		int angle = 0;

		switch (rotation) {
			case Surface.ROTATION_90:
				angle = 90;
				break;
			case Surface.ROTATION_180:
				angle = 180;
				break;
			case Surface.ROTATION_270:
				angle = 270;
				break;
		}

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - ((cameraInfo.orientation + angle) % 360)) % 360;
		} else { // back-facing
			return (cameraInfo.orientation - angle + 360) % 360;
		}
	}
}
