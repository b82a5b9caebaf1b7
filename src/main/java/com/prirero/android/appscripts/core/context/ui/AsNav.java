/*
 * Gives scripts read access to a NavFragment held through a weak reference, so this object does
 * not keep the fragment alive. initialize must run before getIsVisible or getNavDoc, because the
 * reference starts out null. getNavDoc converts the fragment's nav doc into a Map with the shared
 * ObjectMapper and caches it.
 */
package com.prirero.android.appscripts.core.context.ui;

import androidx.annotation.Nullable;

import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.utils.ObjectMapperFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AsNav extends JsAwareObject {

    private static final long serialVersionUID = -2669365869832175127L;

    private Map navDocMap;
    private WeakReference<NavFragment> navFragmentReference;

    public AsNav() {}

    @Nullable
    private NavFragment getNavFragment() {
        return navFragmentReference.get();
    }


    public boolean getIsVisible() {
        NavFragment navFragment = getNavFragment();
        // Reports false once the fragment has been garbage collected.
        return navFragment != null && navFragment.isVisible();
    }

    public Map getNavDoc() {
        if (navDocMap == null) {
            NavFragment navFragment = getNavFragment();
            if (navFragment != null) {
                // Cached after the first success, so later changes to the fragment's nav doc are
                // not seen; while the fragment is gone, null is returned and the conversion is
                // retried on the next call.
                navDocMap = ObjectMapperFactory.getObjectMapper().convertValue(navFragment.getNavDoc(), Map.class);
            } else {
                navDocMap = null;
            }
        }
        return navDocMap;
    }

    public void initialize(NavFragment navFragment) {
        navFragmentReference = new WeakReference<>(navFragment);
    }
}
