package com.prirero.android.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

import java.util.List;
import java.util.Locale;

/**
 * Class to provide various device related utilities.
 */
public class DeviceHelper {

	/**
	 * Holds a partial wake lock and a high-performance WiFi lock together for the duration of a
	 * data load; both are acquired on construction and released together.
	 */
	public static class DataLoadingLock {

		private final PowerManager.WakeLock eventLoadingWakeLock;

		/**
		 * Feel free to use this lock if you need to acquire WiFi more persistently.
		 * Keep call to <code>releaseIfHeld</code> in onStop method of your Activity
		 */
		private final WifiManager.WifiLock eventLoadingWiFiLock;

		/**
		 * Checking isHeld first makes this safe to call more than once or after the system has
		 * dropped a lock, since releasing an unheld lock throws.
		 */
		public void releaseIfHeld() {
			if (eventLoadingWakeLock.isHeld()) {
				eventLoadingWakeLock.release();
			}
			if (eventLoadingWiFiLock.isHeld()) {
				eventLoadingWiFiLock.release();
			}
		}

		/**
		 * Tags are derived from the caller's name, e.g. tag "EventSync" gives "EventSyncWakeLock"
		 * and "EventSyncWiFiLock", so the two locks can be told apart per caller.
		 */
		private DataLoadingLock(Context context, String tag) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			eventLoadingWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag + "WakeLock");
			// The wake lock is acquired in the constructor, so every instance is handed out
			// already held; callers own the matching releaseIfHeld.
			eventLoadingWakeLock.acquire();

			// The WiFi service is taken from the application context rather than the given
			// context, so the lock does not hold a reference to an Activity.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			eventLoadingWiFiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag + "WiFiLock");
			eventLoadingWiFiLock.acquire();
		}
	}

	public static final DisplayMetrics mDisplayMetrics;

	public static final float mDensity;

	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

	private static String languageNewIsoCode, localeString;

	private static Locale locale;

	static {
		mDisplayMetrics = mApp.getApplicationContext().getResources().getDisplayMetrics();
		mDensity = mDisplayMetrics.density;
	}

	/**
	 * @return Enum representation of device form factor (Phone / Tablet)
	 */
	public static DeviceFormFactor getDeviceFormFactor() {

		DeviceFormFactor formFactor;

		boolean isTablet = mApp.isTablet();

		if (isTablet) {
			// Whether a tablet counts as small comes from a resource flag, so it can differ by
			// resource qualifiers.
			boolean isSmallTablet = mApp.getResources().getBoolean(R.bool.small_tablet);

			if (isSmallTablet) {
				formFactor = DeviceFormFactor.SMALL_TABLET;
			} else {
				formFactor = DeviceFormFactor.BIG_TABLET;
			}
		} else {
			formFactor = DeviceFormFactor.PHONE;
		}

		return formFactor;
	}

	/**
	 * @return string concatenation of device manufacturer and model name
	 */
	public static String getDeviceLongName() {
		return getDeviceManufacturer() + " " + getDeviceModelName();
	}

	/**
	 * Get manufacturer name
	 *
	 * @return manufacturer name
	 */
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Get model number
	 *
	 * @return model number
	 */
	public static String getDeviceModelName() {
		return Build.MODEL;
	}

	/**
	 * @return String representation of current device orientation as specified by {@link android.content.res.Configuration}
	 */
	public static String getDeviceOrientationString() {
		int orientation = mApp.getResources().getConfiguration().orientation;
		String orientationString = "undefined";

		switch (orientation) {
		case android.content.res.Configuration.ORIENTATION_PORTRAIT:
			orientationString = "portrait";
			break;
		case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
			orientationString = "landscape";
			break;
		}

		return orientationString;
	}

	/**
	 * Returns the resolution of the current device screen - pixels
	 *
	 * @return Device resolution represented as "width X height" - pixels
	 */
	public static String getDeviceResolution() {
		return "" + mDisplayMetrics.widthPixels + " X " + mDisplayMetrics.heightPixels;
	}


	/**
	 * Generates an acquired LoadingLock.
	 * <em>Don't forget</em> to always call releaseIfHeld on the returned lock.
	 * The best place to do call the release is in onStop method
	 *
	 * This implementation uses 'partial wake lock' only, if necessary, full wake lock can be added.
	 * @param context context used to obtain the power and WiFi services
	 * @param simpleName prefix for the lock tags
	 * @return acquired loading lock based on partial lock implementation
	 */
	public static DataLoadingLock getLock(Context context, String simpleName) {
		return new DataLoadingLock(context, simpleName);
	}
	/**
	 * @return The Android API these device is running on
	 */
	public static int getOsApi() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return The Android Codename for the API of this device (e.g. OREO), or the release string if unknown
	 */
	public static String getOsCodename() {
		String codename;

		// Only API levels 21 to 28 have fixed names; any other level falls back to the raw release
		// string, so results are not a uniform format.
		switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.LOLLIPOP:
				codename = "LOLLIPOP";
				break;
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				codename = "LOLLIPOP_MR1";
				break;
			case Build.VERSION_CODES.M:
				codename = "MARSHMALLOW";
				break;
			case Build.VERSION_CODES.N:
				codename = "NOUGAT";
				break;
			case Build.VERSION_CODES.N_MR1:
				codename = "NOUGAT_MR1";
				break;
			case Build.VERSION_CODES.O:
				codename = "OREO";
				break;
			case Build.VERSION_CODES.O_MR1:
				codename = "OREO_MR1";
				break;
			case Build.VERSION_CODES.P:
				codename = "PIE";
				break;
			default:
				codename = Build.VERSION.RELEASE;
				break;
		}

		return codename;
	}

	/**
	 * @return The Android version string for the OS this device is running on
	 */
	public static String getOsVersion() {

		String version;

		// Versions for API 21 to 28 are hard-coded; other levels return Build.VERSION.RELEASE as
		// reported by the device.
		switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.LOLLIPOP:
				version = "5.0";
				break;
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				version = "5.1";
				break;
			case Build.VERSION_CODES.M:
				version = "6.0";
				break;
			case Build.VERSION_CODES.N:
				version = "7.0";
				break;
			case Build.VERSION_CODES.N_MR1:
				version = "7.1";
				break;
			case Build.VERSION_CODES.O:
				version = "8.0";
				break;
			case Build.VERSION_CODES.O_MR1:
				version = "8.1";
				break;
			case Build.VERSION_CODES.P:
				version = "9.0";
				break;
			default:
				version = Build.VERSION.RELEASE;
				break;
		}

		return version;
	}

	/**
	 * Returns a convenient string text representing the device's density
	 *
	 * @return String representation of device density
	 */
	public static String getReadableDensity() {
		String readableDensity;

		int density = mDisplayMetrics.densityDpi;

		// Only the six standard buckets get names; any other density, such as 420, is returned as
		// its number, e.g. "420".
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			readableDensity = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			readableDensity = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			readableDensity = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			readableDensity = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			readableDensity = "xxhdpi";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			readableDensity = "xxxhdpi";
			break;
		default:
			readableDensity = String.valueOf(density);
		}

		return readableDensity;
	}

	/**
	 * @param activity activity whose default display is measured
	 * @return Screen width
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Returns the language used in the system
	 *
	 * @return The language used in the system
	 */
	public static String getSystemDefaultLanguage() {
		return getSystemDefaultLocale().getLanguage();
	}

	public static String getSystemIso639Language() {

		// Computed once and cached; only clearCachedValues resets it, so a locale change is not
		// seen until then.
		if (DeviceHelper.languageNewIsoCode == null) {

			String inputIsoLanguage = DeviceHelper.getSystemDefaultLocale().getLanguage();
			DeviceHelper.languageNewIsoCode = convertNewIsoCodes(inputIsoLanguage);
		}

		return DeviceHelper.languageNewIsoCode;
	}

	/**
	 * Shares the value of getSystemIso639Language, so it returns the converted code such as "he",
	 * not a full locale string.
	 */
	public static String getSystemDefaultLocaleString() {
		if (localeString == null) {
			DeviceHelper.localeString = DeviceHelper.getSystemIso639Language();
		}
		return localeString;
	}

	/**
	 * Returns the default locale used in the system
	 *
	 * @return the default locale used in the system
	 */
	static public Locale getSystemDefaultLocale() {
		// Cached on first call; Locale.getDefault() is not consulted again until clearCachedValues
		// runs.
		if (DeviceHelper.locale == null) {
			DeviceHelper.locale = Locale.getDefault();
		}
		return DeviceHelper.locale;
	}

	public static String getOsType() {
		return "android";
	}

	/**
	 * Return User Agent string
	 *
	 * @param context Context for web view
	 * @return User agent string
	 */
	public static String getWebViewUserAgent(@NonNull Context context) {
		// Creates a WebView on every call, so this must run on a thread allowed to create views
		// and costs a full view construction each time.
		WebView webView = new WebView(context);
		return webView.getSettings().getUserAgentString();
	}

	public static boolean hasCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		// Requires both at least one camera reported by CameraManager and the FEATURE_CAMERA
		// system feature before reporting a camera.
		if (numberOfCameras(context) > 0) {
			return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		}
		return false;
	}

	public static boolean hasTelephony(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean hasVoiceRecognition(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		return activities.size() != 0;
	}

	public static void hideKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isBluetoothOn(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		return adapter != null && adapter.isEnabled();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isDeviceSecure(Context context) {
		// Below API 23 the keyguard query is unavailable, so older devices always report as not
		// secure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			return keyguardManager.isDeviceSecure();
		}

		return false;
	}

	/**
	 * @param context Context for getting the fingerprint service
	 * @return true if fingerprint hardware detected
	 * @throws SecurityException something happened using fingerprint service
	 */
	@SuppressLint("NewApi")
	@TargetApi(23)
	public static boolean isFingerprintSupported(Context context) throws SecurityException {
		if (Build.VERSION.SDK_INT >= 23) {
			FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

			// A null service, for example on devices without the fingerprint feature, is treated
			// as unsupported.
			if (fingerprintManager != null) {
				// throws SecurityException if the fingerprint permission is not granted
				return fingerprintManager.isHardwareDetected();
			}
		}

		return false;
	}

	public static boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	@SuppressLint("NewApi")
	public static boolean isOreo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isScreenOn() {
		PowerManager pm = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	@SuppressLint("NewApi")
	public static int numberOfCameras(Context context) {
		CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		int number = 0;
		// If the camera list cannot be read, the count stays 0, which makes hasCamera report
		// false.
		try {
			number = cm.getCameraIdList().length;
		} catch (CameraAccessException e) {
			// Do nothing
		}
		return number;
	}

	public static void showKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, for example through
			// hideKeyboard.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	public static boolean supportsSendTo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return !packageManager.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0).isEmpty();
	}

	/**
	 * @return converts density-independent pixels to pixels using the display density
	 */
	public static float toDensity(float pixels) {
		// Multiplies by the density cached at class load, e.g. 16 with density 2.0 gives 32.
		return pixels * mDensity;
	}

	/**
	 * @return converts density-independent pixels to pixels using the display metrics
	 */
	public static float fromDensity(float pixels) {
		// Uses the same cached metrics as toDensity, so for dip units both return the same value,
		// e.g. 10 at density 3.0 gives 30.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, mDisplayMetrics);
	}

	public static void disableScreenshot(@Nullable Activity activity) {
		if (activity != null) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	public static void forceHideKeyboard(Activity activity) {
		forceHideKeyboard(activity, false);
	}

	public static void forceHideKeyboard(Activity activity, boolean clearFocus) {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if(activity != null && activity.getCurrentFocus() != null) {
			View currentFocus = activity.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			if(clearFocus){
				currentFocus.clearFocus();
			}
		}
	}

	/**
	 * Resets the lazily cached language and locale values so the next getter call reads
	 * Locale.getDefault() again, e.g. after the system language changes.
	 */
	public static void clearCachedValues() {
		languageNewIsoCode = null;
		locale = null;
		localeString = null;
	}

	public static enum DeviceFormFactor {
		PHONE("Phone"), SMALL_TABLET("Small Tablet"), BIG_TABLET("Big Tablet");

		private final String value;

		DeviceFormFactor(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}


	/**
	 * Maps legacy ISO 639 language codes to their current form.
	 */
	public static String convertNewIsoCodes(String inputIso) {

		String outputIso;

		// The code is lowercased before matching, so "IW" and "iw" both map to "he"; codes not
		// listed are returned lowercased but otherwise unchanged.
		String internedLocalLang = inputIso.toLowerCase().intern();

		switch (internedLocalLang) {
		case "iw":
			outputIso = "he";
			break;
		case "in":
			outputIso = "id";
			break;
		case "ji":
			outputIso = "yi";
			break;
		default:
			outputIso = internedLocalLang;
		}

		return outputIso;
	}

}
