// Stand-in for the PDF SDK's Instance, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;
import java.util.Locale;
import java.util.Map;

public class Instance {
    public static Instance.LocalizationService getLocalizationService() { return null; }
    public static Instance.ActivityRegistry getActivityRegistry() { return null; }

    public static class LocalizationService {
        public String getLocalizedString(Context arg0, int arg1, Locale arg2, View arg3) { return null; }
        public String getLocalizedString(Context arg0, int arg1, Locale arg2, View arg3, Object[] arg4) { return null; }
        public String getLocalizedQuantityString(Context arg0, int arg1, Locale arg2, Object arg3, int arg4, Object[] arg5) { return null; }
    }

    public static class ActivityRegistry {
        public Map<android.app.Activity, Map<Class, java.lang.ref.WeakReference<Object>>> objectsByActivity;
    }
}
