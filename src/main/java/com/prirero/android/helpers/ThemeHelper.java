package com.prirero.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.opengl.GLES10;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.EventTheme;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import timber.log.Timber;

@SuppressWarnings("unused")
public class ThemeHelper {

    protected static final PrireRoApplication mApp;

    protected static final ImageLoader mImageLoader;
    protected static final String TAG = ThemeHelper.class.getSimpleName();

    /**
     * Regex pattern for recognize resizable patches in images or global resources
     */
    protected static final String PATCHES_REGEX_PATTERN = ".*_r(\\d+)x(\\d+)x(\\d+)x(\\d+).*";

    /**
     * Regex pattern for recognize hex and rgb colors in CSS notation
     */
    protected static final String RGBA_REGEX_PATTERN = "(rgb|rgba)\\s*\\(\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*,\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*,\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*\\,?\\s*([-+]?[0-9]*\\.?[0-9]+)?\\s*\\)\\s*";
    protected static final String HEX_REGEX_PATTERN = "(#)([0-9A-F]{0,2})?([0-9A-F]{0,2})([0-9A-F]{0,2})([0-9A-F]{0,2})";

    protected static final String THEME_ASSETS_PREFIX = "theme/";

    protected static Drawable spotmanDrawable;


    static {
        mApp = PrireRoApplication.getInstance();
        mImageLoader = ImageLoader.getInstance();
    }

    protected EventTheme mEventTheme;

    // Fonts cache
    protected Map<String, Typeface> mFonts = new LinkedHashMap<>();
    protected Map<String, Drawable> mSpotmanDrawables = new HashMap<>();
    protected NinePatchBitmapFactory mNinePatchFactory = new NinePatchBitmapFactory(); // Nine patch factory

    private ConcurrentHashMap<String, Integer> colorsCache = new ConcurrentHashMap<>();

    // Patterns
    protected Pattern mColorRgbPattern;
    protected Pattern mColorHexPattern;
    protected Pattern mImageResizablePatches;

    protected static Integer mGlMaxTextureSize = null;


    protected EventTheme mBundledTheme;
    private Single<EventTheme> bundleThemeSingle;

    protected EventTheme mContainerTheme;
    private Single<EventTheme> containerThemeSingle;



    protected ThemeHelper() {
        mColorRgbPattern = Pattern.compile(RGBA_REGEX_PATTERN);
        mColorHexPattern = Pattern.compile(HEX_REGEX_PATTERN);
        mImageResizablePatches = Pattern.compile(PATCHES_REGEX_PATTERN);
    }

    protected static ThemeHelper mInstance;

    /**
     * Simple singleton implementation
     */
    public static synchronized ThemeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeHelper();
        }
        return mInstance;
    }


    /**
     * Get the size of the allocatable GL texture
     * <p>
     * Some devices return 0 or fail in this method
     *
     * @return textureSize If successful, otherwise 0.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private Integer calculateGlMaxTextureSize() {
        // glGetIntegerv writes its single result into element 0. If it never runs, the array's
        // default of 0 is returned.
        int[] textureSize = new int[1];

        try {
            // Initialize an EGL 1.0 context.
            EGL10 egl = (EGL10) EGLContext.getEGL();
            final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);

            final int[] attrib_list = {
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE
            };
            EGLConfig[] config = new EGLConfig[1];
            int[] numConfig = new int[1];
            egl.eglChooseConfig(display, attrib_list, config, 1, numConfig);

            final EGLConfig eglConfig = config[0];

            // This is the EGL attribute for the client API version; asking for version 1 matches
            // the GLES10 query below.
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            int[] surfaceAttribs = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };
            EGLSurface surface = egl.eglCreatePbufferSurface(display, eglConfig, surfaceAttribs);

            final int[] contextAttribs = {
                    EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);

            // Get active context
            egl.eglMakeCurrent(display, surface, surface, context);
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);

            // Destroying allocated surfaces
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            return textureSize[0];
        } catch (Exception ex) {
            return 0;
        }
    }

    private Single<EventTheme> getBundleThemeSingle() {
        if (bundleThemeSingle == null) {
            // The Single is created once and kept, and each subscriber re-runs the callable until
            // doOnSuccess has stored mBundledTheme. After that, getBundledTheme returns
            // Single.just.
            bundleThemeSingle = Single.fromCallable(this::getBundleThemeSync)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess((mBundledTheme) -> {
                        this.mBundledTheme = mBundledTheme;
                        // The bundled theme only becomes the active theme when none has been
                        // loaded yet, so it never replaces an event theme set earlier.
                        if (this.mEventTheme == null) {
                            ThemeHelper.this.mEventTheme = this.mBundledTheme;
                        }
                    });
        }

        return bundleThemeSingle;
    }

    @NonNull
    private EventTheme getBundleThemeSync() throws IOException {
        return getThemeSync("theme.json");
    }

    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    @NonNull
    private EventTheme getContainerThemeSync() throws IOException {
        return getThemeSync("container_theme.json");
    }

    public static Drawable getPressedColorRippleDrawable(final int normalColor, final int pressedColor) {
        return new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), getColorDrawableFromColor(normalColor), null);
    }

    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{}
                }, new int[]{
                pressedColor
        }
        );
    }

    @NonNull
    private EventTheme getThemeSync(String fileName) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        AssetManager assetManager = ThemeHelper.mApp.getResources().getAssets();
        InputStream inputStream = assetManager.open(fileName);
        EventTheme eventTheme = new EventTheme(mapper.readTree(inputStream), true);
        inputStream.close();
        return eventTheme;
    }

    /**
     * Parse color value. Return color as color integer (0xAARRGGBB)
     *
     * Supported types: #aaa, #aaaa, #aaaaaa, #aaaaaaaa, rgb(255, 255, 255), rgba(255, 255, 255, 1.0)
     *
     * @see #parseColor(String)
     */
    private int parseColorInner(String color) throws IllegalArgumentException {

        if (color == null) {
            throw new IllegalArgumentException("Color can't be null");
        }

        // The cache is keyed by the string as given at the lookup. Expanded short forms are stored
        // under their expanded key, so "#abc" is parsed again each time.
        if (colorsCache.containsKey(color)) {
            return colorsCache.get(color);
        }

        // Short forms are expanded by doubling each digit. "#abc" becomes "#aabbcc" and "#abcd"
        // becomes "#aabbccdd", which Color.parseColor then reads as AARRGGBB.
        if (color.length() == 4) { // #ccc
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
        }
        if (color.length() == 5) { // #cccc
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3) + color.charAt(4) + color.charAt(4);
        }
        // Seven- and nine-character strings go straight to Color.parseColor and never reach the
        // regex path. Color.parseColor throws on bad input, and parseColor turns that into null or
        // the default.
        if (color.length() == 7 || color.length() == 9) {
            int retColor = Color.parseColor(color);
            colorsCache.put(color, retColor);
            return retColor;
        }
        Matcher m = mColorHexPattern.matcher(color);
        boolean matches;
        boolean isHex;
        if (m.matches()) {
            matches = true;
            isHex = true;
        } else {
            // The rgb pattern is matched against a lower-cased copy, so "RGB(" and "Rgba(" are
            // accepted too.
            matches = (m = mColorRgbPattern.matcher(color.toLowerCase())).matches();
            isHex = false;
        }
        if (!matches) {
            throw new IllegalArgumentException("Unable to parse color for string: " + color);
        }

        float alpha = 255.0f;
        int offset = 0;
        if (m.groupCount() >= 5 && m.group(5) != null && !m.group(5).equals("")) {
            // Hex notation keeps alpha in front of the color groups, rgba() keeps it last
            int alphaGroup = isHex ? 2 : 5;
            alpha = (isHex) ? Integer.parseInt(m.group(alphaGroup), 16) : Float.parseFloat(m.group(alphaGroup));
            if (isHex) {
                if (!(alpha >= 0.0f && alpha <= 255.0f)) {
                    alpha = 255.0f;
                }
            } else if (alpha > 0.0f && alpha <= 1.0f) {
                alpha = alpha * 255.0f;
            }
            offset = isHex ? 1 : 0;
        }
        float red = (isHex) ? Integer.parseInt(m.group(2 + offset), 16) : Float.parseFloat(m.group(2 + offset));
        float green = (isHex) ? Integer.parseInt(m.group(3 + offset), 16) : Float.parseFloat(m.group(3 + offset));
        float blue = (isHex) ? Integer.parseInt(m.group(4 + offset), 16) : Float.parseFloat(m.group(4 + offset));

        if (!isHex) {
            // A channel strictly between 0 and 1 is scaled to 0 to 255, so rgb(0.5, 0, 0) gives a
            // red of 127. A value of exactly 1 stays 1.
            if (red > 0.0f && red < 1.0f) {
                red = red * 255.0f;
            }
            if (green > 0.0f && green < 1.0f) {
                green = green * 255.0f;
            }
            if (blue > 0.0f && blue < 1.0f) {
                blue = blue * 255.0f;
            }
        }
        // Any channel outside 0 to 255, whether negative or too large, becomes 255 instead of
        // being clamped to the nearer bound.
        if (!(red >= 0.0f && red <= 255.0f)) {
            red = 255.0f;
        }
        if (!(green >= 0.0f && green <= 255.0f)) {
            green = 255.0f;
        }
        if (!(blue >= 0.0f && blue <= 255.0f)) {
            blue = 255.0f;
        }
        int retColor = Color.argb(
                (int) alpha,
                (int) red,
                (int) green,
                (int) blue
        );

        colorsCache.put(color, retColor);

        return retColor;
    }

    /**
     * Util method. Reduce bitmap size and return the reduced Bitmap
     */
    public static Bitmap reduceBitmapSize(Bitmap originalBitmap, int reqWidth, int reqHeight) {
        int originWidth = originalBitmap.getWidth();
        int originHeight = originalBitmap.getHeight();
        int newWidth = originWidth;
        int newHeight = originHeight;

        int scaleInSamples = 1;
        // The sample factor doubles while both halved sides still exceed the requested size. A
        // 4000x3000 image asked for at 1000x700 gets a factor of 2, which gives 2000x1500.
        while ((newHeight / 2) / scaleInSamples > reqHeight && (newWidth / 2) / scaleInSamples > reqWidth) {
            scaleInSamples *= 2;
        }

        // Image is biggest than supported size device?
        // Check GL_MAX_TEXTURE_SIZE size allocatable
        if (mGlMaxTextureSize > 0) {
            // This loop keeps doubling the factor until neither side exceeds the limit. A
            // 5000-pixel side with a limit of 2048 needs a factor of 4, which gives 1250.
            while ((newHeight / scaleInSamples) > mGlMaxTextureSize || (newWidth / scaleInSamples) > mGlMaxTextureSize) {
                scaleInSamples *= 2;
            }
        }

        // Matrix resize for bitmap
        Matrix mat = new Matrix();
        float ratio = (float) 1 / scaleInSamples;
        mat.postScale(ratio, ratio);

        // Created bitmap
        return Bitmap.createBitmap(originalBitmap, 0, 0, originWidth, originHeight, mat, false);
    }


    @Deprecated
    public View addTableSeparator(String color, ViewGroup prop) {
        if (Strings.isNullOrEmpty(color)) {
            return null;
        }
        LinearLayout ll = new LinearLayout(prop.getContext());
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) DeviceHelper.toDensity(1))
        );
        setBackgroundColor(color, ll);
        prop.addView(ll);
        return ll;
    }

    /**
     * Clear font cache
     *
     */
    public void clearFontCache() {
        mFonts.clear();
    }

    /**
     * Create simple color drawable for view
     *
     * @param color        Color Background color
     * @param selectedColor Pressed color
     * @return Drawable or null if no color is set
     */
    @Nullable
    public Drawable createColoredDrawable(String color, String selectedColor, int cornerRadius) {
        return createColoredDrawable(color, selectedColor, null, cornerRadius);
    }


    public Single<EventTheme> getBundledTheme() {
        if (mBundledTheme != null) {
            return Single.just(mBundledTheme);
        }

        return getBundleThemeSingle();
    }

    public Single<EventTheme> getContainerTheme() {
        if (mContainerTheme != null) {
            return Single.just(mContainerTheme);
        }
        if (containerThemeSingle == null) {
            containerThemeSingle = Single.fromCallable(this::getContainerThemeSync)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess((mContainerTheme) -> {
                        this.mContainerTheme = mContainerTheme;
                    });
        }

        return containerThemeSingle;
    }

    /**
     * Get active EventTheme.
     * Falls back to the bundled theme and may return null if it can't be read.
     */
    public EventTheme getEventTheme() {
        if (mEventTheme == null) {
            try {
                return getBundleThemeSync();
            } catch (IOException e) {
                Timber.e("Unable to load bundle theme", e);
            }
        }
        return mEventTheme;
    }

    /**
     * Detect undefined/no color parameter
     *
     * @param color
     * @return true - No color defined
     */
    public boolean isNoColor(String color) {
        return Strings.isNullOrEmpty(color) || "null".equals(color);
    }

    /**
     * Load new event theme
     *
     */
    public void loadEventTheme(EventTheme eventTheme) {

        if (eventTheme == null) {
            return;
        }
        mEventTheme = eventTheme;

        // Clear top theme selectors
        Themer.clearTopSelectors();
    }

    protected String locateResource(String src) {

        int dpi = mApp.getResources().getDisplayMetrics().densityDpi;
        String filename = src.substring(src.lastIndexOf('/') + 1, src.length());

        // The extension is taken after the first dot, so "a.b.png" yields "b.png". Replacing
        // ".ext" with itself leaves the name unchanged, so the path comes back as given.
        String ext = (filename.indexOf('.') > 0) ? filename.substring(filename.indexOf('.') + 1, filename.length()) : null;
        return src.replace(filename, (ext != null) ? filename.replace("." + ext, "." + ext) : filename);
    }

    /**
     * Parse css color value. Return color as color integer (0xAARRGGBB). Supported types: #aaa, #aaaa,
     * #aaaaaa, #aaaaaaaa, rgb(255, 255, 255), rgba(255, 255, 255, 1.0)
     *
     * @param color Color as String
     * @return Integer with color value
     */
    public Integer parseColor(String color) {
        if (isNoColor(color)) {
            return null;
        }

        try {
            return parseColorInner(color);
        } catch (Exception ex) {
            PrireRoLog.w(TAG, "Can't parse color's string: " + color);
            return null;
        }
    }

    /**
     * Reset :-) Remove loaded event theme from ThemeHelper and workers. Use bundle theme as default
     *
     */
    public void resetEventTheme() {
        mEventTheme = mBundledTheme;

        // Clear top theme selectors
        Themer.clearTopSelectors();
    }

    /**
     * Set background drawable to specified view
     *
     * @param drawable
     * @param view
     */
    public void setBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    /**
     * Simple set image for view method
     *
     * @param color View background color
     * @param view
     */

    public void setBackgroundColor(String color, View view) {
        // The primitive parseColor is used so an empty or bad color falls back to transparent; a
        // null Integer would fail when unboxed.
        int newColor = parseColor(color, 0x00000000); // transparent color as default color

        if (view != null) {
            view.setBackgroundColor(newColor);
        }
    }

    /**
     * Simple set image for view method
     *
     * @param path View background image path (local only, in Assets)
     * @param view
     */
    public void setBackgroundImage(String path, View view) {
        setBackgroundImage(path, null, view, mEventTheme);
    }

    public void setBackgroundImageFromAsset(String path, View view) {
        setBackgroundImage(path, null, view, mContainerTheme);
    }


    public void setBorderColor(GradientDrawable drawable, @Nullable String color) {
        Integer newColor = parseColor(color);
        if (newColor != null) {
            drawable.setStroke((int) DeviceHelper.toDensity(1), newColor);
        }
    }

    /**
     * Set Color value for drawable object @param drawable Drawable object @param str CSS value of
     * color
     */

    public void setColor(GradientDrawable drawable, String color) {
        if (isNoColor(color)) {
            return;
        }
        Integer newColor = parseColor(color);
        if (newColor == null) {
            PrireRoLog.w(TAG, "main color for drawable was not set");
            return;
        }

        drawable.setColor(newColor);
    }

    /**
     * Set tint color to specified drawable
     *
     * @param drawable Drawable to color
     * @param tint     Color to tint
     */
    public void setColorFilter(Drawable drawable, String tint) {
        Integer tintColor = parseColor(tint);
        if (tintColor == null) {
            return;
        }
        // The old filter is cleared first so the MULTIPLY tint is applied to the drawable's own
        // colors and not stacked onto an earlier one.
        drawable.setColorFilter(null);
        drawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        drawable.invalidateSelf();
    }

    /**
     * Set font for specific text view
     *
     * @param fontFile font filename (i.e. Exo-Bold.otf)
     * @param style    style, which file will be passed
     * @param tw       TextView to apply fonts and measures
     */

    public void setFont(String fontFile, int style, TextView tw) {
        if (tw == null) {
            return;
        }

        if (Strings.isNullOrEmpty(fontFile)) {
            tw.setTypeface(Typeface.DEFAULT, style);
        } else {
            // A cached Typeface is applied at once; otherwise the font is loaded off the UI
            // thread, and onSuccess applies it later to the same TextView.
            if (mFonts.get(fontFile) != null) {
                tw.setTypeface(mFonts.get(fontFile), style);
            } else {
                AssetFontLoader loader = new AssetFontLoader(fontFile) {
                    @Override
                    protected void onSuccess(Typeface tf) {
                        tw.setTypeface(tf, style);
                    }
                };
                // executeSerial runs loaders one at a time, which keeps two loaders from writing
                // the same cache file together.
                loader.executeSerial();
            }
        }
    }

    /**
     * Set CSS hint text color for edittext
     *
     * @param color   Hint text color
     * @param hintter EditText
     */
    public void setHintTextColor(String color, EditText hintter) {
        try {

            int hc = parseColor(color, 0xFF000000);
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            hc,
                            hc,
                            hc
                    });
            hintter.setHintTextColor(csl);
        } catch (Exception ex) {
            PrireRoLog.w(TAG, "Could not apply text color");
        }
    }

    /**
     * Set text color for TextView with pressed states
     *
     * @param color        Text color
     * @param pressedColor Pressed/Selected color
     * @param textView     TextView
     */
    public void setTextColor(String color, String pressedColor, TextView textView) {
        if (Strings.isNullOrEmpty(color)) {
            return;
        }
        int normal = parseColor(color, 0xFF000000);

        // set color state if pressed color specified
        if (!Strings.isNullOrEmpty(pressedColor)) {
            int pressed = parseColor(pressedColor, 0xFF000000);
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            pressed,
                            pressed,
                            normal
                    });
            textView.setTextColor(csl);
        } else {
            textView.setTextColor(normal);
        }
    }

    /**
     * Set shadow for text view
     *
     * @param color Text shadow color
     * @param size  Shadow offset
     * @param tw    TextView
     */
    public void setTextShadow(String color, String size, TextView tw) {
        if (Strings.isNullOrEmpty(color)) {
            return;
        }
        try {
            Integer textColor = parseColor(color);
            if (textColor == null) {
                return;
            }
            // The shadow size is "dx,dy" in dp. A value without a comma throws
            // ArrayIndexOutOfBounds, which is caught and only logged.
            String[] describer = (size != null) ? size.split(",") : new String[]{"0", "0"};
            tw.setShadowLayer(1.5f, (int) DeviceHelper.toDensity(Integer.parseInt(describer[0])), (int) DeviceHelper.toDensity(Integer.parseInt(describer[1])), textColor);

        } catch (Exception ex) {
            PrireRoLog.w(TAG, "Unable to parse text shadow information");
        }
    }

    /**
     * Set text size in dp
     */
    public void setTextSize(Float size, TextView textView) {
        // Writing it as !(size >= 0) also rejects NaN along with negative sizes.
        if (size == null || !(size >= 0)) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Create simple color drawable for view
     *
     * @param defColor    Default color state color
     * @param pressColor  Pressed/Selected color state color
     * @param borderColor Border color
     * @return Drawable or null if no default color is set
     */
    @Nullable
    public Drawable createColoredDrawable(String defColor, String pressColor, String borderColor, int radius) {
        Integer enabled = (!Strings.isNullOrEmpty(defColor)) ? parseColor(defColor) : null;
        Integer pressed = (!Strings.isNullOrEmpty(pressColor)) ? parseColor(pressColor) : null;
        Integer border = (!Strings.isNullOrEmpty(borderColor)) ? parseColor(borderColor) : null;
        int borderWidth = (int) DeviceHelper.toDensity(1);

        Drawable cld;

        if (enabled != null && pressed != null) {
            GradientDrawable enabledBg = (GradientDrawable) new GradientDrawable().mutate();

            // Load enabled color
            if (enabled != null) {
                enabledBg.setColor(enabled);
            }

            // Set border color
            if (border != null) {
                enabledBg.setStroke(borderWidth, border);
            }

            enabledBg.setCornerRadius(radius);

            // Pressed drawable starts as a copy of the enabled one
            GradientDrawable pressedBg = (pressed != null) ? (GradientDrawable) enabledBg.getConstantState().newDrawable().mutate() : (GradientDrawable) enabledBg.getConstantState().newDrawable().mutate();

            // Load pressed color
            if (pressed != null) {
                pressedBg.setColor(pressed);
            }
            if (border != null) {
                pressedBg.setStroke(borderWidth, border);
            }
            pressedBg.setCornerRadius(radius);

            // Create state for this background
            StateListDrawable states = new StateListDrawable();
            // Pressed and selected come before the wildcard because a StateListDrawable uses the
            // first matching entry, so the wildcard must be last.
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
            states.addState(new int[]{android.R.attr.state_selected}, pressedBg);
            states.addState(StateSet.WILD_CARD, enabledBg);

            cld = states;
        } else if (enabled != null) {
            cld = (GradientDrawable) new GradientDrawable().mutate();

            ((GradientDrawable) cld).setColor(enabled);
            ((GradientDrawable) cld).setCornerRadius(radius);
        } else {
            cld = null;
        }

        return cld;
    }

    /**
     * Detect state color and set state drawble for view
     *
     * @param normal   Normal drawable
     * @param pressed  Pressed/selected state drawable
     * @param mSwitcher Target view
     */
    public void setBackground(Drawable normal, Drawable pressed, View mSwitcher) {
        StateListDrawable sld = new StateListDrawable();
        // A wildcard added earlier would match every state and hide the pressed image.
        sld.addState(new int[]{android.R.attr.state_selected}, pressed);
        sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sld.addState(StateSet.WILD_CARD, normal);

        // Set background view
        setBackground(sld, mSwitcher);
    }

    /**
     * Set enhanced background image
     *
     * @param path       Path to image
     * @param target     View to set
     * @param onComplete Runnable callback
     */
    public void setBackgroundImage(String path, View target, Runnable onComplete) {
        setBackgroundImage(path, null, target, mEventTheme, onComplete);
    }

    /**
     * Set background color to specified view
     *
     * @param color        Background color
     * @param pressedColor Pressed/Selected color
     * @param view         View to set
     */
    public void setBackgroundColor(String color, String pressedColor, View view) {
        int normal = parseColor(color, 0x00000000);
        if (!isNoColor(pressedColor)) {
            // parseColor falls back to transparent, so an unparseable pressed color still gives a
            // ripple, with a transparent ripple color.
            view.setBackground(getPressedColorRippleDrawable(normal, parseColor(pressedColor, 0x00000000)));
        } else {
            setBackgroundColor(color, view);
        }
    }

    /**
     * Set background image using assets of the given theme
     *
     * @param path       Path to image
     * @param view       View to set
     * @param eventTheme Theme to get assets
     */
    public void setBackgroundImage(String path, View view, EventTheme eventTheme) {
        setBackgroundImage(path, null, view, eventTheme);
    }

    /**
     * Set border to GradientDrawable
     *
     * @param drawable
     * @param border
     */
    @SuppressWarnings("SameParameterValue")
    public void setBorderColor(GradientDrawable drawable, @Nullable String border, int width){
        Integer borderColor = parseColor(border);
        if (borderColor != null){
            drawable.setStroke((int) DeviceHelper.toDensity(width), borderColor);
        }
    }

    /**
     * Parse color value. Return color as int (0x00-0xFF and alpha in the top 8 bits).
     *
     * @param color
     * @param defaultColor
     * @return Integer with alpha value
     */
    public int parseColor(String color, int defaultColor) {
        if (isNoColor(color)) {
            return defaultColor;
        }
        try {
            return parseColorInner(color);
        } catch (Exception ex) {
            PrireRoLog.w(TAG, "Can't parse string color: " + color + "; use default color: " + defaultColor);
            return defaultColor;
        }
    }

    /**
     * Set enhanced background image. Use image loader to detect best image resolution
     *
     * @param path         Path to image
     * @param selectedPath Path to pressed image
     * @param target       View to set
     */
    public void setBackgroundImage(String path, String selectedPath, View target) {
        setBackgroundImage(path, selectedPath, target, mEventTheme);
    }

    /**
     * Set enhanced background image. Use image loader to detect best image resolution
     *
     * @param path  Path to image
     * @param event EventTheme
     * @param view  View to set
     */
    public void setBackgroundImage(String path, String selectedPath, View view, EventTheme event) {
        setBackgroundImage(path, selectedPath, view, event, null);
    }

    /**
     * Set Color value for drawable object @param drawable Drawable object @param color CSS value of
     * color
     */
    public void setColor(NinePatchDrawable drawable, String color) {
        if (isNoColor(color)) {
            return;
        }

        // The string is parsed twice, and the second lookup is normally served from colorsCache.
        if (parseColor(color) == null) {
            PrireRoLog.w(TAG, "main color for drawable was not set");
            return;
        }
        Integer newColor = parseColor(color);
        // A LightingColorFilter multiplies RGB by zero and adds the parsed color, so every pixel
        // takes that color while keeping its own alpha.
        drawable.setColorFilter(new LightingColorFilter(0xFF000000, newColor));
    }

    /**
     * Set tint color for ImageButton
     *
     * @param image Image to set pressed color drawable
     * @param tint  Tint color
     */
    public void setColorFilter(ImageButton image, String tint) {
        if (image.getDrawable() != null) {
            setColorFilter(image.getDrawable(), tint);
        }
    }

    /**
     * Set enhanced background image. Use image loader to detect best image resolution
     *
     * @param path         Path to image
     * @param selectedPath Pressed/selected drawable
     * @param eventTheme   Event to get assets
     * @param target       View to set
     * @param onComlete    Callback for image load completion
     */
    public void setBackgroundImage(String path, String selectedPath, View target, @Nullable EventTheme eventTheme, Runnable onComlete){
        if (path == null){
            return;
        }

        if (target == null){
            return;
        }

        if (eventTheme == null) {
            eventTheme = mEventTheme;
        }

        // Detect GL_MAX_TEXTURE_SIZE size texture
        if (mGlMaxTextureSize == null) {
            // The texture limit is found once, on the first background load, and kept in a static
            // for every later reduceBitmapSize call.
            mGlMaxTextureSize = calculateGlMaxTextureSize();
        }

        // Use worker to load images
        ViewBackgroundImageLoader loader = new ViewBackgroundImageLoader(target, eventTheme, onComlete);
        loader.setBackgroundPath(path, selectedPath);
        loader.execute();
    }

    /**
     * Set font for specific text view
     *
     * @param fontFile Font filename
     * @param style    Typeface font style
     * @param textViews      TextViews to apply fonts
     */
    public void setFont(String fontFile, int style, TextView... textViews) {
        if (textViews == null) {
            return;
        }
        for (TextView tw : textViews) {
            setFont(fontFile, style, tw);
        }
    }

    /**
     * Set color value for drawable object, with an optional pressed color
     *
     * @param drawable     Drawable object
     * @param color        CSS value of color
     * @param pressedColor CSS value of pressed color
     */
    public void setColor(GradientDrawable drawable, String color, String pressedColor) {
        Integer newColor = parseColor(color);
        Integer pressed = parseColor(pressedColor);
        if (newColor == null) {
            return;
        }
        if (pressed != null) {
            drawable.setColor(newColor);
            GradientDrawable pressedBg = (GradientDrawable) drawable.getConstantState().newDrawable().mutate();
            pressedBg.setColor(pressed);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
            states.addState(new int[]{android.R.attr.state_selected}, pressedBg);
            states.addState(StateSet.WILD_CARD, drawable);
        } else {
            drawable.setColor(newColor);
        }
    }

    /**
     * Create simple bitmap drawable using NinePatch utils
     */
    protected class NinePatchBitmapFactory {
        private static final int NO_COLOR = 0x00000001;

        public NinePatch createNinePatch(Resources res, Bitmap bmp, int top, int left, int bottom, int right, String name) {
            ByteBuffer container = getByteBuffer(top, left, bottom, right);
            return new NinePatch(bmp, container.array(), name);
        }

        public NinePatchDrawable createNinePathWithCapInsets(Resources res, Bitmap bmp, int top, int left, int bottom, int right, String name) {
            ByteBuffer container = getByteBuffer(top, left, bottom, right);
            return new NinePatchDrawable(res, bmp, container.array(), new Rect(), name);
        }

        protected ByteBuffer getByteBuffer(int top, int left, int bottom, int right) {
            /*
                Define 9p chunk configuration
             */
            ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
            buffer.put((byte) 1); // was translated
            buffer.put((byte) 2); // x divs
            buffer.put((byte) 2); // y divs
            buffer.put((byte) 9); // color
            buffer.putInt(0); // skip 1
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            // The x divs are the start and end columns of the stretchable area, and the y divs are
            // the start and end rows.
            buffer.putInt(left); // x0
            buffer.putInt(right); // x1
            buffer.putInt(top); // y0
            buffer.putInt(bottom); // y1
            buffer.putInt(NO_COLOR); // Sections
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            // There are nine color entries, one for each region made by 2 x divs and 2 y divs (3 x
            // 3).
            buffer.putInt(NO_COLOR);
            return buffer;
        }
    }

    /**
     * Base async task to load assets and translate it to Drawable. Used to load background as
     * imagefile from resources
     *
     */
    abstract class AssetImageLoader extends AsyncTask<Void, Void, Drawable> {

        protected String mBackgroundPath;
        protected String mBackgroundSelectedPath;
        protected String mTintColor;
        protected int mCornerRadius;
        protected Integer mReqWidth, mReqHeight;
        protected String mPathKey;

        protected EventTheme eventTheme;

        protected AssetImageLoader(int reqWidth, int reqHeight, EventTheme eventTheme) {
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            this.eventTheme = eventTheme;
            // "tablet" or "phone" is chosen once, when the loader is built, from whether the app
            // shows dual panes.
            mPathKey = (mApp.isDualPanes()) ? "tablet" : "phone";
        }

        protected AssetImageLoader() {
            mReqWidth = mApp.getResources().getDisplayMetrics().widthPixels;
            mReqHeight = mApp.getResources().getDisplayMetrics().heightPixels;
            this.eventTheme = getEventTheme();
            mPathKey = (mApp.isDualPanes()) ? "tablet" : "phone";
        }

        @Nullable
        protected Drawable loadResource(String path, Integer reqWidth, Integer reqHeight) throws Exception {
            String orgPathFile = null;
            String bundlePathFile = null;

            // Locate target resolution resource
            orgPathFile = locateResource(path);

            InputStream is = null;
            AssetManager assets = mApp.getResources().getAssets();
            // A non-bundled theme reads images from the active event's "theme" attachments; a
            // bundled theme reads only from the app assets.
            PrireRoDatabase db = (!eventTheme.isBundled() && mApp.getActiveEvent() != null) ? mApp.getActiveEvent().getEventDatabase() : null;

            if (!eventTheme.isBundled()) {
                List<String> resourceFiles = new ArrayList<>();
                resourceFiles.add(orgPathFile);

                for (String res : resourceFiles) {
                    try {
                        is = db.getAttachment("theme", res);
                        bundlePathFile = res;
                        break;
                    } catch (Exception ex) { /* ignored */ }
                }
            }

            // Location additional file in bundle
            boolean fromAssets = eventTheme.isBundled() || bundlePathFile == null;
            if (fromAssets) {
                List<String> resourceFiles = new ArrayList<>();
                resourceFiles.add(THEME_ASSETS_PREFIX + orgPathFile);
                resourceFiles.add(orgPathFile);
                for (String res : resourceFiles) {
                    try {
                        is = assets.open(res);
                        bundlePathFile = res;
                        break;
                    } catch (Exception ex) { /* ignored */ }
                }
            }

            Drawable retDrawable = null;
            // Null means the image was found in neither the attachments nor the assets; callers
            // treat a null drawable as nothing to apply.
            if (is == null) {
                return null;
            }
            // Nine-patch detection uses the path as requested, while the bytes come from the file
            // located in the theme attachments or the assets.
            Matcher m = mImageResizablePatches.matcher(path);
            BitmapFactory.Options bmo = new BitmapFactory.Options();
            if (m.matches()) {
                // Only width and height are read on this first pass; the insets are checked
                // against them before any pixels are decoded.
                bmo.inJustDecodeBounds = true;
                bmo.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Read bounds in first dummy decoding
                BitmapFactory.decodeStream(is, null, bmo);
                is.close();

                int outHeight = bmo.outHeight;
                int outWidth = bmo.outWidth;
                // The four numbers in a name such as "button_r4x6x4x6.png" are read in top, left,
                // bottom, right order.
                int top = (m.group(1) != null) ? Integer.parseInt(m.group(1)) : 0;
                int left = (m.group(2) != null) ? Integer.parseInt(m.group(2)) : 0;
                int bottom = (m.group(3) != null) ? Integer.parseInt(m.group(3)) : 0;
                int right = (m.group(4) != null) ? Integer.parseInt(m.group(4)) : 0;

                // The bounds-only decode used up and closed the first stream, so the same file is
                // opened again from the source it was found in for the real decode.
                if (fromAssets) {
                    is = assets.open(bundlePathFile);
                } else {
                    is = db.getAttachment("theme", bundlePathFile);
                }

                // When the name holds "_r0x0x0x0" the bitmap is decoded whole as a plain
                // BitmapDrawable rather than as a nine-patch.
                if (top + left + bottom + right > 0) {
                    // Robust to bad sizing patches
                    int fixedLeft = left;
                    int fixedRight;
                    // If both insets together leave no stretchable column (left + right + 1 >
                    // width), the split is moved to the middle column. For a width of 20 with left
                    // 12 and right 10, fixedLeft becomes 9 and fixedRight 10.
                    if (right != 0 && left != 0 && (left + right + 1) > outWidth) {
                        fixedLeft = (outWidth - 1) / 2;
                        fixedRight = fixedLeft + 1;
                    } else {
                        // fixedRight is an x coordinate measured from the left edge, not an inset.
                        // For a width of 100 and right 10, it is 90.
                        fixedRight = outWidth - right;
                    }
                    int fixedTop = top;
                    int fixedBottom;
                    // This is the same fallback for rows. For a height of 7 with top 4 and bottom
                    // 4, fixedTop becomes 3 and fixedBottom 4.
                    if (top != 0 && bottom != 0 && (top + bottom + 1) > outHeight) {
                        fixedTop = (outHeight - 1) / 2;
                        fixedBottom = fixedTop + 1;
                    } else {
                        fixedBottom = outHeight - bottom;
                    }

                    bmo.inJustDecodeBounds = false;

                    // Receive bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(fixedLeft, fixedTop, fixedRight, fixedBottom), bmo);

                    retDrawable = mNinePatchFactory.createNinePathWithCapInsets(mApp.getResources(), bitmap, fixedTop, fixedLeft, fixedBottom, fixedRight, bundlePathFile);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    retDrawable = new BitmapDrawable(mApp.getResources(), bitmap);
                }

                is.close();
            } else {
                Rect rect = new Rect();
                Bitmap bitmap = BitmapFactory.decodeStream(is, rect, bmo);
                // Only non-nine-patch images are scaled down to the requested size and the GL
                // texture limit.
                Bitmap rdbmp = reduceBitmapSize(bitmap, reqWidth, reqHeight);
                retDrawable = new BitmapDrawable(mApp.getResources(), rdbmp);
            }
            is.close();
            retDrawable.setDither(true);
            return retDrawable;
        }

        @Override
        protected void onError(Throwable e) {
            PrireRoLog.e(TAG, "Unable to parse image path: " + mBackgroundPath);
        }

        /**
         * Set URL of loading resource
         *
         * @param defaul   Image for normal state
         * @param selected Image for pressed state
         * @return A reference to this instance of ViewBackgroundLoader
         */
        public AssetImageLoader setBackgroundPath(String defaul, String selected) {
            mBackgroundPath = defaul;
            mBackgroundSelectedPath = selected;

            return this;
        }

        /**
         * Set color filter as tint for loaded image
         *
         * @param path Tint color
         * @return A reference to this instance of ViewBackgroundLoader
         */
        public AssetImageLoader setColorFilter(String path) {
            mTintColor = path;

            return this;
        }

        /**
         * Set image corner round radius. Only for GradientDrawable
         *
         * @param radius Radius in dp
         * @return A reference to this instance of ViewBackgroundLoader
         */
        public AssetImageLoader setCornerRadius(int radius) {
            mCornerRadius = radius;

            return this;
        }

        @Override
        protected Drawable doInBackground(Void... params) throws Exception {

            Drawable defaultDrawable = loadResource(mBackgroundPath, mReqWidth, mReqHeight);
            Drawable retDrawable = defaultDrawable;

            // Set tint color
            if (!Strings.isNullOrEmpty(mTintColor)) {
                // setColorFilter is called without a null check; if the resource was not found,
                // the NullPointerException ends the task, which then reaches onError.
                ThemeHelper.this.setColorFilter(defaultDrawable, mTintColor);
            }

            // Set round corner radius
            if (mCornerRadius > 0 && defaultDrawable instanceof GradientDrawable) {
                ((GradientDrawable) defaultDrawable).setCornerRadius(mCornerRadius);
            }

            // Load pressed state if declared
            if (mBackgroundSelectedPath != null) {
                Drawable pressedDrawable = loadResource(mBackgroundSelectedPath, mReqWidth, mReqHeight);
                // Set tint color
                if (!Strings.isNullOrEmpty(mTintColor)) {
                    ThemeHelper.this.setColorFilter(pressedDrawable, mTintColor);
                }

                // Set round corner radius
                if (mCornerRadius > 0 && pressedDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) pressedDrawable).setCornerRadius(mCornerRadius);
                }

                // The state list is built only when the pressed image was found; otherwise the
                // plain default drawable is returned.
                if (pressedDrawable != null) {
                    StateListDrawable sd = new StateListDrawable();

                    sd.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                    sd.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
                    sd.addState(new int[]{}, defaultDrawable);
                    retDrawable = sd;
                }
            }

            return retDrawable;
        }
    }

    /**
     * Load font from local storage
     */
    abstract class AssetFontLoader extends AsyncTask<Void, Void, Typeface> {
        protected final String mFontPath;

        public AssetFontLoader(String path) {
            mFontPath = path;
        }

        @Override
        protected Typeface doInBackground(Void... params) {
            try {
                // The cache is checked again here because setFont may start several loaders for
                // the same name before the first one stores its Typeface.
                if (mFonts.get(mFontPath) != null) {
                    return mFonts.get(mFontPath);
                }

                // Detect and creates cache directory
                File cacheDir = ExternalStorageHelper.getCacheDir(mApp);
                FileOutputStream fout;
                File fontDir = new File(cacheDir.getAbsolutePath(), "fonts");
                if (!fontDir.isDirectory()) {
                    if (!fontDir.mkdir()) {
                        throw new Exception("Unable to create font cache directory");
                    }
                }

                PrireRoDatabase db;
                if (mApp.getActiveEvent() != null) {
                    db = (mApp.getActiveEvent().getEventDatabase());
                } else {
                    // With no active event there is no database to read theme attachments from, so
                    // the platform default font is used and nothing is cached.
                    return Typeface.DEFAULT;
                }
                File tempFile = new File(fontDir, mFontPath);
                // The canonical path of the cache file must stay inside the fonts directory, so a
                // font name holding ".." or a separator can't make the copy write anywhere else on
                // disk.
                if (!tempFile.getCanonicalPath().startsWith(fontDir.getCanonicalPath() + File.separator)) {
                    throw new Exception("Font file name is outside the font cache directory: " + mFontPath);
                }

                InputStream is = db.getAttachment("theme", mFontPath);

                // Write bytes into file;
                fout = new FileOutputStream(tempFile);

                // Current byte in loop
                int read = 0;
                byte[] dataBuffer = new byte[1024];

                // The loop stops on a read of 0 or -1, so the whole attachment is copied into the
                // cache file before Typeface.createFromFile reads it.
                while ((read = is.read(dataBuffer)) > 0) {
                    fout.write(dataBuffer, 0, read);
                }
                is.close();
                fout.flush();
                fout.close();

                Typeface tf = Typeface.createFromFile(tempFile);
                mFonts.put(mFontPath, tf);
                return tf;
            } catch (DatabaseOperationException ex) {
                PrireRoLog.e(TAG, "Unable to load font from theme file", ex);
                // Only a database failure caches DEFAULT under this name, so later calls stop
                // retrying the attachment; other failures return DEFAULT without caching and are
                // tried again next time.
                mFonts.put(mFontPath, Typeface.DEFAULT);
                return Typeface.DEFAULT;
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "Unable to load font from theme file", ex);
                return Typeface.DEFAULT;
            }
        }
    }

    /**
     * Background image loader for MenuItem in ActionBar
     */
    class ActionBarMenuItemBackgroundImageLoader extends AssetImageLoader {
        protected MenuItem mMenuItem;

        public ActionBarMenuItemBackgroundImageLoader(MenuItem menuItem) {
            mMenuItem = menuItem;
        }

        @Override
        protected void onSuccess(Drawable mTarget) {
            if (mTarget == null) {
                return;
            }

            try {
                if (mMenuItem != null) {
                    mMenuItem.setIcon(mTarget);
                }
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "At setting image for MenuItem: " + mMenuItem, ex);
            }
        }
    }

    /**
     * Background image loader for MenuItem in ActionBar
     */
    class ActionBarSpotmanMenuItemBackgroundImageLoader extends AssetImageLoader {
        protected MenuItem mMenuItem;

        public ActionBarSpotmanMenuItemBackgroundImageLoader(MenuItem menuItem) {
            mMenuItem = menuItem;
        }

        @Override
        protected void onSuccess(Drawable mTarget) {
            if (mTarget == null) {
                return;
            }

            ThemeHelper.spotmanDrawable = mTarget;
            try {
                if (mMenuItem != null) {
                    mMenuItem.setIcon(mTarget);
                }
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "At setting image for MenuItem: " + mMenuItem, ex);
            }
        }
    }

    /**
     * Task to load AssetImageLoader and set it's as Actionbar Background
     */
    class ActionBarBackgroundImageLoader extends AssetImageLoader {
        protected ActionBar mActionBar;

        public ActionBarBackgroundImageLoader(ActionBar actionBar) {
            mActionBar = actionBar;
        }

        @Override
        protected void onSuccess(Drawable mTarget) {
            if (mTarget == null) {
                return;
            }
            try {
                if (mActionBar != null) {
                    mActionBar.setBackgroundDrawable(mTarget);
                    // Hiding and then showing the title makes the action bar lay out again after
                    // its background changes.
                    mActionBar.setDisplayShowTitleEnabled(false);
                    mActionBar.setDisplayShowTitleEnabled(true);
                }
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "At setting image for ActionBar: " + mActionBar, ex);
            }
        }
    }

    /**
     * Action bar logo image loader
     */
    class ActionBarHomeIconImageLoader extends AssetImageLoader {
        protected ActionBar mActionBar;
        protected String mPath;

        public ActionBarHomeIconImageLoader(ActionBar actionBar, String path) {
            mActionBar = actionBar;
            mPath = path;
        }

        @Override
        protected void onError(Throwable e) {
            PrireRoLog.e(TAG, "Unable to set actionbar icon", e);
        }

        @Override
        protected void onSuccess(Drawable mTarget) {
            if (mTarget == null) {
                return;
            }

            // Loaded icons are kept in mSpotmanDrawables under their path.
            mSpotmanDrawables.put(mPath, mTarget);

            try {
                if (mActionBar != null) {
                    mActionBar.setLogo(mTarget);
                }
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "At setting home image for Actionbar: " + mActionBar, ex);
            }
        }
    }

    /**
     * Task to load AssetImageLoader and set it as View background or image
     */
    class ViewBackgroundImageLoader extends AssetImageLoader {

        protected int mSelectedRotation;
        protected View mView;
        protected Runnable mCallback;

        @SuppressWarnings("SuspiciousNameCombination")
        public ViewBackgroundImageLoader(View view, EventTheme eventTheme, Runnable callback) {
            super(view.getWidth(), view.getHeight(), eventTheme);

            // A width of 0 means the view hasn't been laid out yet, so the display size stands in
            // as the requested size for downsampling.
            if (view.getWidth() == 0) {
                // Use the screen size when the view isn't measured yet
                WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                mReqWidth = size.x;
                mReqHeight = size.y;
            }

            mView = view;
            mCallback = callback;
        }

        /**
         * Set rotation for loaded drawable
         *
         * @param defaul
         * @return A reference to this instance of ViewBackgroundLoader
         */
        public ViewBackgroundImageLoader setSelectedRotation(int defaul) {
            mSelectedRotation = defaul;

            return this;
        }

        @Override
        protected void onSuccess(Drawable drawable) {
            if (drawable == null || mView == null) {
                return;
            }
            try {
                // The padding is saved before the background is set, because setting a nine-patch
                // background can replace it with the drawable's padding.
                Rect padding = new Rect(mView.getPaddingLeft(), mView.getPaddingTop(),
                        mView.getPaddingRight(), mView.getPaddingBottom());

                // Enable tiled drawable for view
                if (drawable instanceof BitmapDrawable && mBackgroundPath.endsWith("tiled")) {
                    ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }

                // Enables animation for view
                if (mView instanceof ImageView && !(mView instanceof ImageButton)) {
                    // The value tagged on the view is used as the fade-in time in milliseconds,
                    // starting from transparent; with no tag the drawable is set right away.
                    final Integer animate = CouchTyper.toInt(mView.getTag(R.id.animate_image));
                    if (animate != null) {
                        final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(0x00000000), drawable});

                        // Set the drawable as the content of the ImageView
                        ((ImageView) mView).setImageDrawable(td);

                        // Start the transition
                        td.startTransition(animate);
                    } else {
                        ((ImageView) mView).setImageDrawable(drawable);
                    }
                } else {
                    // ImageButtons get the drawable as their background, not as their image
                    // content.
                    ThemeHelper.this.setBackground(drawable, mView);
                }

                // Keep padding from origin
                mView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                // The callback runs only after the drawable and the saved padding have been
                // applied, and not when loading gave no drawable.
                if (mCallback != null) {
                    mCallback.run();
                }
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "At setting image for view: " + mView, ex);
            }

        }
    }
}
