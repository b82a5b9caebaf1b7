// Stand-in for the PDF SDK's Analytics, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;
import com.pspdfkit.ui.fonts.Font;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The SDK's shared services: context, threads, bitmap pool, fonts, licence features and usage
 * events. The stand-in is never initialised with a licence (every licence is refused), so the
 * context stays null and no licensed feature is on; events are dropped.
 */
public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();
    @Nullable private static volatile Context context;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Scheduler2 THREAD_POOL = new Scheduler2(Schedulers.io());
    private static final BitmapPool BITMAP_POOL = new BitmapPool();
    private static final RenderCache RENDER_CACHE = new RenderCache();
    private static final Features FEATURES = new Features();
    private static final LicenseFeatures LICENSE_FEATURES = new LicenseFeatures();
    private static final Client CLIENT = new Client();
    private static final FontManager FONT_MANAGER = new FontManager();

    private Analytics() {
    }

    @NonNull
    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** Throws when the SDK was not initialised (it never is: no licence is accepted). */
    public static void ensureInitialized() {
        if (context == null) {
            throw new PSPDFKitNotInitializedException("PSPDFKit is not initialized: no valid licence.");
        }
    }

    /** Checks the SDK configuration; same as ensureInitialized. */
    public static void getConfig() {
        ensureInitialized();
    }

    /** The application context, or null while the SDK is not initialised. */
    @Nullable
    public static Context getContext() {
        return context;
    }

    @NonNull
    public static Executor getExecutor() {
        return EXECUTOR;
    }

    @NonNull
    public static Scheduler2 getThreadPool() {
        return THREAD_POOL;
    }

    @NonNull
    public static Scheduler2 getThreadingProvider() {
        return THREAD_POOL;
    }

    @NonNull
    public static BitmapPool getBitmapPool() {
        return BITMAP_POOL;
    }

    @NonNull
    public static RenderCache getRenderCache() {
        return RENDER_CACHE;
    }

    @NonNull
    public static Features getFeatures() {
        return FEATURES;
    }

    @NonNull
    public static LicenseFeatures getLicenseFeatures() {
        return LICENSE_FEATURES;
    }

    @NonNull
    public static Client getClient() {
        return CLIENT;
    }

    @NonNull
    public static Client getAnalyticsClient() {
        return CLIENT;
    }

    @NonNull
    public static FontManager getFontManager() {
        return FONT_MANAGER;
    }

    @NonNull
    public static FontManager getSystemFontManager() {
        return FONT_MANAGER;
    }

    /** Counts a thumbnail request; counting is a usage event, which is dropped. */
    public static void onThumbnailRequested() {
    }

    @NonNull
    public Event event(@NonNull String name) {
        return CLIENT.event(name);
    }

    public boolean hasFormsFeature() {
        return false;
    }

    public boolean hasRedactionFeature() {
        return false;
    }

    public boolean hasRedactionLicense() {
        return false;
    }

    public boolean hasDocumentEditingLicense() {
        return false;
    }

    public boolean isAnnotationCreationSupported(@NonNull PdfConfiguration configuration) {
        return false;
    }

    public boolean isFormEditingEnabled(@NonNull PdfConfiguration configuration, @Nullable PdfDocument document) {
        return false;
    }

    /** Renders a page into the render cache; without a renderer there is nothing to do. */
    @NonNull
    public Completable renderPage(@NonNull InternalDocument document, int pageIndex) {
        return Completable.complete();
    }

    /** Which editing features the licence allows: none. */
    public static final class Features {
        public boolean isFormEditingEnabled() {
            return false;
        }

        public boolean isAnnotationEditingEnabled() {
            return false;
        }

        public boolean isAnnotationEditingEnabled(@NonNull PdfConfiguration configuration) {
            return false;
        }

        public boolean isAnnotationEditingEnabled(@NonNull PdfConfiguration configuration, @NonNull AnnotationType type) {
            return false;
        }

        public boolean isAnnotationReplyEnabled(@NonNull PdfConfiguration configuration) {
            return false;
        }

        public boolean isImageImportEnabled() {
            return false;
        }
    }

    /** The licence's features: none. */
    public static final class LicenseFeatures {
        public boolean canEditAnnotations() {
            return false;
        }

        public boolean hasDocumentEditor() {
            return false;
        }
    }

    /** Makes usage events. */
    public static final class Client {
        @NonNull
        public Event event(@NonNull String name) {
            return new Event(name);
        }
    }

    /** A usage event with its data; sending drops it (no usage reporting). */
    public static final class Event {
        @NonNull private final String name;

        Event(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public Event addAnnotationData(@NonNull Annotation annotation) {
            return this;
        }

        @NonNull
        public Event addString(@NonNull String key, @Nullable String value) {
            return this;
        }

        public void send() {
        }
    }

    /** The fonts for free text; the core's font list is not there, so there are none. */
    public static final class FontManager {
        @NonNull
        public List<Font> getAvailableFonts() {
            return new ArrayList<>();
        }

        @Nullable
        public Font getFontByName(@NonNull String name) {
            return null;
        }
    }
}
