// Stand-in for the PDF SDK's Analytics, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.fonts.Font;
import io.reactivex.Completable;
import java.util.List;

public class Analytics {
    public static Analytics getInstance() { return null; }
    public static void ensureInitialized() { }
    public static void getConfig() { }
    public static BitmapPool getBitmapPool() { return null; }
    public static Analytics.FontManager getSystemFontManager() { return null; }
    public static Context getContext() { return null; }
    public static Scheduler2 getThreadPool() { return null; }
    public static Analytics.Features getFeatures() { return null; }
    public static Analytics.Client getClient() { return null; }
    public static Analytics.LicenseFeatures getLicenseFeatures() { return null; }
    public static Analytics.Client getAnalyticsClient() { return null; }
    public static RenderCache getRenderCache() { return null; }
    public static java.util.concurrent.Executor getExecutor() { return null; }
    public boolean hasFormsFeature() { return false; }
    public static Scheduler2 getThreadingProvider() { return null; }
    public static void onThumbnailRequested() { }
    public static Analytics.FontManager getFontManager() { return null; }
    public boolean isAnnotationCreationSupported(PdfConfiguration arg0) { return false; }
    public io.reactivex.Completable renderPage(InternalDocument arg0, int arg1) { return null; }
    public boolean hasRedactionFeature() { return false; }
    public boolean isFormEditingEnabled(PdfConfiguration arg0, PdfDocument arg1) { return false; }
    public boolean hasDocumentEditingLicense() { return false; }
    public boolean hasRedactionLicense() { return false; }
    public Analytics.Event event(String arg0) { return null; }

    public static class Features {
        public boolean isFormEditingEnabled() { return false; }
        public boolean isAnnotationEditingEnabled() { return false; }
        public boolean isAnnotationEditingEnabled(PdfConfiguration arg0, AnnotationType arg1) { return false; }
        public boolean isAnnotationEditingEnabled(PdfConfiguration arg0) { return false; }
        public boolean isAnnotationReplyEnabled(PdfConfiguration arg0) { return false; }
        public boolean isImageImportEnabled() { return false; }
    }

    public static class Client {
        public Analytics.Event event(String arg0) { return null; }
    }

    public static class LicenseFeatures {
        public boolean canEditAnnotations() { return false; }
        public boolean hasDocumentEditor() { return false; }
    }

    public static class FontManager {
        public List<Font> getAvailableFonts() { return null; }
        public Font getFontByName(String arg0) { return null; }
    }

    public static class Event {
        public Analytics.Event addAnnotationData(Annotation arg0) { return null; }
        public Analytics.Event addString(String arg0, String arg1) { return null; }
        public void send() { }
    }
}
